/*
 * Changes right-click behaviour for every ItemStack. While sneaking, a stack with a food component
 * that the player can currently eat starts being eaten, both in the air through use and against a
 * block through useOn, cutting off the item's own behaviour. Otherwise, in useOn, a stack carrying
 * USURPED_PLACEABLE is placed as an invisible UsurperFrameEntity on the clicked face instead of
 * being used normally.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.mixin;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.entity.UsurperFrameEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public class UsurperFrameUseMixin {

    /**
     * ItemStack.use() HEAD 注入：
     * 潜行右键时，若物品带有食物属性且玩家可以进食，直接开始食用。
     */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void usurperForceEat(Level level, Player player, InteractionHand hand,
                                  CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
        if (player == null || !player.isShiftKeyDown()) return;

        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        // Passing canAlwaysEat lets such foods be eaten even when the player is not hungry.
        if (food == null || !player.canEat(food.canAlwaysEat())) return;

        player.startUsingItem(hand);
        cir.setReturnValue(InteractionResultHolder.consume(stack));
    }

    /**
     * ItemStack.useOn() HEAD 注入：
     * 潜行右键时可食用的物品直接开始食用；
     * 否则拥有 USURPED_PLACEABLE Component 的物品放置为展示框实体。
     */
    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true)
    private void usurperPlaceFrameOrForceEat(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = context.getItemInHand();
        if (stack.isEmpty()) return;

        // Shift 潜行右键吃
        Player player = context.getPlayer();
        if (player != null && player.isShiftKeyDown()) {
            FoodProperties food = stack.get(DataComponents.FOOD);
            if (food != null && player.canEat(food.canAlwaysEat())) {
                player.startUsingItem(context.getHand());
                // Returning here keeps the placeable check below from also running for an item
                // that is both edible and placeable.
                cir.setReturnValue(InteractionResult.CONSUME);
                return;
            }
        }

        if (stack.has(ModDataComponents.USURPED_PLACEABLE.get())) {
            placeUsurperFrame(context, cir);
        }
    }

    // ======================== 内部放置逻辑 ========================

    private static void placeUsurperFrame(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = context.getItemInHand();
        Player player = context.getPlayer();
        // The frame goes into the block beside the clicked face: clicking the top of a block at
        // (0, 64, 0) gives (0, 65, 0), facing up.
        BlockPos targetPos = context.getClickedPos().relative(context.getClickedFace());
        Direction facing = context.getClickedFace();
        Level level = context.getLevel();

        // The height and permission checks need a player, so a use without one goes straight to
        // building the frame.
        if (player != null && (level.isOutsideBuildHeight(targetPos) || !player.mayUseItemAt(targetPos, facing, stack))) {
            cir.setReturnValue(InteractionResult.FAIL);
            return;
        }

        UsurperFrameEntity frame = new UsurperFrameEntity(level, targetPos, facing);
        frame.setItem(stack);
        frame.setInvisible(true);

        if (frame.survives()) {
            // Only the server plays the sound, emits the game event and spawns the entity, while
            // both sides take one item from the stack and return sidedSuccess.
            if (!level.isClientSide) {
                frame.playPlacementSound();
                level.gameEvent(player, GameEvent.ENTITY_PLACE, frame.position());
                level.addFreshEntity(frame);
            }
            stack.consume(1, player);
            cir.setReturnValue(InteractionResult.sidedSuccess(level.isClientSide));
        } else {
            // When the frame cannot stay at that spot, the use still ends here with CONSUME, but
            // no entity is added and no item is used.
            cir.setReturnValue(InteractionResult.CONSUME);
        }
    }
}
