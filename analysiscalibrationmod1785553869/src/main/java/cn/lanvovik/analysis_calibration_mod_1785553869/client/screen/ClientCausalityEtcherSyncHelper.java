/*
 * Routes a causality etcher sync payload to whichever of two menus the local player has open. The
 * etcher menu takes the whole payload, while the inventory menu takes only the fragments and the
 * three tier counts. With any other menu open, the payload is ignored.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCausalityEtcherSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherInventoryMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherMenu;

import net.minecraft.client.Minecraft;

/**
 * 因果蚀刻机 / CausalityEtcherInventoryMenu 同步数据的客户端处理工具类。
 */
public class ClientCausalityEtcherSyncHelper {

    public static void handleSync(ClientboundCausalityEtcherSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player there is no open menu to update.
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof CausalityEtcherMenu menu) {
            menu.updateSync(payload);
        } else if (mc.player.containerMenu instanceof CausalityEtcherInventoryMenu invMenu) {
            invMenu.updateFragments(payload.fragments());
            invMenu.updateCounts(payload.normalCount(), payload.advancedCount(), payload.ultimateCount());
        }
    }
}
