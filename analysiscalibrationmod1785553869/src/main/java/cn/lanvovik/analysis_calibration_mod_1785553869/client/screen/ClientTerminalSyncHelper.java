/*
 * Client entry point that passes the server's entry list to the open QuantumTerminalMenu, and
 * ignores it when there is no player or another menu is open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundTerminalSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.QuantumTerminalMenu;

import net.minecraft.client.Minecraft;

/** 客户端：量子标签终端状态同步。 */
public class ClientTerminalSyncHelper {
    public static void handleSync(ClientboundTerminalSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof QuantumTerminalMenu menu) {
            menu.updateEntries(payload.entries());
        }
    }
}
