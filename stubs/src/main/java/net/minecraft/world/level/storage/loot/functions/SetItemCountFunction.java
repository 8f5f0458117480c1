// Stand-in for Minecraft's SetItemCountFunction: sets (or adds to) the rolled stack's count.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction implements LootItemFunction {
    private final NumberProvider value;
    private final boolean add;

    private SetItemCountFunction(NumberProvider value, boolean add) {
        this.value = value;
        this.add = add;
    }

    public static LootItemFunction.Builder setCount(NumberProvider value) { return () -> new SetItemCountFunction(value, false); }

    public static LootItemFunction.Builder setCount(NumberProvider value, boolean add) { return () -> new SetItemCountFunction(value, add); }

    public NumberProvider getValue() { return value; }

    public boolean isAdd() { return add; }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        int n = value.getInt(context);
        // The count is clamped to 0..max stack size here, so 60 add 10 gives 64; the game keeps 70
        // and splits oversized stacks later.
        stack.setCount(Math.max(0, Math.min(add ? stack.getCount() + n : n, stack.getMaxStackSize())));
        return stack;
    }
}
