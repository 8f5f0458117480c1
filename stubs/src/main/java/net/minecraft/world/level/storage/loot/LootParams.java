// Stand-in for Minecraft's LootParams: the values a loot roll may read (level, origin, entity...).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = params;
        this.luck = luck;
    }

    public ServerLevel getLevel() { return level; }

    public float getLuck() { return luck; }

    public boolean hasParam(LootContextParam<?> param) { return params.containsKey(param); }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(LootContextParam<T> param) {
        Object v = params.get(param);
        if (v == null) throw new java.util.NoSuchElementException(param.toString());
        return (T) v;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamOrNull(LootContextParam<T> param) { return (T) params.get(param); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() { return level; }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) {
            if (value == null) params.remove(param);
            else params.put(param, value);
            return this;
        }

        public <T> T getParameter(LootContextParam<T> param) {
            Object v = params.get(param);
            if (v == null) throw new java.util.NoSuchElementException(param.toString());
            @SuppressWarnings("unchecked") T t = (T) v;
            return t;
        }

        public Builder withLuck(float luck) {
            this.luck = luck;
            return this;
        }

        /** Checks the set's required parameters are given and freezes the values. */
        public LootParams create(LootContextParamSet set) {
            // Only missing required parameters are checked here; Minecraft's create also throws
            // IllegalArgumentException for any given parameter that the set does not allow.
            if (set != null) {
                for (LootContextParam<?> p : set.getRequired()) {
                    if (!params.containsKey(p)) throw new IllegalArgumentException("Missing required loot parameter " + p);
                }
            }
            return new LootParams(level, new HashMap<>(params), luck);
        }
    }
}
