/*
 * Client entry point that passes the server's target list to the open EnergyDividerMenu, and
 * ignores it when there is no player or another container is open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundEnergyDividerSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnergyDividerMenu;

import net.minecraft.client.Minecraft;

/**
 * 客户端：分能器目标表同步。
 */
public class ClientEnergyDividerSyncHelper {

    /** 客户端：分能器目标表同步入站。 */
    public static void handleSync(ClientboundEnergyDividerSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof EnergyDividerMenu menu) {
            menu.updateTargets(payload.targets());
        }
    }
}
