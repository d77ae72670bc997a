/*
 * Checks TimeUtil's two formatters, which take epoch seconds. getTimeStr gives one label per day
 * range, and getChatTimeStr appends HH:mm to it for yesterday, this year and earlier years.
 * Expected strings are built from a Calendar moved around today's local midnight.
 */
package com.tellevia.util;

import com.tellevia.AppTest;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class TimeUtilTest extends AppTest {

    /** Future times and other years give the full date, today HH:mm, yesterday "昨天", this year month and day. */
    @Test
    public void formatsByDay() {
        Calendar day = Calendar.getInstance();
        int year = day.get(Calendar.YEAR);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Today's midnight in seconds is the reference point: +60 is 00:01 today, and -3600 is
        // 23:00 yesterday.
        long midnight = day.getTimeInMillis() / 1000;
        // Zero counts as no time, and both formatters return an empty string for it.
        assertEquals("", TimeUtil.getTimeStr(0));
        assertEquals("", TimeUtil.getChatTimeStr(0));
        assertEquals("00:01", TimeUtil.getTimeStr(midnight + 60));
        assertEquals("昨天", TimeUtil.getTimeStr(midnight - 3600));
        assertEquals("昨天 23:00", TimeUtil.getChatTimeStr(midnight - 3600));

        day.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow's midnight plus 43200 s is noon tomorrow, a future time, so both formatters
        // give the full date with no time.
        assertEquals(full(day), TimeUtil.getTimeStr(day.getTimeInMillis() / 1000 + 43200));
        assertEquals(full(day), TimeUtil.getChatTimeStr(day.getTimeInMillis() / 1000 + 43200));

        day.add(Calendar.DAY_OF_MONTH, -3);
        day.set(Calendar.HOUR_OF_DAY, 12);
        // Two days before today at noon can fall in the previous year in early January, so the
        // expectation switches to the full date then.
        String thisYear = day.get(Calendar.YEAR) == year
                ? (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日" : full(day);
        assertEquals(thisYear, TimeUtil.getTimeStr(day.getTimeInMillis() / 1000));
        assertEquals(thisYear + " 12:00", TimeUtil.getChatTimeStr(day.getTimeInMillis() / 1000));

        day.set(year - 1, Calendar.JANUARY, 1);
        assertEquals((year - 1) + "年01月01日", TimeUtil.getTimeStr(day.getTimeInMillis() / 1000));
        assertEquals((year - 1) + "年01月01日 12:00", TimeUtil.getChatTimeStr(day.getTimeInMillis() / 1000));
    }

    private static String full(Calendar c) {
        return String.format("%d年%02d月%02d日", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }
}
