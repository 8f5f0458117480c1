// Stand-in for Minecraft's StateHolder: an owner plus one value per property. Instances are
// canonical: setValue looks up the shared instance that its StateDefinition built.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Map<Property<?>, Comparable<?>>, S> table;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    void setTable(Map<Map<Property<?>, Comparable<?>>, S> table) {
        this.table = table;
    }

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        return with(property, value);
    }

    public <T extends Comparable<T>> S cycle(Property<T> property) {
        List<T> possible = property.getPossibleValues();
        int i = possible.indexOf(getValue(property));
        return with(property, possible.get((i + 1) % possible.size()));
    }

    @SuppressWarnings("unchecked")
    private S self() { return (S) this; }

    private S with(Property<?> property, Comparable<?> value) {
        if (value.equals(values.get(property))) return self();
        Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
        key.put(property, value);
        S found = table.get(key);
        if (found == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        return found;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        String base = String.valueOf(owner);
        if (values.isEmpty()) return base;
        return base + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
