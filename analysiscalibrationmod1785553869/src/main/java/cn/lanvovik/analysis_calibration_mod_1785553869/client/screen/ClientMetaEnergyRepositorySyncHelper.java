/*
 * Passes a repository index payload's entries to the repository screen. It checks the current
 * screen rather than the player's container menu, so the index is applied only while that screen
 * is shown.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMetaEnergyRepositoryIndexPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MetaEnergyRepositoryScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Client-side handler for repository index payloads. */
public class ClientMetaEnergyRepositorySyncHelper {
    /**
     * A private constructor keeps this static-only helper from being instantiated.
     */
    private ClientMetaEnergyRepositorySyncHelper() {}

    public static void handleIndex(ClientboundMetaEnergyRepositoryIndexPayload payload) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen instanceof MetaEnergyRepositoryScreen repoScreen) {
            repoScreen.setIndex(payload.entries());
        }
    }
}
