// Stand-in for Minecraft's MenuScreens: keeps a screen constructor per menu type (filled through
// RegisterMenuScreensEvent) and opens the screen for the local player's open menu.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    /**
     * Opens the screen registered for {@code type} on the menu the local player has open with this id
     * (the client menu built from the server's open-menu data); with no such menu, builds one from the
     * menu type without extra data.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId, Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (constructor == null) {
            System.err.println("[MenuScreens] no screen registered for menu type " + type);
            return;
        }
        AbstractContainerMenu open = minecraft.player.containerMenu;
        T menu;
        if (open != null && open.containerId == containerId && open.getType() == type) {
            menu = (T) open;
        } else {
            menu = type.create(containerId, minecraft.player.getInventory());
            minecraft.player.containerMenu = menu;
        }
        minecraft.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
    }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    /** The constructor registered for a menu type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getScreenFactory(MenuType<T> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }
}
