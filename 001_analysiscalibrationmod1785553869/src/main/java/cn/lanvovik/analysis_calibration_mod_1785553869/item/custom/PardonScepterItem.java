/*
 * Provides a scepter with two uses. Sneak-using on a block near a void dissolver, but not on the
 * dissolver itself, toggles that block's exemption in the machine. tryPardon clears a mob's
 * hostility and adds the player's UUID to that mob's forgiven-players attachment, which isForgiven
 * reads back on the server.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidDissolverBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidDissolverBlockEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** 赦免权杖：平息生物对玩家的敌意；潜行右键切换方块在虚空溶解器中的豁免状态。 */
public class PardonScepterItem extends Item {

    public PardonScepterItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;
        Level level = ctx.getLevel();
        // Clicking the dissolver itself passes, so the scepter never toggles the machine's own
        // block.
        if (level.getBlockState(ctx.getClickedPos()).getBlock() instanceof VoidDissolverBlock) return InteractionResult.PASS;
        VoidDissolverBlockEntity machine = VoidDissolverBlockEntity.findMachineInRange(level, ctx.getClickedPos());
        if (machine == null) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // The machine returns the new state, which picks the exempt or unexempt message.
            boolean exempt = machine.toggleBlockExempt(ctx.getClickedPos());
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869" + (exempt
                            ? ".void_dissolver_block_exempt"
                            : ".void_dissolver_block_unexempt")), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Always returns true, and on the client it returns at once so only the server changes mob
     * state. Any Mob counts as forgiven, angry or not; other living entities only get the
     * not-angry message.
     */
    public static boolean tryPardon(Player player, ItemStack stack, LivingEntity target) {
        Level level = player.level();
        if (level.isClientSide) return true;
        boolean forgiven = false;
        if (target instanceof Mob mob) {
            // Neutral mobs drop their anger and the player who hurt them; other mobs lose their
            // target and both last-attacker records.
            if (mob instanceof net.minecraft.world.entity.NeutralMob neutral) {
                neutral.stopBeingAngry();
                neutral.setLastHurtByPlayer(null);
            } else {
                mob.setTarget(null);
                mob.setLastHurtByMob(null);
                mob.setLastHurtByPlayer(null);
            }
            forgivePlayer(mob, player);
            forgiven = true;
        }
        player.displayClientMessage(Component.translatable(
                "message.analysis_calibration_mod_1785553869" + (forgiven
                        ? ".pardon_forgiven"
                        : ".pardon_not_angry")), true);
        return true;
    }

    private static void forgivePlayer(Mob mob, Player player) {
        // Copies the attached list before adding, then writes the copy back with setData. A UUID
        // already present leaves the data unchanged, so the list holds no duplicates.
        List<java.util.UUID> forgiven = mob.getData(ModAttachments.getForgivenPlayers().get());
        if (forgiven.contains(player.getUUID())) return;
        List<java.util.UUID> updated = new ArrayList<>(forgiven);
        updated.add(player.getUUID());
        mob.setData(ModAttachments.getForgivenPlayers().get(), updated);
    }

    /**
     * Returns false on the client and for a null or non-player target; otherwise it checks this
     * mob's own list, so forgiveness is per mob and per player.
     */
    public static boolean isForgiven(Mob mob, @Nullable LivingEntity target) {
        if (mob.level().isClientSide || target == null) return false;
        if (!(target instanceof Player player)) return false;
        return mob.getData(ModAttachments.getForgivenPlayers().get()).contains(player.getUUID());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.pardon_hint"));
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.pardon_void_hint"));
    }
}
