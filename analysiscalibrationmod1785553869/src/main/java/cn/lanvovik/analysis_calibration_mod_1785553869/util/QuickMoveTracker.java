/*
 * Holds one public volatile flag, so writes are seen across threads.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

/**
 * 标记当前是否正处于快速移动（quickMoveStack）过程中。
 */
public class QuickMoveTracker {
    public static volatile boolean isInQuickMove = false;
}
