/*
 * Turns the current local hour into a word for the part of the day, reading the clock afresh on
 * each call.
 */
package ixsalin;

import java.time.LocalTime;

public class DayBean {

    private DayBean() {

    }

    /**
     * "morning" before noon, "afternoon" before 6 pm, "evening" after that.
     */
    public static String getTimeOfDayAsString() {
        int hour = LocalTime.now().getHour();
        // Hours run 0 to 23, so 11:59 gives morning and 12:00 gives afternoon.
        if (hour < 12) {
            return "morning";
        } else if (hour < 18) {
            return "afternoon";
        } else {
            return "evening";
        }
    }
}
