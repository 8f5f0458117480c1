/*
 * Gives a myriad sync payload whole to the local player's open myriad simulator menu. With no
 * player or a different menu open, the payload is ignored.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMyriadSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MyriadSimulatorMachineMenu;

import net.minecraft.client.Minecraft;

/**
 * 万象模拟机同步数据的客户端处理工具类。
 */
public class ClientMyriadSyncHelper {

    public static void handleSync(ClientboundMyriadSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.containerMenu instanceof MyriadSimulatorMachineMenu menu) {
            menu.updateSync(payload);
        }
    }
}
