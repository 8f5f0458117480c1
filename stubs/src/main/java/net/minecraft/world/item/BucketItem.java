// Stand-in for Minecraft's BucketItem: a bucket holding one fluid; a filled bucket used on a block pours
// its fluid's source block into the space beside the clicked face and leaves an empty bucket (no
// scooping up, no flowing).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid content() {
        return content;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (content.isEmpty()) return InteractionResult.PASS;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (!level.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
        level.setBlockAndUpdate(pos, content.defaultFluidState().createLegacyBlock());
        context.getPlayer().setItemInHand(context.getHand(), new ItemStack(Items.BUCKET));
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
