// Stand-in for NeoForge's ModConfigSpec: a builder declares values (path, default, validation);
// each ConfigValue returns its default until a value is set (invalid values fall back to the default).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final Map<List<String>, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<List<String>, ConfigValue<?>> values) {
        this.values = values;
    }

    public Map<List<String>, ConfigValue<?>> getValues() {
        return Collections.unmodifiableMap(values);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Stand-in only: the loader marks the spec loaded once its container registered it. */
    public void setLoaded() {
        loaded = true;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> pendingComment = new ArrayList<>();
        private String pendingTranslation;

        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public Builder comment(String... comment) {
            Collections.addAll(pendingComment, comment);
            return this;
        }

        public Builder translation(String key) {
            pendingTranslation = key;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(path), () -> defaultValue,
                    o -> o instanceof Integer i && i >= min && i <= max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, Supplier<List<? extends T>> defaultSupplier,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // newElementSupplier is ignored in this stub; NeoForge keeps it with the list spec to
            // create new list entries.
            return add(new ConfigValue<>(pathOf(path), defaultSupplier,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T owner = consumer.apply(this);
            return Pair.of(owner, build());
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Unbalanced push/pop: " + currentPath);
            }
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private List<String> pathOf(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.containsKey(value.getPath())) {
                throw new IllegalArgumentException("Config value defined twice: " + value.getPath());
            }
            value.comment = String.join("\n", pendingComment);
            value.translation = pendingTranslation;
            pendingComment.clear();
            pendingTranslation = null;
            values.put(value.getPath(), value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private T value;
        String comment;
        String translation;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        @Override
        public T get() {
            // Gives the default while nothing is set and never checks isLoaded, whereas NeoForge
            // throws if the value is read before the config is loaded.
            return value != null ? value : getDefault();
        }

        /** Sets the value; one the spec would not accept is corrected back to the default. */
        public void set(T newValue) {
            // The value is checked here, on set, unlike NeoForge, which stores it unchecked and
            // corrects invalid values when the config is loaded.
            value = validator.test(newValue) ? newValue : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier, Predicate<Object> validator) {
            super(path, defaultSupplier, validator);
        }
    }
}
