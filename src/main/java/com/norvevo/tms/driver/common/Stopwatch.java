/*
 * Measures elapsed wall-clock milliseconds per string ID, keeping start times in a shared static
 * map until stop reads and removes them.
 */
package com.norvevo.tms.driver.common;

import java.util.HashMap;

/**
 * 秒表类，用于计时
 *
 */
public class Stopwatch {

    public static long totalElapsed = 0;
    private static HashMap<String, Long> startTimes = new HashMap<>();

    /**
     * 开始计时
     */
    public static void start(String id) {
        long now = System.currentTimeMillis();
        // Calling start again with the same ID restarts its timer.
        startTimes.put(id, now);
    }

    /**
     * 停止计时，并返回计时时长
     *
     * @return 计时时长，ID不存在返回-1
     */
    public static long stop(String id) {
        long now = System.currentTimeMillis();
        Long start = startTimes.get(id);
        if (start == null)
            return -1;
        startTimes.remove(id);
        return now - start;
    }
}
