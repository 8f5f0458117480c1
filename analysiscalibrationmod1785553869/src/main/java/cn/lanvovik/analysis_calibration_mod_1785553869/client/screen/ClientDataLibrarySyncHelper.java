/*
 * Client entry point that hands the server's record list to the open DataLibraryMenu, doing
 * nothing when there is no player or another container is open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundDataLibraryRecordPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.DataLibraryMenu;

import net.minecraft.client.Minecraft;

/** 客户端：数据档案库记录表同步。 */
public class ClientDataLibrarySyncHelper {
    public static void handleRecordSync(ClientboundDataLibraryRecordPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof DataLibraryMenu menu) {
            menu.updateRecords(payload.entries());
        }
    }
}
