// Stand-in for Minecraft's LootItem: an entry that yields one item, changed by its functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;
    private final List<LootItemFunction> functions;

    private LootItem(Item item, int weight, List<LootItemFunction> functions) {
        super(weight);
        this.item = item;
        this.functions = functions;
    }

    public static Builder lootTableItem(ItemLike item) { return new Builder(item.asItem()); }

    public Item getItem() { return item; }

    public List<LootItemFunction> getFunctions() { return functions; }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootContext context) {
        ItemStack stack = new ItemStack(item);
        for (LootItemFunction f : functions) stack = f.apply(stack, context);
        if (!stack.isEmpty()) output.accept(stack);
    }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;
        private final List<LootItemFunction> functions = new ArrayList<>();
        private int weight = 1;

        Builder(Item item) {
            this.item = item;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        /**
         * Weight is the only entry setting here; Minecraft's entries also take a quality that luck
         * scales into the weight, and conditions of their own.
         */
        public Builder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        @Override
        public LootItem build() { return new LootItem(item, weight, List.copyOf(functions)); }
    }
}
