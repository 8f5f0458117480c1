/*
 * Client entry point that passes fluid and capacity from the server to the open VoidDissolverMenu,
 * and ignores them when there is no player or another menu is open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundVoidDissolverTankPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidDissolverMenu;

import net.minecraft.client.Minecraft;

/** 客户端：虚空溶解机流体槽同步。 */
public class ClientVoidDissolverSyncHelper {
    public static void handleTankSync(ClientboundVoidDissolverTankPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof VoidDissolverMenu menu) {
            menu.updateTank(payload.fluid(), payload.capacity());
        }
    }
}
