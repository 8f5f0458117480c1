/*
 * Gives players a scepter with two uses. Shift+right-clicking a block inside a void dissolver's
 * range toggles that block's exemption on the machine. On a mob, tryPardon clears its anger or
 * target and records the player's UUID in a forgiven-players list stored as a data attachment on
 * the mob. isForgiven reads the same list on the server so other code can check whether a mob has
 * pardoned a given player. tooltips list both uses.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidDissolverBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidDissolverBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * 宥恕节杖。
 *
 * - 对生物使用：解除愤怒/敌意，并将对应玩家加入该生物的“被宽恕玩家名单”（存于生物的数据附件中）。
 * - Shift + 右键方块：定位范围内的虚空剥蚀装置，切换该方块的豁免状态。
 */
public class PardonScepterItem extends Item {

    public PardonScepterItem() {
        super(new Item.Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without shift, or with no player, the use passes on to other handling.
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;
        Level level = context.getLevel();
        // 点击的是虚空剥蚀装置方块本身时不处理
        if (level.getBlockState(context.getClickedPos()).getBlock() instanceof VoidDissolverBlock)
            return InteractionResult.PASS;
        // 寻找范围内任意虚空剥蚀装置方块实体
        VoidDissolverBlockEntity machine = VoidDissolverBlockEntity.findMachineInRange(level, context.getClickedPos());
        // Passes when no dissolver covers the clicked position, so the click is handled normally.
        if (machine == null) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // The returned flag is the block's new state and picks the exempt or unexempt message.
            boolean excluded = machine.toggleBlockExempt(context.getClickedPos());
            player.displayClientMessage(
                    Component.translatable(
                            "message.analysis_calibration_mod_1785553869" +
                                    (excluded ? ".void_dissolver_block_exempt" : ".void_dissolver_block_unexempt")),
                    true);
        }
        // Reports success on both sides; only the server changed state.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * 解除目标生物的愤怒/敌意，并将这名玩家加入生物的宥恕名单。
     * 始终返回 true。
     */
    public static boolean tryPardon(Player player, ItemStack stack, LivingEntity target) {
        Level level = player.level();
        // The client returns true without acting; the server applies the pardon.
        if (level.isClientSide) return true;

        boolean forgiven = false;
        // Only Mob targets are pardoned; any other living entity gets the not-angry message and no
        // list entry.
        if (target instanceof Mob mob) {
            // Neutral mobs clear their anger through the NeutralMob methods; other mobs have their
            // target and both last-hurt references cleared.
            if (mob instanceof NeutralMob neutralMob) {
                neutralMob.stopBeingAngry();
                neutralMob.setLastHurtByPlayer(null);
            } else {
                mob.setTarget(null);
                mob.setLastHurtByMob(null);
                mob.setLastHurtByPlayer(null);
            }
            // 将玩家加入宥恕名单
            forgivePlayer(mob, player);
            forgiven = true;
        }
        // 消息反馈
        player.displayClientMessage(
                Component.translatable(
                        "message.analysis_calibration_mod_1785553869" +
                                (forgiven ? ".pardon_forgiven" : ".pardon_not_angry")),
                true);
        return true;
    }

    /**
     * 将玩家加入生物的宥恕名单，名单存于生物的数据附件中。
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void forgivePlayer(Mob mob, Player player) {
        // The raw AttachmentType cast is what lets the attachment's value be read as a List of
        // UUIDs.
        List<UUID> current = (List<UUID>) mob.getData((AttachmentType) ModAttachments.getForgivenPlayers().get());
        // A player already on the list is not added again, so each UUID appears at most once.
        if (current.contains(player.getUUID())) return;
        // Builds a new list with the player added and stores it with setData instead of adding to
        // the list that getData returned.
        List<UUID> updated = new ArrayList<>(current);
        updated.add(player.getUUID());
        mob.setData((AttachmentType) ModAttachments.getForgivenPlayers().get(), updated);
    }

    /**
     * 目标生物是否已宥恕特定玩家（仅服务端）。
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean isForgiven(Mob mob, @Nullable LivingEntity target) {
        // Answers false on the client, for a null target, and for any target that is not a player.
        if (mob.level().isClientSide || target == null) return false;
        if (target instanceof Player player) {
            List<UUID> list = (List<UUID>) mob.getData((AttachmentType) ModAttachments.getForgivenPlayers().get());
            return list.contains(player.getUUID());
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flagIn) {
        // Both hint lines are always shown, whatever the stack holds.
        tooltip.add(Component.translatable(
                "tooltip.analysis_calibration_mod_1785553869.pardon_hint"));
        tooltip.add(Component.translatable(
                "tooltip.analysis_calibration_mod_1785553869.pardon_void_hint"));
    }
}
