// Stand-in for NeoForge's FluidBucketWrapper: the item fluid handler of a bucket (1000 mB or
// nothing); filling an empty bucket turns it into the fluid's bucket and draining turns it back.
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidBucketWrapper implements IFluidHandlerItem {
    public static final int BUCKET_VOLUME = 1000;

    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) {
        this.container = container;
    }

    @Override
    public ItemStack getContainer() {
        return container;
    }

    public FluidStack getFluid() {
        if (container.getItem() instanceof BucketItem bucket && bucket.content() != Fluids.EMPTY) {
            return new FluidStack(bucket.content(), BUCKET_VOLUME);
        }
        return FluidStack.EMPTY;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return getFluid();
    }

    @Override
    public int getTankCapacity(int tank) {
        return BUCKET_VOLUME;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        Item bucket = stack.isEmpty() ? null : stack.getFluid().getBucket();
        return bucket != null && bucket != Items.AIR;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < BUCKET_VOLUME || !container.is(Items.BUCKET)
                || !isFluidValid(0, resource)) {
            return 0;
        }
        if (action.execute()) {
            container = new ItemStack(resource.getFluid().getBucket());
        }
        return BUCKET_VOLUME;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        // Matching ignores data components here; NeoForge's wrapper drains only when fluid and
        // components both match.
        if (resource.isEmpty() || !FluidStack.isSameFluid(resource, getFluid())) {
            return FluidStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        if (container.getCount() != 1 || maxDrain < BUCKET_VOLUME) {
            return FluidStack.EMPTY;
        }
        FluidStack held = getFluid();
        if (!held.isEmpty() && action.execute()) {
            container = new ItemStack(Items.BUCKET);
        }
        return held;
    }
}
