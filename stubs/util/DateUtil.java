// Stand-in, written for this app, for DateUtil of the month-calendar library the app was built on
// (no registry serves it). Only what MyCalendarView uses.
package util;

public class DateUtil {

    /**
     * "1901.1" gives {1901, 1}, "2021.5.3" gives {2021, 5, 3}.
     */
    public static int[] parseDate(String date) {
        String[] parts = date.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }
}
