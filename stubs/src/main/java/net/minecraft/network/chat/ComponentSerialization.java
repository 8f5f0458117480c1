// Stand-in for Minecraft's ComponentSerialization: a component as data — {"text"} or {"translate","with"},
// plus "color" (rgb int), "bold", "italic" and "extra" siblings; arguments that are not components are kept as strings.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            Map<T, T> map = new LinkedHashMap<>();
            if (input.getContents() instanceof TranslatableContents t) {
                // This stub neither writes nor reads a fallback text, whereas Minecraft stores it
                // under "fallback".
                map.put(ops.createString("translate"), ops.createString(t.getKey()));
                if (t.getArgs().length > 0) {
                    List<T> args = new ArrayList<>();
                    for (Object a : t.getArgs()) {
                        // Numbers and booleans are written as strings here, unlike Minecraft,
                        // which keeps such arguments as primitives.
                        args.add(a instanceof Component c ? encodeStart(ops, c).getOrThrow() : ops.createString(String.valueOf(a)));
                    }
                    map.put(ops.createString("with"), ops.createList(args.stream()));
                }
            } else {
                map.put(ops.createString("text"), ops.createString(input.getContents().text()));
            }
            Style style = input.getStyle();
            // The color is written as an rgb int here, whereas Minecraft writes a color name or a
            // "#RRGGBB" string.
            if (style.getColor() != null) map.put(ops.createString("color"), ops.createInt(style.getColor().getValue()));
            if (style.isBold()) map.put(ops.createString("bold"), ops.createBoolean(true));
            if (style.isItalic()) map.put(ops.createString("italic"), ops.createBoolean(true));
            if (!input.getSiblings().isEmpty()) {
                List<T> extra = new ArrayList<>();
                for (Component c : input.getSiblings()) extra.add(encodeStart(ops, c).getOrThrow());
                map.put(ops.createString("extra"), ops.createList(extra.stream()));
            }
            return ops.mergeToPrimitive(prefix, ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<String> plain = ops.getStringValue(input);
            if (plain.isSuccess()) return DataResult.success(Pair.of(Component.literal(plain.getOrThrow()), ops.empty()));
            // A list input gives an error here, unlike Minecraft, which reads a list as its first
            // component with the rest appended as siblings.
            return ops.getMap(input).flatMap(map -> read(ops, map)).map(c -> Pair.of(c, ops.empty()));
        }

        private <T> DataResult<Component> read(DynamicOps<T> ops, MapLike<T> map) {
            MutableComponent out;
            T translate = map.get("translate");
            if (translate != null) {
                List<Object> args = new ArrayList<>();
                T with = map.get("with");
                if (with != null) {
                    for (T a : ops.getStream(with).getOrThrow().toList()) {
                        DataResult<String> s = ops.getStringValue(a);
                        args.add(s.isSuccess() ? s.getOrThrow() : parse(ops, a).getOrThrow());
                    }
                }
                out = Component.translatable(ops.getStringValue(translate).getOrThrow(), args.toArray());
            } else {
                T text = map.get("text");
                out = Component.literal(text == null ? "" : ops.getStringValue(text).getOrThrow());
            }
            Style style = Style.EMPTY;
            T color = map.get("color");
            if (color != null) style = style.withColor(ops.getNumberValue(color).getOrThrow().intValue());
            T bold = map.get("bold");
            if (bold != null) style = style.withBold(ops.getBooleanValue(bold).getOrThrow());
            T italic = map.get("italic");
            if (italic != null) style = style.withItalic(ops.getBooleanValue(italic).getOrThrow());
            out.setStyle(style);
            T extra = map.get("extra");
            if (extra != null) for (T e : ops.getStream(extra).getOrThrow().toList()) out.append(parse(ops, e).getOrThrow());
            return DataResult.success(out);
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private ComponentSerialization() {}
}
