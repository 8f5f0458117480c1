// Stand-in for NeoForge's RegisterColorHandlersEvent (mod bus): registers item/block colour handlers into
// Minecraft.getInstance()'s ItemColors/BlockColors; the loader posts Item and Block with no arguments.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    protected RegisterColorHandlersEvent() {
    }

    public static class Item extends RegisterColorHandlersEvent {
        /**
         * Both colour tables are taken from Minecraft.getInstance() when the event is built; in
         * NeoForge the loader passes them to the constructor.
         */
        private final ItemColors itemColors = Minecraft.getInstance().getItemColors();
        private final BlockColors blockColors = Minecraft.getInstance().getBlockColors();

        public ItemColors getItemColors() {
            return itemColors;
        }

        public BlockColors getBlockColors() {
            return blockColors;
        }

        public void register(ItemColor color, ItemLike... items) {
            itemColors.register(color, items);
        }
    }

    public static class Block extends RegisterColorHandlersEvent {
        private final BlockColors blockColors = Minecraft.getInstance().getBlockColors();

        public BlockColors getBlockColors() {
            return blockColors;
        }

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
            blockColors.register(color, blocks);
        }
    }
}
