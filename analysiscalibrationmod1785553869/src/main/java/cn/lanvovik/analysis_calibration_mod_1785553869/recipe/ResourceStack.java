/*
 * Wraps one item, fluid or gas quantity in a single record tagged by kind, with the unused slots
 * holding empty stacks or null. The factories copy item and fluid stacks on the way in. amount,
 * isEmpty and copy switch on the kind to read the matching slot.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.recipe;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.GasDisplayEntry;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * 统一资源栈——物品/流体/气体的原生持有，零转换。
 * 不定义匹配逻辑，仅携带实际值。
 */
public record ResourceStack(Type type, ItemStack item, FluidStack fluid, @Nullable GasDisplayEntry gas) {

    public enum Type { ITEM, FLUID, GAS }

    // ── 工厂 ────────────────────────────────────────────────────────────

    public static ResourceStack of(ItemStack stack) {
        // The stack is copied so later changes to the caller's stack do not reach this record.
        return new ResourceStack(Type.ITEM, stack.copy(), FluidStack.EMPTY, null);
    }

    public static ResourceStack of(FluidStack stack) {
        return new ResourceStack(Type.FLUID, ItemStack.EMPTY, stack.copy(), null);
    }

    public static ResourceStack ofGas(GasDisplayEntry gas) {
        return new ResourceStack(Type.GAS, ItemStack.EMPTY, FluidStack.EMPTY, gas);
    }

    // ── 通用数量 ──────────────────────────────────────────────────────

    /** 数量：物品数、流体量或气体量 */
    public long amount() {
        return switch (type) {
            case ITEM -> item.getCount();
            case FLUID -> fluid.getAmount();
            // A missing gas entry counts as zero, and item counts widen to long.
            case GAS -> gas == null ? 0 : gas.amount();
        };
    }

    public boolean isEmpty() {
        return switch (type) {
            case ITEM -> item.isEmpty();
            case FLUID -> fluid.isEmpty();
            // A gas entry with a zero or negative amount also counts as empty.
            case GAS -> gas == null || gas.amount() <= 0;
        };
    }

    /** 拷贝（气体条目沿用同一实例） */
    public ResourceStack copy() {
        return switch (type) {
            case ITEM -> of(item.copy());
            case FLUID -> of(fluid.copy());
            case GAS -> new ResourceStack(Type.GAS, ItemStack.EMPTY, FluidStack.EMPTY, gas);
        };
    }
}
