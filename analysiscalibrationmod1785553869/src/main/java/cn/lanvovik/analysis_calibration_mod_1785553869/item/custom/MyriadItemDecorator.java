/*
 * Draws the item bound in a stack's SEED_BOUND_ITEM component as a half-size icon over the stack's
 * slot icon. Stacks without a binding get nothing drawn.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;

/**
 * 为带绑定物品的物品在物品栏中叠加绑定物品图标。
 * 使用 GuiGraphics.renderFakeItem + PoseStack 缩放。
 */
public class MyriadItemDecorator implements IItemDecorator {

    @Override
    public boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        Item bound = stack.getOrDefault(ModDataComponents.SEED_BOUND_ITEM.get(), null);
        if (bound == null) return false;

        guiGraphics.pose().pushPose();
        // Moving to (8,8) and then halving the scale puts the 16-pixel item in the slot's
        // lower-right 8x8 quarter.
        guiGraphics.pose().translate(xOffset + 8, yOffset + 8, 0);
        guiGraphics.pose().scale(0.5f, 0.5f, 1.0f);
        guiGraphics.renderFakeItem(new ItemStack(bound), 0, 0);
        // Popping restores the pose, so the translate and scale don't affect later GUI drawing.
        guiGraphics.pose().popPose();
        return false;
    }
}
