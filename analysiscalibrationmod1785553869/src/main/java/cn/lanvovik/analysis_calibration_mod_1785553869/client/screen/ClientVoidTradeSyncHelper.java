/*
 * Updates the local player's open void trade menu with the inputs and output carried by a trade
 * payload. The payload is ignored when there is no player or another menu is open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundVoidTradeItemsPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidTradeMachineMenu;

import net.minecraft.client.Minecraft;

/**
 * 虚空贸易机的客户端网络响应处理工具类。
 */
public class ClientVoidTradeSyncHelper {

    public static void handleTradeSync(ClientboundVoidTradeItemsPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.containerMenu instanceof VoidTradeMachineMenu menu) {
            menu.updateTrade(payload.inputs(), payload.output());
        }
    }
}
