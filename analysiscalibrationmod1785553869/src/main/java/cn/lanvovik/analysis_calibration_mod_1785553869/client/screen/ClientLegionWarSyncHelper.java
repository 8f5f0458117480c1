package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLegionWarSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LegionWarSimulatorMenu;

import net.minecraft.client.Minecraft;

/**
 * 军团战争模拟机同步数据的客户端处理工具类。
 */
public class ClientLegionWarSyncHelper {

    public static void handleSync(ClientboundLegionWarSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // The whole payload goes to the menu; it is ignored unless the simulator menu is open.
        if (mc.player != null && mc.player.containerMenu instanceof LegionWarSimulatorMenu menu) {
            menu.updateSync(payload);
        }
    }
}
