/*
 * Client entry point that passes fluid and capacity from the server to the open
 * VirtualLifeSimulatorMenu, and ignores them when there is no player or another menu is open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundVirtualLifeSimulatorTankPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VirtualLifeSimulatorMenu;

import net.minecraft.client.Minecraft;

/** 客户端：虚拟生命模拟系数机流体槽同步。 */
public class ClientVirtualLifeSimulatorSyncHelper {
    public static void handleTankSync(ClientboundVirtualLifeSimulatorTankPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof VirtualLifeSimulatorMenu menu) {
            menu.updateTank(payload.fluid(), payload.capacity());
        }
    }
}
