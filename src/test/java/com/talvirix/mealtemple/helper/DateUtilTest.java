/*
 * Checks DateUtil's conversions between local and server time and its report date ranges, with the
 * default time zone and locale set per test. The original defaults are captured when the test
 * object is created and put back after each test, so these JVM-wide settings do not carry over
 * into other tests.
 */
package com.talvirix.mealtemple.helper;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    /**
     * Captured at construction, before any test body changes them; JUnit creates a new instance
     * for each test method.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void localAndServerTimesConvertBothWays() {
        // Phnom Penh is UTC+7 with no daylight saving, so 17:00 local is 10:00 on the server and
        // 10:00 on the server is 17:00 local, which means the server side is read as UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Phnom_Penh"));
        assertEquals("2024-03-10 10:00:00", DateUtil.formatTimeZoneServer("2024-03-10 17:00:00"));
        assertEquals("03/10/2024 05:00 PM", DateUtil.formatTimeZoneLocal("2024-03-10 10:00:00"));
        assertEquals("03/10/2024 05:00 PM", DateUtil.formatDateUptoCurrentRegion("2024-03-10 10:00:00"));
        // Unlike the 12-hour formats above, this one gives the local 24-hour time and still adds
        // the AM/PM marker, as in 17:00 PM.
        assertEquals("2024-03-10 17:00 PM", DateUtil.formatTimeZoneSlash("2024-03-10 10:00:00"));
    }

    @Test
    public void reportRangesCoverWholeMonthsAndWeeks() {
        // The US locale makes weeks start on Sunday, which is what the expected week bounds
        // assume.
        Locale.setDefault(Locale.US);
        LocalDate today = LocalDate.now();
        LocalDate lastMonth = today.minusMonths(1);
        assertEquals(today.withDayOfMonth(1).toString(), DateUtil.getStartMonthDate());
        assertEquals(today.with(TemporalAdjusters.lastDayOfMonth()).toString(), DateUtil.getEndMonthDate());
        assertEquals(lastMonth.withDayOfMonth(1).toString(), DateUtil.getStartLastMonthDate());
        assertEquals(lastMonth.with(TemporalAdjusters.lastDayOfMonth()).toString(), DateUtil.getEndLastMonthDate());
        // Sunday is today when today is a Sunday, otherwise the latest Sunday before it. This week
        // runs from Sunday to the following Saturday, and last week ends on the Saturday just
        // before it.
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        assertEquals(sunday.toString(), DateUtil.getStartWeekDate());
        assertEquals(sunday.plusDays(6).toString(), DateUtil.getEndWeekDate());
        assertEquals(sunday.minusDays(7).toString(), DateUtil.getStartLastWeekDate());
        assertEquals(sunday.minusDays(1).toString(), DateUtil.getEndLastWeekDate());
        assertEquals(today.minusDays(1).toString(), DateUtil.getYesterdayDate());
    }
}
