package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;

/**
 * 为数据卡在物品栏中叠加其记录物品的图标。
 * 使用 GuiGraphics.renderFakeItem + PoseStack 缩放。
 */
public class DataCardDecorator implements IItemDecorator {

    @Override
    public boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        // Blank cards get no overlay.
        ModDataComponents.CardData data = stack.getOrDefault(
                ModDataComponents.CARD_DATA.get(), ModDataComponents.CardData.EMPTY);
        if (data.storedItem().isEmpty()) return false;

        // Same half-size icon in the lower-right quarter of the slot as MyriadItemDecorator.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(xOffset + 8, yOffset + 8, 0);
        guiGraphics.pose().scale(0.5f, 0.5f, 1.0f);
        guiGraphics.renderFakeItem(data.storedItem(), 0, 0);
        guiGraphics.pose().popPose();
        return false;
    }
}
