package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCosmicSmelterSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CosmicSmelterMenu;

import net.minecraft.client.Minecraft;

/**
 * 宇宙熔炉同步数据的客户端处理工具类。
 */
public class ClientCosmicSmelterSyncHelper {

    public static void handleSync(ClientboundCosmicSmelterSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // The enchantment list is dropped unless the smelter menu is the open container.
        if (mc.player != null && mc.player.containerMenu instanceof CosmicSmelterMenu menu) {
            menu.updateSync(payload);
        }
    }
}
