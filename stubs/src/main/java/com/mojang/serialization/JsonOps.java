// Stand-in for DataFixerUpper's JsonOps: DynamicOps over gson's JsonElement (used to read data JSON files).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override
    public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override
    public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(p -> object.add(p.getFirst().getAsString(), p.getSecond()));
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber());
        if (input instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean());
        return DynamicOps.super.getBooleanValue(input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray a) return DataResult.success(a.asList().stream());
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject o) {
            // JsonNull values pass through here, whereas DFU's JsonOps turns them into null. As a
            // result, a field holding JSON null counts as present to the field codecs.
            return DataResult.success(o.entrySet().stream().map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a json object: " + input);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement prefix, Map<JsonElement, JsonElement> entries) {
        if (prefix != null && !prefix.isJsonNull() && !prefix.isJsonObject()) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + prefix, prefix);
        }
        JsonObject out = new JsonObject();
        if (prefix instanceof JsonObject o) o.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        entries.forEach((k, v) -> out.add(k.getAsString(), v));
        return DataResult.success(out);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (input == null || input.isJsonNull()) return outOps.empty();
        if (input instanceof JsonObject o) {
            return outOps.createMap(o.entrySet().stream().map(e -> Pair.of(outOps.createString(e.getKey()), convertTo(outOps, e.getValue()))));
        }
        if (input instanceof JsonArray a) return outOps.createList(a.asList().stream().map(e -> convertTo(outOps, e)));
        JsonPrimitive p = input.getAsJsonPrimitive();
        if (p.isString()) return outOps.createString(p.getAsString());
        if (p.isBoolean()) return outOps.createBoolean(p.getAsBoolean());
        Number n = p.getAsNumber();
        double d = n.doubleValue();
        // DFU picks byte, short, int or long for any whole value, including one written as 1.0,
        // and uses float where it fits. Here whole values become only int or long, and anything
        // written with a decimal point becomes double.
        if (d == Math.rint(d) && !p.getAsString().contains(".")) {
            long l = n.longValue();
            if (l == (int) l) return outOps.createInt((int) l);
            return outOps.createLong(l);
        }
        return outOps.createDouble(d);
    }

    @Override
    public String toString() { return "JSON"; }
}
