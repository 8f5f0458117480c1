package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 空注射器。
 *
 * <p>右键抽取自身血液（受到 2 点伤害），得到注入之血；注入之血 + 下界之星酿造为注入合剂。</p>
 */
public class InjectionEmptyItem extends Item {

    /**
     * Health taken from the player for one syringe of blood.
     */
    public static final float BLOOD_DAMAGE = 2.0F;

    public InjectionEmptyItem() {
        super(new Properties());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack syringe = player.getItemInHand(hand);
        // The client only reports success. Blood is drawn on the server.
        if (level.isClientSide) {
            return InteractionResultHolder.success(syringe);
        }

        player.hurt(player.damageSources().generic(), BLOOD_DAMAGE);
        syringe.shrink(1);
        // The last syringe is swapped in place for the filled one. Otherwise the filled one goes to
        // the inventory, or is dropped if the inventory is full.
        ItemStack blood = new ItemStack(ModItems.INJECTION_BLOOD.get());
        if (syringe.isEmpty()) {
            player.setItemInHand(hand, blood);
        } else if (!player.getInventory().add(blood)) {
            player.drop(blood, false);
        }
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
