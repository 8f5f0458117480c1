/*
 * A gun whose charge, from 0 to MAX_CHARGE, is stored as a data component on the stack. On the
 * server, use() spends one colloid bottle from the other hand to add one charge.
 * interactLivingEntity calls tryWrap, which spends one charge to turn a non-player mob that has a
 * spawn egg into a colloid block at the mob's position. That block holds the mob's type id and
 * saved data, and the mob is then removed. canWrap and tryWrap are public statics that take the
 * gun, player and target as arguments.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ColloidBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 胶状质量枪。
 *
 * <p>另一只手持胶状体瓶时右键充能：每次消耗 1 瓶、充能 +1（最多 10 单位）。
 * 对生物实体使用时消耗 1 单位充能，将其"胶质化"为胶状体方块。</p>
 */
public class ColloidGunItem extends Item {

    public static final int MAX_CHARGE = 10;

    public ColloidGunItem() {
        super(new Properties().stacksTo(1));
    }

    public static int getCharge(ItemStack stack) {
        Integer c = stack.get(ModDataComponents.COLLOID_GUN_CHARGE.get());
        // A gun without the component reads as zero charge.
        return c == null ? 0 : c;
    }

    private static void setCharge(ItemStack stack, int charge) {
        // Every write is clamped: 10 + 1 is stored as 10, and 0 - 1 is stored as 0.
        stack.set(ModDataComponents.COLLOID_GUN_CHARGE.get(), Math.max(0, Math.min(MAX_CHARGE, charge)));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        // The client reports success without changes; all charge changes happen on the server.
        if (level.isClientSide) {
            return InteractionResultHolder.success(gun);
        }

        // The bottle is looked for in whichever hand is not holding the gun.
        ItemStack bottle = player.getOffhandItem();
        if (hand == InteractionHand.OFF_HAND) {
            bottle = player.getMainHandItem();
        }

        // A full gun passes and uses no bottle, so at 10 charge a bottle is never wasted.
        if (bottle.is(ModItems.COLLOID_BOTTLE.get()) && getCharge(gun) < MAX_CHARGE) {
            InteractionHand bottleHand = (hand == InteractionHand.OFF_HAND)
                    ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack bottleInHand = player.getItemInHand(bottleHand);
            if (bottleInHand.is(ModItems.COLLOID_BOTTLE.get())) {
                bottleInHand.shrink(1);
                // When the last bottle is used, the empty glass bottle takes its slot; otherwise
                // it goes to the inventory, or is dropped if the inventory is full.
                if (bottleInHand.isEmpty()) {
                    player.setItemInHand(bottleHand, new ItemStack(Items.GLASS_BOTTLE));
                } else if (!player.getInventory().add(new ItemStack(Items.GLASS_BOTTLE))) {
                    player.drop(new ItemStack(Items.GLASS_BOTTLE), false);
                }
            }
            setCharge(gun, getCharge(gun) + 1);
            return InteractionResultHolder.success(gun);
        }
        return InteractionResultHolder.pass(gun);
    }

    /** 判断目标是否能被胶枪打包：非玩家且存在刷怪蛋。 */
    public static boolean canWrap(LivingEntity target) {
        // Players are never wrapped.
        if (target instanceof Player) {
            return false;
        }
        // Only entity types that have a registered spawn egg qualify.
        if (SpawnEggItem.byId(target.getType()) == null) {
            return false;
        }
        return true;
    }

    /**
     * 尝试将目标实体打包为胶状体方块并放置在其所在位置（该位置须为空气）。
     * 成功返回 true（同时消耗 1 单位充能、销毁目标实体）。
     */
    public static boolean tryWrap(Player player, ItemStack gun, LivingEntity target) {
        // The cheap checks run before the world is touched, so a failure here changes no blocks.
        if (getCharge(gun) <= 0) {
            return false;
        }
        if (!canWrap(target)) {
            return false;
        }
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return false;
        }

        BlockPos pos = target.blockPosition();
        BlockState state = ModBlocks.COLLOID_BLOCK.get().defaultBlockState();
        // The mob's block position must be air, so a mob standing in water or inside a plant
        // cannot be wrapped.
        if (!serverLevel.getBlockState(pos).isAir()) {
            return false;
        }
        // Flag 3 updates neighbours and sends the change to clients.
        if (!serverLevel.setBlock(pos, state, 3)) {
            return false;
        }
        if (!(serverLevel.getBlockEntity(pos) instanceof ColloidBlockEntity be)) {
            return false;
        }

        // saveWithoutId leaves the id out of the tag, so the type is kept as a separate string
        // that ColloidBlockItem.wrappedName later parses.
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType());
        be.setColloidData(new ModDataComponents.ColloidData(
                typeId.toString(), target.saveWithoutId(new CompoundTag())));
        be.setChanged();

        // The entity is removed only after its data is stored in the block, and the charge is
        // spent last.
        target.discard();
        setCharge(gun, getCharge(gun) - 1);
        return true;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player,
                                                  LivingEntity target, InteractionHand hand) {
        if (player.level().isClientSide) {
            // The client claims the interaction so the hand swings; the real wrap runs on the
            // server.
            return InteractionResult.SUCCESS;
        }
        return tryWrap(player, stack, target) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // The charge line receives the current charge and MAX_CHARGE as arguments, for example 3
        // and 10.
        tooltip.add(Component.translatable(
                "tooltip.analysis_calibration_mod_1785553869.colloid_gun_hint"));
        tooltip.add(Component.translatable(
                "tooltip.analysis_calibration_mod_1785553869.colloid_gun_charge",
                getCharge(stack), MAX_CHARGE));
    }
}
