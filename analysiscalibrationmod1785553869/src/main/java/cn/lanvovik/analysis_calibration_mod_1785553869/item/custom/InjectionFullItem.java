package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.util.BindHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 注入合剂。
 *
 * <p>对生物使用时与其建立血之绑定：之后玩家受到的伤害转由该生物承受，
 * 共 {@link BindHelper#BIND_TRANSFER_COUNT} 次（见 ModGameEvents.onPlayerIncomingDamage）。</p>
 */
public class InjectionFullItem extends Item {

    public InjectionFullItem() {
        super(new Properties());
    }

    /**
     * 由 ModGameEvents.onEntityInteract 调用：将合剂注入目标生物，绑定到玩家。
     * A result that consumes the action cancels the interaction.
     */
    public static InteractionResult applyInjection(ItemStack stack, Player player, LivingEntity target) {
        // Only mobs can take the player's damage. Players are never bound.
        if (target instanceof Player) {
            return InteractionResult.PASS;
        }
        // The client only reports success. The binding is made on the server.
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // Injecting the mob the player is already bound to does nothing and keeps the syringe.
        if (BindHelper.isBoundTo(player, target.getUUID())) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.injection_already_bound",
                    target.getDisplayName()), true);
            return InteractionResult.SUCCESS;
        }

        // Binding replaces any earlier binding and resets the remaining transfers.
        BindHelper.bind(player, target.getUUID());
        stack.shrink(1);
        player.displayClientMessage(Component.translatable(
                "message.analysis_calibration_mod_1785553869.injection_bound",
                target.getDisplayName(), BindHelper.BIND_TRANSFER_COUNT), true);
        return InteractionResult.SUCCESS;
    }
}
