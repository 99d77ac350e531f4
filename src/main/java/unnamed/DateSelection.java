/*
 * Holds the Day value type, a calendar date that converts to epoch milliseconds in the default
 * time zone.
 */
package unnamed;

import java.util.Calendar;

public final class DateSelection {
    /** A calendar day; month counts from 0, as in Calendar. */
    public static class Day {
        public final int year;
        public final int month;
        public final int day;

        public Day(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Calendar is lenient, so month 0 with day 32 rolls over to the first of month 1; the
         * milliseconds field is not set here and keeps its value from getInstance.
         */
        public long toMillis(int hour, int minute, int second) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day, hour, minute, second);
            return calendar.getTimeInMillis();
        }
    }
}
