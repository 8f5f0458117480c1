/*
 * Five client entry points that route compositor payloads from the server into the open compositor
 * menu or screen. Each gets the client instance and returns when there is no player; a payload
 * that arrives while another container is open is dropped with no effect. Components, tank and
 * lock data go to the CalculationCompositorMenu, while result and last-input data go to the
 * CalculationCompositorScreen, so those two also need that screen to be the one showing.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorComponentsPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorLastInputPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorLockPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorResultPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorTankPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalculationCompositorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalculationCompositorScreen;

import net.minecraft.client.Minecraft;

/** 客户端：作算逻辑编译机的组件、结果、流体槽、上次输入与锁定状态同步。 */
public class ClientCalculationCompositorSyncHelper {
    public static void handleComponentsSync(ClientboundCalculationCompositorComponentsPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // containerMenu is read from the player, so the missing-player case has to return before
        // the instanceof check.
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof CalculationCompositorMenu menu) {
            menu.updateComponents(payload.entries());
        }
    }

    public static void handleResultSync(ClientboundCalculationCompositorResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Both checks must pass: when the menu is open but a different screen is showing, the
        // result is discarded, not stored.
        if (mc.player.containerMenu instanceof CalculationCompositorMenu
                && mc.screen instanceof CalculationCompositorScreen screen) {
            screen.onConfirmResult(payload.success(), payload.messageKey(), payload.messageArg(), payload.clearInput());
        }
    }

    public static void handleTankSync(ClientboundCalculationCompositorTankPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof CalculationCompositorMenu menu) {
            menu.updateTank(payload.fluid(), payload.capacity());
        }
    }

    public static void handleLastInputSync(ClientboundCalculationCompositorLastInputPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof CalculationCompositorMenu
                && mc.screen instanceof CalculationCompositorScreen screen) {
            // Only the text is forwarded; the screen decides what to do with it.
            screen.setLastInput(payload.text());
        }
    }

    public static void handleLockSync(ClientboundCalculationCompositorLockPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof CalculationCompositorMenu menu) {
            // The lock flag and locked id arrive in one payload and are handed over unchanged.
            menu.updateLock(payload.locked(), payload.lockedId());
        }
    }
}
