/*
 * Opens the loudspeaker screen built from the payload's entries, replacing any screen that is
 * showing, with no check for a player or an open menu.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLoudspeakerOpenPayload;

import net.minecraft.client.Minecraft;

/**
 * 客户端：打开无线扬声器对话 Screen。
 */
public class WirelessLoudspeakerClientHelper {
    public static void handleOpen(ClientboundLoudspeakerOpenPayload payload) {
        Minecraft.getInstance().setScreen(new WirelessLoudspeakerScreen(payload.entries()));
    }
}
