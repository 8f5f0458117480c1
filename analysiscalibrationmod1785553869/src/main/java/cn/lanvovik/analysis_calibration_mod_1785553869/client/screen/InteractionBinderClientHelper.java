/*
 * Replaces whatever screen is showing with the block-naming screen for the given dimension,
 * position and face; that screen sends the chosen name to the server.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端：打开交互绑定器方块命名 Screen。
 */
public class InteractionBinderClientHelper {

    /** 打开方块命名 Screen 并交待作用目标 */
    public static void openNamingScreen(ResourceLocation dimension, BlockPos pos, Direction face) {
        Minecraft.getInstance().setScreen(new InteractionBinderNamingScreen(dimension, pos, face));
    }
}
