/*
 * Delivers the mirror list from a mirror projector sync payload to the local player's open mirror
 * projector menu. The payload is dropped when there is no player or another menu is open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMirrorProjectorSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MirrorProjectorMenu;

import net.minecraft.client.Minecraft;

/**
 * 反射投影仪镜片数据同步的客户端处理工具类。
 */
public class ClientMirrorProjectorSyncHelper {

    public static void handleSync(ClientboundMirrorProjectorSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.containerMenu instanceof MirrorProjectorMenu menu) {
            menu.updateMirrors(payload.mirrors());
        }
    }
}
