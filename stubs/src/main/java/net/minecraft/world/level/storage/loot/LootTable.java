// Stand-in for Minecraft's LootTable: pools rolled with the level's random into item stacks.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(LootContextParamSets.EMPTY, List.of());

    private final LootContextParamSet paramSet;
    private final List<LootPool> pools;

    private LootTable(LootContextParamSet paramSet, List<LootPool> pools) {
        this.paramSet = paramSet;
        this.pools = pools;
    }

    public static Builder lootTable() { return new Builder(); }

    public LootContextParamSet getParamSet() { return paramSet; }

    public List<LootPool> getPools() { return pools; }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        LootContext context = new LootContext(params, params.getLevel().getRandom());
        // Stacks go straight to output; Minecraft's table also applies its table-level functions
        // and splits stacks larger than their max stack size before passing them on.
        for (LootPool pool : pools) pool.addRandomItems(output, context);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> list = new ObjectArrayList<>();
        getRandomItems(params, list::add);
        return list;
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();
        private LootContextParamSet paramSet = LootContextParamSets.EMPTY;

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public Builder setParamSet(LootContextParamSet set) {
            this.paramSet = set;
            return this;
        }

        public LootTable build() { return new LootTable(paramSet, List.copyOf(pools)); }
    }
}
