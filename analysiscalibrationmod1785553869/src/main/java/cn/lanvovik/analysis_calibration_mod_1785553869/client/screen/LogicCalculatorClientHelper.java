/*
 * Forwards maze pushes from the server to the LogicCalculatorScreen when that is the screen
 * showing, and drops them otherwise. handleMaze carries the full wall bytes, entrance, exit,
 * solving flag and walker cell, while handleWalk carries only the walker cell and solving flag.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LogicCalculatorScreen;

import net.minecraft.client.Minecraft;

/**
 * 逻辑计算器 GUI 的客户端侧助手：把服务端推送的迷宫状态与走迷位置转给当前打开的
 * {@code LogicCalculatorScreen}。
 * <p>引用 Screen 的代码集中在此类，避免服务端加载客户端类。</p>
 */
public class LogicCalculatorClientHelper {

    /**
     * 客户端：服务端推送迷宫状态 → 更新 LogicCalculatorScreen。
     */
    public static void handleMaze(byte[] walls, int entrance, int exit, boolean solving, int walkCell) {
        if (Minecraft.getInstance().screen instanceof LogicCalculatorScreen screen) {
            screen.onServerMazeState(walls, entrance, exit, solving, walkCell);
        }
    }

    /**
     * 客户端：服务端推送走迷位置 → 更新 LogicCalculatorScreen。
     */
    public static void handleWalk(int walkCell, boolean solving) {
        if (Minecraft.getInstance().screen instanceof LogicCalculatorScreen screen) {
            screen.onServerWalk(walkCell, solving);
        }
    }
}
