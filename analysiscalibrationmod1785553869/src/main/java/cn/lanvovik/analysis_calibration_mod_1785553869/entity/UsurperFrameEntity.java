/*
 * Defines an item frame variant that players cannot use by hand and that breaks on the first
 * damaging hit. interact passes, so items cannot be inserted, rotated or taken out that way.
 * getFrameItemStack is empty, so breaking it drops no frame item.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

public class UsurperFrameEntity extends ItemFrame {

    public UsurperFrameEntity(EntityType<? extends UsurperFrameEntity> type, Level level) {
        super((EntityType<? extends ItemFrame>) type, level);
    }

    public UsurperFrameEntity(Level level, BlockPos pos, Direction facingDirection) {
        super(ModEntityTypes.USURPER_FRAME.get(), level, pos, facingDirection);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    protected ItemStack getFrameItemStack() {
        return ItemStack.EMPTY;
    }

    /**
     * Unlike a vanilla frame, whose first hit only pops out the held item, any damage it is not
     * invulnerable to removes the whole entity; on the client it just returns true.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source)) {
            return false;
        }

        if (!this.level().isClientSide) {
            this.playSound(this.getBreakSound(), 1.0f, 1.0f);
            ItemStack stack = this.getItem();
            this.setItem(ItemStack.EMPTY);
            // Clears the stack's link back to this frame before the drop, so the dropped item no
            // longer reports an entity representation.
            stack.setEntityRepresentation(null);
            if (!stack.isEmpty() && this.level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS)) {
                this.spawnAtLocation(stack);
            }
            this.gameEvent(GameEvent.BLOCK_CHANGE, source.getEntity());
            this.discard();
        }

        return true;
    }
}
