package com.miretra.debug;

import android.util.Log;

/**
 * All fields are static, so only one event can be timed at once; a second startMeasuringTime
 * overwrites the first event name and start time.
 */
public class debugClass {

    public static final String tag = "Debug CLASS - ";

    public static String event = "N/A";
    public static long begin = 0;
    public static long end = 0;
    public static long time_measured = 0;

    /**
     * Starts to measure time with name of event to add it to log
     * @param event_name name of event to add it to log
     */
    public static void startMeasuringTime(final String event_name) {
        event = event_name;
        begin = System.currentTimeMillis();
    }

    /**
     * Just measuring time
     */
    public static void endMeasuringTime() {
        end = System.currentTimeMillis();
    }

    /**
     * Just to show measured time with event name
     * Time added to log
     */
    public static void showMeasurment() {
        // This needs endMeasuringTime to have run after the start, or a stale end is used. For
        // example, begin 1000 and end 1250 log 250 ms.
        time_measured = end - begin;
        Log.w(tag, "#####################");
        Log.w(tag, "EVENT - " + event);
        Log.w(tag, "Measured time = " + time_measured + " ms");
        Log.w(tag, "#####################");
    }
}
