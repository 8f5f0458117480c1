// Stand-in for Minecraft's LootPool: rolls its count, each roll picks one entry by weight. Its conditions are kept
// by id for the data run to write; the only one made here, survives_explosion, always passes (no explosions here).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final NumberProvider rolls;
    private final List<String> conditions;

    private LootPool(List<LootPoolEntryContainer> entries, NumberProvider rolls, List<String> conditions) {
        this.entries = entries;
        this.rolls = rolls;
        this.conditions = conditions;
    }

    public static Builder lootPool() { return new Builder(); }

    public NumberProvider getRolls() { return rolls; }

    public List<LootPoolEntryContainer> getEntries() { return entries; }

    public List<String> getConditions() { return conditions; }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        int total = 0;
        for (LootPoolEntryContainer e : entries) total += Math.max(0, e.getWeight());
        if (total <= 0) return;
        // The roll count is only rolls; Minecraft adds bonus rolls times the context's luck and
        // scales entry weights by quality and luck, neither of which this stub has.
        int n = rolls.getInt(context);
        for (int i = 0; i < n; i++) {
            int pick = context.getRandom().nextInt(total);
            for (LootPoolEntryContainer e : entries) {
                pick -= Math.max(0, e.getWeight());
                if (pick < 0) {
                    e.createItemStack(output, context);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private final List<String> conditions = new ArrayList<>();

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(String condition) {
            conditions.add(condition);
            return this;
        }

        public LootPool build() { return new LootPool(List.copyOf(entries), rolls, List.copyOf(conditions)); }
    }
}
