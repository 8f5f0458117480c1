// Stand-in JEI drawable: a size and what it shows (a slot frame, a blank area or an item); drawing draws nothing.
package mezz.jei.standin;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public record PlainDrawable(String kind, int width, int height, ItemStack stack) implements IDrawable {
    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
    }
}
