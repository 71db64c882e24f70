/*
 * Debounces clicks with five independent windows of 500, 300, 3000, 30000 and 10000 ms. Each
 * window keeps its own static timestamp, shared by all callers in the process. A call returns true
 * while its window since the last accepted call is still open; otherwise it records the current
 * time and returns false.
 */
package com.belrovo.kflifeclient.utils;

/**
 * 按钮点击防复工具
 */
public class ButtonTimeUtil {
    private static long lastClickTime;
    private static long lastClickTime_300;
    private static long lastClickTime_3000;
    private static long lastClickTime_30000;
    private static long lastClickTime_10000;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected call leaves lastClickTime unchanged, so the window runs from the last
        // accepted click: accepted at 1000, a call at 1400 gives 400 and returns true, and one at
        // 1600 gives 600 and is accepted. A difference of 0 or less is also accepted, as is the
        // first call, when the field is still 0.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFastDoubleClick_300() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime_300;
        if (0 < timeD && timeD < 300) {
            return true;
        }
        lastClickTime_300 = time;
        return false;
    }

    public static boolean isFastDoubleClick_3000() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime_3000;
        if (0 < timeD && timeD < 3000) {
            return true;
        }
        lastClickTime_3000 = time;
        return false;
    }

    public static boolean isFastDoubleClick_30000() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime_30000;
        if (0 < timeD && timeD < 30000) {
            return true;
        }
        lastClickTime_30000 = time;
        return false;
    }

    public static boolean isFastDoubleClick_10000() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime_10000;
        if (0 < timeD && timeD < 10000) {
            return true;
        }
        lastClickTime_10000 = time;
        return false;
    }

}
