// Stand-in for NeoForge's ItemDecoratorHandler: the item decorators registered per item (through
// RegisterItemDecorationsEvent), run by GuiGraphics.renderItemDecorations.
package net.neoforged.neoforge.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemDecoratorHandler {
    private static final Map<Item, ItemDecoratorHandler> HANDLERS = new HashMap<>();
    private static final ItemDecoratorHandler EMPTY = new ItemDecoratorHandler();

    private final List<IItemDecorator> decorators = new ArrayList<>();

    private ItemDecoratorHandler() {
    }

    public static ItemDecoratorHandler of(ItemStack stack) {
        return HANDLERS.getOrDefault(stack.getItem(), EMPTY);
    }

    /** Stand-in: adds a decorator for an item (RegisterItemDecorationsEvent.register does this). */
    public static void register(Item item, IItemDecorator decorator) {
        HANDLERS.computeIfAbsent(item, i -> new ItemDecoratorHandler()).decorators.add(decorator);
    }

    /** Stand-in reader: the decorators registered for this item, in order. */
    public List<IItemDecorator> decorators() {
        return List.copyOf(decorators);
    }

    public void render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        for (IItemDecorator decorator : decorators) {
            guiGraphics.pose().pushPose();
            decorator.render(guiGraphics, font, stack, xOffset, yOffset);
            guiGraphics.pose().popPose();
        }
    }
}
