/*
 * Applies a fortune dice result on the client in two independent steps. The result goes to the
 * dice menu only if that menu is open. A toast naming the effect appears whenever the payload asks
 * for one.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundFortuneDiceResultPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.FortuneDiceMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.FortuneDiceEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * 命运骰结果同步数据的客户端处理工具类。
 */
public class ClientFortuneDiceSyncHelper {

    public static void handleResult(ClientboundFortuneDiceResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.containerMenu instanceof FortuneDiceMenu menu) {
            menu.updateResult(payload);
        }
        // This check sits outside the menu check, so a result is still announced while another
        // screen or no screen is open.
        if (payload.showToast()) {
            // Show brief toast notification
            String name = FortuneDiceEffects.shortName(payload.positive(), payload.effectType());
            mc.getToasts().addToast(new TechToast(
                    Component.translatable("gui.analysis_calibration_mod_1785553869.fortune_dice_toast_title"),
                    Component.literal(name)));
        }
    }
}
