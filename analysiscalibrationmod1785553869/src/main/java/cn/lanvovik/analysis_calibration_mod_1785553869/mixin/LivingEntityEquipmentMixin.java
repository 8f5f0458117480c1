/*
 * Overrides which equipment slot LivingEntity.getEquipmentSlotForItem reports for items carrying
 * this mod's components, using two hooks on the same method. At the start, USURPED_UNWEARABLE
 * forces MAINHAND so the item is not treated as wearable; at the end, an item whose result is
 * MAINHAND and that stores USURPED_EQUIP_SLOT is sent to the slot with that ordinal.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.mixin;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public class LivingEntityEquipmentMixin {

    /**
     * 为所有实体提供 USURPED_UNWEARABLE 堵截：
     * 拥有该 Component 的物品一律返回 MAINHAND（阻止穿戴）。
     */
    @Inject(method = "getEquipmentSlotForItem", at = @At("HEAD"), cancellable = true)
    private void usurperBlockUnwearable(ItemStack stack, CallbackInfoReturnable<EquipmentSlot> cir) {
        if (stack.isEmpty()) return;

        if (stack.has(ModDataComponents.USURPED_UNWEARABLE.get())) {
            cir.setReturnValue(EquipmentSlot.MAINHAND);
        }
    }

    /**
     * 强制装备槽注入（RETURN）：
     * 如果物品拥有 USURPED_EQUIP_SLOT Component，覆盖默认的装备槽结果。
     * 读取物品上存储的指定槽位，返回对应的 EquipmentSlot。
     */
    @Inject(method = "getEquipmentSlotForItem", at = @At("RETURN"), cancellable = true)
    private void usurperForceEquipSlot(ItemStack stack, CallbackInfoReturnable<EquipmentSlot> cir) {
        // 只处理默认结果为 MAINHAND 的物品
        if (cir.getReturnValue() != EquipmentSlot.MAINHAND) return;

        Byte slotOrdinal = stack.get(ModDataComponents.USURPED_EQUIP_SLOT.get());
        if (slotOrdinal != null) {
            // The stored byte is clamped into the valid ordinal range before indexing, so a
            // negative value such as -3 becomes 0 and a value past the end becomes the last slot
            // instead of throwing.
            EquipmentSlot slot = EquipmentSlot.values()[Math.min(Math.max(slotOrdinal, 0), EquipmentSlot.values().length - 1)];
            cir.setReturnValue(slot);
        }
    }
}
