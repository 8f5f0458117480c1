/*
 * Hands a construction reversal sync payload to the local player's open construction reversal
 * menu, passing its product list, selected index and crafting flag. The payload is dropped when
 * there is no player or a different menu is open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundConstructionReversalSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ConstructionReversalMachineMenu;

import net.minecraft.client.Minecraft;

/**
 * 建设对策机同步数据的客户端处理工具类。
 */
public class ClientConstructionReversalSyncHelper {

    public static void handleSync(ClientboundConstructionReversalSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.containerMenu instanceof ConstructionReversalMachineMenu menu) {
            menu.updateProducts(payload.products(), payload.selectedIndex(), payload.crafting());
        }
    }
}
