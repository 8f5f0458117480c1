/*
 * Forwards a geological survey map payload to the local player's open survey menu in one call.
 * That call carries the map id, the origin X/Z, the selection flag with its min and max X/Z
 * corners, the base layer and the thickness. Nothing happens if another menu is open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundGeologicalSurveyMapPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GeologicalSurveyMachineMenu;

import net.minecraft.client.Minecraft;

/**
 * 地理调查机地图同步的客户端处理工具类。
 */
public class ClientGeologicalSurveySyncHelper {

    public static void handleMapSync(ClientboundGeologicalSurveyMapPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.containerMenu instanceof GeologicalSurveyMachineMenu menu) {
            menu.updateFull(payload.mapId(), payload.originX(), payload.originZ(),
                    payload.hasSelection(), payload.selMinX(), payload.selMinZ(),
                    payload.selMaxX(), payload.selMaxZ(),
                    payload.baseLayer(), payload.thickness());
        }
    }
}
