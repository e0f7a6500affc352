package com.talvirix.mealtemple.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/****************************************************************
 * Class Name: DateUtil.java
 * Related Tables: n/a
 * Purpose: DateUtil Class for All Date Operation.
 *          # date function for date conversion
 *          # delivery time slot calculation
 ****************************************************************/
public class DateUtil {

    //get current date
    public static String getCurrentDate() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return sdf.format(date);
    }

    //get new Formated current date
    public static String getCurrentDateNewFormat() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return sdf.format(date);
    }

    //format UTC date time to current location date time
    public static String formatDateUptoCurrentRegion(String orderTime) {

        SimpleDateFormat displyFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        Date formatedDate = formatDateTime(orderTime);

        /*UTC time conversion to Local as per todays Time */
        TimeZone tza = new GregorianCalendar().getTimeZone();
        // The zone's offset at that time includes daylight saving. Adding
        // it shows the parsed wall time as if it were UTC. For example, with +7h, 10:00 displays
        // as 05:00 PM.
        int fromTz = tza.getOffset(formatedDate.getTime());

        long dateInMillis = formatedDate.getTime();
        dateInMillis = dateInMillis + fromTz;
        String sentTime = displyFormat.format(dateInMillis);


        return sentTime;
    }

    //parse date with date format
    public static Date formatDateTime(String date_time) {

        return formatDate(date_time, "yyyy-MM-dd HH:mm:ss");
    }

    //parse date without time
    public static Date formatDateTimeWithoutTime(String date_time) {

        return formatDate(date_time, "dd/MM/yyyy");
    }

    //parse date according to its format
    public static Date formatDate(String date, String fromFormate) {

        SimpleDateFormat fromFormat = new SimpleDateFormat(fromFormate, Locale.US);

        Date displuDate = null;
        try {
            // Locale.US keeps digits and AM/PM markers fixed regardless of the device language.
            // Text is read in the device's default time zone.
            displuDate = (Date) fromFormat.parse(date);

            Util.logDebug("newDate", String.valueOf(fromFormat));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Null when the text does not match the pattern. Callers that call getTime on it then
        // throw NullPointerException.
        return displuDate;
    }

    /**
     * This function returns the current time of day in minutes.
     */
    public static long getCurrentTimeInMinute() {

        long hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        long minutes = Calendar.getInstance().get(Calendar.MINUTE);
        Util.logDebug("hour_mn", hour + " : " + minutes);
        // Minutes since local midnight. For example, 14:30 gives 870.
        return hour * 60 + minutes;
    }

    //format server date time for display without seconds
    public static String formatDateFromServer(String orderTime) {

        SimpleDateFormat displyFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        Date formatedDate = formatDateTime(orderTime);

        long dateInMillis = formatedDate.getTime();

        return displyFormat.format(dateInMillis);
    }

    //format news published date
    public static String formatNewsDate(String news) {
        SimpleDateFormat displyFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        // The literal T matches ISO-style text. parse stops after the seconds, so any trailing
        // fraction or zone suffix is ignored, and no offset shift is applied.
        Date formatedDate = formatDate(news, "yyyy-MM-dd'T'HH:mm:ss");

        long dateInMillis = formatedDate.getTime();
        return displyFormat.format(dateInMillis);
    }

    //get Tommorrow Date
    public static String getTomorrowDate() {

        GregorianCalendar date = new GregorianCalendar();
        date.add(Calendar.DATE, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String tomorrow = sdf.format(date.getTime());
        return tomorrow;
    }


    //format current location date time to UTC date time
    public static String formatTimeZoneServer(String orderTime) {

        SimpleDateFormat displaySdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date formatedDate = formatDateTime(orderTime);

        long dateInMillis = formatedDate.getTime();


        /*Local time conversion to UTC as per todays Time */


        TimeZone tz = new GregorianCalendar().getTimeZone();

        int fromTz = tz.getOffset(dateInMillis);


        // Reverse of the display shift. For example, with +7h, a local 17:00 is sent as 10:00:00.
        dateInMillis = dateInMillis - fromTz;


        return displaySdf.format(dateInMillis);
    }

    //format UTC date time to current location date time
    public static String formatTimeZoneLocal(String orderTime) {

        SimpleDateFormat displyFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        Date formatedDate = formatDateTime(orderTime);

        long dateInMillis = formatedDate.getTime();


        /*UTC time conversion to Local as per todays Time */


        TimeZone tz = new GregorianCalendar().getTimeZone();

        int fromTz = tz.getOffset(dateInMillis);

        dateInMillis = dateInMillis + fromTz;


        return displyFormat.format(dateInMillis);
    }

    //format UTC date time to current location date time
    public static String formatTimeZoneSlash(String orderTime) {

        // HH is 24-hour even with the a marker, so 17:00 prints as "17:00 PM".
        SimpleDateFormat displyFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm a", Locale.US);
        Date formatedDate = formatDateTime(orderTime);

        long dateInMillis = formatedDate.getTime();


        /*UTC time conversion to Local as per todays Time */


        TimeZone tz = new GregorianCalendar().getTimeZone();

        int fromTz = tz.getOffset(dateInMillis);

        dateInMillis = dateInMillis + fromTz;


        return displyFormat.format(dateInMillis);
    }

    //format UTC date to current location date
    public static String formatTimeZoneSlashWithoutTime(String orderTime) {

        SimpleDateFormat displyFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        displyFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date formatedDate = formatDateTimeWithoutTime(orderTime);

        long dateInMillis = formatedDate.getTime();


        /*UTC time conversion to Local as per todays Time */


        TimeZone tz = new GregorianCalendar().getTimeZone();

        int fromTz = tz.getOffset(dateInMillis);

        // The date is parsed at local midnight. Adding the offset gives midnight UTC of the same
        // day, which is printed in UTC.
        dateInMillis = dateInMillis + fromTz;


        return displyFormat.format(dateInMillis);
    }


    public static long parseDated(String dated) {
        String[] arr = dated.split(":");
        // Expects "H:M:S". For example, "01:02:03" gives 3000 + 120000 + 3600000 = 3723000. The
        // sum is computed in int, so hour fields above 596 overflow before widening to long. Fewer
        // than three fields throw ArrayIndexOutOfBoundsException.
        return Integer.parseInt(arr[2]) * 1000 + Integer.parseInt(arr[1]) * 60 * 1000
                + Integer.parseInt(arr[0]) * 60 * 60 * 1000;
    }

    public static String formatHourByMillis(long millis) {
        // For example, 3723000 gives "01:02:03". Hours are not wrapped at 24, and 100 or more
        // print with extra digits.
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }


    //minimum delivery time in minutes, 30 when not given
    public static int isMinDelivery(Integer minDelivery) {

        if (minDelivery != null) {

            return minDelivery;

        }

        // Default minimum delivery when none is given.
        return 30;
    }

    /**
     * The purpose of this function is to see where the input time falls.
     * The time values are passed into a list that contain values in which we can consider
     * <p>
     * Case Dependent:
     *
     * @param hour
     * @param minForced for less than 15 and forced time
     */
    public static ArrayList<String> getTime(int hour, int minForced) {
        ArrayList<String> timeSlots = new ArrayList<String>();

        // Hour 24 is written as 0.
        if(hour == 24) {
            hour = 0;
        }

        // Below 10, only the single slot at that minute is added. For example, hour 9 and 5 give
        // one slot for 9 and 5.
        if(minForced < 10 && minuteDelivery(minForced).get(0) < 10) {
            timeSlots.add(Util.formatString(hour,minuteDelivery(minForced).get(0)));

        } else if(minForced <= 15) {
            // 11 to 15 give the hour's :00 slot plus the minute slot. Exactly 10 adds nothing.
            if(minuteDelivery(minForced).get(0) > 10){
                timeSlots.add(Util.formatString(hour,0));
                timeSlots.add(Util.formatString(hour,minuteDelivery(minForced).get(0)));
            }
        } else if(minForced <= 30 && minuteDelivery(minForced).size() >= 1) {
            timeSlots.add(Util.formatString(hour,0));

            for(int j=0; j < minuteDelivery(minForced).size(); j++) {
                timeSlots.add(Util.formatString(hour,minuteDelivery(minForced).get(j)));
            }
        } else if(minForced <= 45 && minuteDelivery(minForced).size() == 3) {
            timeSlots.add(Util.formatString(hour,0));

            for(int k=0; k < 3; k++) {
                timeSlots.add(Util.formatString(hour,minuteDelivery(minForced).get(k)));
            }
        } else if(minForced < 60 && minForced > 45 && minuteDelivery(minForced).size() == 4) {
            timeSlots.add(Util.formatString(hour,0));
            for(int l=0; l < 4; l++)
                timeSlots.add(Util.formatString(hour,minuteDelivery(minForced).get(l)));
        }

        return timeSlots;
    }
    /**
     * This function accepts minutes and supplies us with the quarter hour
     * time slots needed to be filled in.
     * <p>
     *     If it is in the 15 min range, we will be using the first element of the array
     *     Use one, for values between 15-30
     *     Use two, for values between 30-45
     *     Use 3, for values betwen 45-60
     *
     * @param min
     */
    public static List<Integer> minuteDelivery(int min) {
        List<Integer> minuteSlots = new ArrayList<Integer>();
        for(int t=0; t<60; t++) {
            // Up to 15 yields just that minute. Negative values land here too.
            if(min <= 15) {
                minuteSlots.add(min);
                break;
            } else if(min > 30) {
                // this is for values that are greater than 30
                if(min <= 45) {
                    // Always true in this branch, since min is already over 30.
                    if(min > 20 && min <= 45) {
                        minuteSlots.add(15);
                        minuteSlots.add(30);
                        minuteSlots.add(min);
                        break;
                    }
                } else if(min < 60 && min > 45) {
                    // this is for values that are between 45 and 60
                    minuteSlots.add(15);
                    minuteSlots.add(30);
                    minuteSlots.add(45);
                    minuteSlots.add(min);
                    break;
                }
            } else {
                // For example, 25 gives [15, 25], while 16 to 19 gives just [min].
                if(min >= 20 && min <= 30) {
                    minuteSlots.add(15);
                    minuteSlots.add(min);
                } else
                {
                    minuteSlots.add(min);
                }
                break;
            }
        }
        // 60 or more matches no branch, so the loop runs out and the list is empty.
        return minuteSlots;
    }

    /**
     * This function takes the closing and opening times as well as minutes as input
     * so that we can determine if we need to go into where we need one or two time slots to fill.
     * The uparr and lowarr themselves will be helpful to fill when one of the two range values are selected
     *
     * @param uparr,lowarr,minForced
     */
    public static ArrayList<String> getDeliveryTomorrow(List<Integer> uparr, List<Integer> lowarr, int minForced) {
        //we use hourForce for 1st switch both the hour and minForced on 2nd.
        ArrayList<String> timeSlots = new ArrayList<String>();
        // uparr holds opening and closing hours, and lowarr the matching minutes, as two entries
        // for one range or four for two ranges. Index 0 is the first opening.
        int hourForce = uparr.get(0);
        // minForced is a primitive int, so it is never null here and isMinDelivery returns it
        // unchanged. The 30-minute default does not apply.
        int minForce = isMinDelivery(minForced);
        int end = uparr.size();//number of opening / closing hours
        // Hours of the first range, wrapping past midnight. A second range is added when the list
        // has more than two entries.
        int duration = workingHour(uparr.get(0), uparr.get(1));

        if (end != 2)
            duration = duration + workingHour(uparr.get(2), uparr.get(3));

        // First slot is the opening minute plus minimum delivery, with whole hours carried. For
        // example, 9:40 + 30 gives m = 70, which becomes hour 10, minute 10, and then rounds to
        // 10:15.
        int m = lowarr.get(0) + minForce;
        if (m >= 60) {
            int hou = 0;
            hou = (m / 60);
            hourForce = hourForce + hou;
            m = m % 60;
        }
        int f = formatMinutes(m);
        if (f >= 60) {
            int hou = 0;
            hou = (f / 60);
            hourForce = hourForce + hou;
            f = f % 60;
        }

        // requires us to remove the excess values in between the two sets of times.
        for (int i = 0; i <= (duration * 4); i++) {

            if (hourForce == uparr.get(1) && f >= 0) {

                if (hourForce == 24) {
                    hourForce = 0;
                }

                if (hourForce == uparr.get(1) && lowarr.get(1) >= 0) {
                    // At the closing hour, getTime supplies the quarter slots up to the closing
                    // minute.
                    timeSlots.addAll(getTime(hourForce, lowarr.get(1)));
                }

                if (end == 2)
                {
                    return timeSlots;
                }

                //continue with the second opening range.
                int startHour = uparr.get(2);
                f = lowarr.get(2) + minForce;
                hourForce = startHour;

                // Fills the first slots of the second range. It stops at its closing hour or once
                // the hour after its opening is reached.
                for (int h = 0; h <= startHour + 1; h++) {
                    f = formatMinutes(f);
                    if (f >= 60) {
                        int hou = 0;
                        hou = (f / 60);
                        hourForce = hourForce + hou;
                        f = f % 60;
                    }

                    if (hourForce == uparr.get(3)) {
                        break;
                    }

                    timeSlots.add(Util.formatString(hourForce,f));
                    f = f + 15;
                    if (hourForce == startHour + 1) {
                        break;
                    }
                }

            }

            if (end != 2 && hourForce == uparr.get(3)) {
                if (hourForce == 24) {
                    hourForce = 0;
                }

                if (lowarr.get(3) >= 0) {
                    timeSlots.addAll(getTime(hourForce, lowarr.get(3)));
                    break;
                }
            }

            if (f == 0) {
                timeSlots.add(Util.formatString(hourForce, (f)));
            } else
                timeSlots.add(Util.formatString(hourForce,(f)));

            // Advances one quarter and carries into the hour. For example, 45 + 15 gives 0 of the
            // next hour.
            f = f + 15;
            if (f >= 60) {
                hourForce = hourForce + 1;
                f = f - 60;
            }
            if (end != 2) {
                if (hourForce > uparr.get(3))
                    break;
            } else if (hourForce > uparr.get(1))
                break;
        }

        return timeSlots;
    }

    /**
     * Builds today's delivery time slots starting from the current time.
     *
     * @param uparr  array of opening / closing specified hours
     * @param lowarr array of opening / closing specified minutes
     * @param minForced minimum delivery time in minutes.
     * @return array of times with hour colon minutes.
     */
    public static ArrayList<String> getDeliveryToday(List<Integer> uparr, List<Integer> lowarr, int minForced) {
        //we use hourForce for 1st switch both the hour and minForced on 2nd.
        ArrayList<String> timeSlots = new ArrayList<String>();
        Calendar now = Calendar.getInstance();
        int hourForce; // storage for use time changes.
        int h = now.get(Calendar.HOUR_OF_DAY);//storage for actual current hour
        int minForce;
        int minForcechk = now.get(Calendar.MINUTE);
        // Earliest slot minute before rounding. It can exceed 59, for example 30 + 50 = 80, and
        // the hour carry is done further down.
        int m = isMinDelivery(minForced) + minForcechk; // earliest possible delivery minute
        int end = uparr.size();
        hourForce = uparr.get(0);
        minForce = isMinDelivery(minForced);

        // find the hour the slots start from
        for(int j = h; j <= 24; j++) {
            if (hourForce == 24){
                hourForce = 0;
            }

            if (end == 2) {
                if (j >= uparr.get(1) && minForcechk < (lowarr.get(1) + minForce)) {
                    return timeSlots;
                }

                if (j > uparr.get(1))
                    return timeSlots;

                int checker = isMinDelivery(minForced) + minForcechk;
                if (j + 1 == uparr.get(1) && checker >= 60 && lowarr.get(1) == 0) {
                    return timeSlots;
                }

                // Hours outside the single opening range only reset m to the opening minute
                // rounded to a quarter. For example, opening minute 10 gives m = 15.
                if (j < uparr.get(0) || j > uparr.get(1)) {
                    m = formatMinutes(lowarr.get(0)); //lowerArr
                    continue;//just passes up everything, post setting up m value.
                }
            } else {

                // Any list size other than 2 or 4 skips every hour, so hourForce stays at the
                // first opening hour.
                if (end != 4)
                    continue;

                if (h < uparr.get(0)) {
                    hourForce = uparr.get(0);
                    break;
                }

                if (j < uparr.get(0) || j > uparr.get(1)) {
                    if (j < uparr.get(2) || j > uparr.get(3)) {
                        if (j == uparr.get(3) || (j > uparr.get(3) && minForcechk < (lowarr.get(3) + minForce)))
                            return timeSlots;

                        if (j + 1 == uparr.get(3)) {
                            int move = minForce + minForcechk;
                            int n = 0;
                            if (move > 0)
                                for(; n < move; n = n + 15) {}

                            if (n >= 60) {
                                if (hourForce == 24) {
                                    hourForce = 0;
                                }

                                hourForce = hourForce + n / 60;
                                n = n % 60;
                            }
                            m = formatMinutes(n);
                        }
                        continue;
                    }

                    if (h + 1 == uparr.get(2)) {
                        int checker = 60 - minForcechk;
                        if (checker <= minForce || checker >= minForce) {
                            m = lowarr.get(2) + minForce;
                        }
                    } else if (h < uparr.get(2)) {
                        m = lowarr.get(2);
                    }
                }
            }

            hourForce = j;
            break;
        }



        // When the start hour is at or before opening, the first slot counts from the opening
        // minute plus minimum delivery, not from the current time.
        if(lowarr.get(0) >= 0 && hourForce <= uparr.get(0))
        {
            m = lowarr.get(0) + minForce;
        }

        // Steps back one quarter, because the slot loop adds 15 to m (at the end of a pass or
        // before the closing-hour check) before it emits the next slot.
        m = m - 15;

        if (m >= 60){
            hourForce = hourForce + (m / 60);
            m = formatMinutes(m % 60);
        }

        if (m >= 60) {
            hourForce = hourForce + (m / 60);
            m = m % 60;
        }

        int duration;

        if (end == 2) {
            duration = workingHour(uparr.get(0), uparr.get(1));
        } else {
            duration = workingHour(uparr.get(0), uparr.get(1)) + workingHour(uparr.get(2), uparr.get(3));
        }

        // One pass per quarter hour of total opening time, plus one. For example, 9 to 17 gives 8
        // * 4 + 1 = 33 passes.
        for (int t = 0; t <= (duration * 4); t++) {

            boolean added;

            // Midnight with minute 0 is emitted as "0:00" here rather than through
            // Util.formatString. added stays false so m still advances.
            if ((hourForce == 0 && m == 0)) {
                timeSlots.add(String.format(Locale.US,"%d" + ":" + "%s", (hourForce),"00"));
                added = false;
            }
            else if (h <= hourForce && minForcechk < 60 && m <= 120) {
                if(hourForce <= h)
                {
                    int lastHour = hourForce + 1;
                    int move = minForce + minForcechk;

                    // round up to the next quarter hour after the minimum delivery time
                    if (m < move){
                        // Rounds up to the first multiple of 15 that is not below minimum delivery
                        // plus the current minute. For example, 30 + 7 = 37 gives m = 45.
                        for(m = 0; m < move; m = m + 15) {}
                    }

                    if (m >= 60) {
                        if (hourForce == 24){
                            hourForce = 0;
                        }

                        hourForce = hourForce + m / 60;
                        m = m%60;
                    }

                    int count = 0;
                    while (hourForce <= lastHour) {

                        if(m >= 60){

                            hourForce = hourForce + 1;
                            m = m-60;
                        }

                        if(hourForce == uparr.get(1)) {

                            if (hourForce == 24) {
                                hourForce = 0;
                            }

                            // Emits the remaining quarters up to the closing minute. For example,
                            // m = 15 and close minute 45 give :15, :30 and :45.
                            if(m <= lowarr.get(1)) {

                                int checker = 60 - minForcechk;

                                if (minForce > lowarr.get(1) && m==0 && checker < minForce && (h + 1) == hourForce)
                                    return timeSlots;

                                for (int kp = m; kp <= lowarr.get(1); kp = kp + 15) {
                                    timeSlots.add(Util.formatString(hourForce, kp));
                                }

                            }

                            if (end != 4) {
                                return timeSlots;
                            }

                            // Only lists with four entries reach this point. The second opening
                            // range starts from its own opening minute, rounded up.
                            hourForce = uparr.get(2);
                            int low = lowarr.get(2);

                            if (low >= 60) {
                                hourForce = hourForce + 1;
                                low = low - 60;
                            }

                            m = formatMinutes(low);
                        } else if(end == 4) {
                            if(hourForce == uparr.get(3)){

                                if (hourForce == 24){
                                    hourForce = 0;
                                }

                                if (m <= lowarr.get(3)) {

                                    int checker = (60 - minForcechk);

                                    if (minForce > lowarr.get(3) && m==0 && checker < minForce && (h + 1)==hourForce)
                                        return timeSlots;

                                    for(int o = m; o <= lowarr.get(3); o = o + 15) {
                                        timeSlots.add(Util.formatString(hourForce,o));
                                    }
                                }

                                return timeSlots;
                            }

                            // A slot falling in the gap between the two ranges jumps to the second
                            // opening, and the inner run ends.
                            if(hourForce >= uparr.get(1) && hourForce < uparr.get(2)) {
                                hourForce = uparr.get(2);
                                m = formatMinutes(lowarr.get(2));

                                break;
                            }

                        }

                        if (m >= 60) {
                            hourForce = hourForce + 1;
                            m = m - 60;
                        }

                        int x = formatMinutes(m);
                        if (x >= 60) {
                            hourForce = hourForce + 1;
                            x = x - 60;
                        }

                        if (end == 2 && hourForce > uparr.get(1))
                            return timeSlots;

                        if (end == 4 && hourForce > uparr.get(3))
                            return timeSlots;

                        timeSlots.add(Util.formatString(hourForce,x));
                        m = x + 15;

                        // Caps this inner run at five slots per outer pass.
                        if (count >= 4)
                            break;
                        count++;
                    }
                    // Undoes the last +15 of the inner run, because the +15 below adds it back.
                    m = m - 15;
                }
                m = m + 15;
                if (m >= 60){
                    hourForce = hourForce + 1;
                    m = m - 60;
                }


                if (hourForce == uparr.get(1)) {

                    if (hourForce == 24) {
                        hourForce = 0;
                    }

                    if(m <= lowarr.get(1)) {

                        if (minForce > lowarr.get(1) && m==0 && (60 - minForcechk) < minForce && (h + 1)== hourForce)
                            return timeSlots;

                        for (int p = m; p <= lowarr.get(1); p = p + 15) {
                            timeSlots.add(Util.formatString(hourForce,p));
                        }
                    }

                    if (end == 4) {
                        hourForce = uparr.get(2);
                        m = lowarr.get(2);
                        m =  formatMinutes(m);
                    }else {
                        return timeSlots;
                    }
                } else if (end == 4) {
                    if (hourForce == uparr.get(3)) {

                        if (hourForce == 24){
                            hourForce = 0;
                        }

                        if(m <= lowarr.get(3)) {

                            int checker = 60 - minForcechk;

                            if (minForce > lowarr.get(3) && m==0 && checker < minForce && (h + 1)== hourForce)
                                return timeSlots;
                            for (int p = m; p <= lowarr.get(3); p = p + 15){
                                timeSlots.add(Util.formatString(hourForce,p));
                            }
                        }

                        return timeSlots;
                    }

                    if (hourForce >= uparr.get(1) && hourForce < uparr.get(2)) {
                        hourForce = uparr.get(2);
                        m = lowarr.get(2);
                    }
                }

                m = formatMinutes(m);
                if (m >= 60) {
                    hourForce = hourForce + 1;
                    m = m - 60;
                }

                if (end == 2) {
                    if (hourForce > uparr.get(1))
                        return timeSlots;
                }

                else if (end==4 && (hourForce > uparr.get(3))){

                    return timeSlots;
                }

                timeSlots.add(Util.formatString(hourForce,m));
                added = true;
            } else {
                added = false;
            }

            // Passes that emitted nothing through the main branch still advance the clock by one
            // quarter.
            if (!added) {
                m = m + 15;
                if (m >= 60) {
                    hourForce = hourForce + 1;
                    m = m - 60;
                }
            }
        }

        return timeSlots;
    }

    public static String getTodayDate() {

        Calendar c = GregorianCalendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        return df.format(c.getTime()).toString();
    }

    public static String getYesterdayDate() {

        Calendar c = GregorianCalendar.getInstance();

        c.add(Calendar.DATE, -1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(c.getTime()).toString();
    }

    public static String getStartWeekDate() {

        Calendar c = GregorianCalendar.getInstance();
        // Which Sunday is picked follows the default locale's first day of week. Where weeks start
        // on Sunday, it is the one on or before today.
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        return df.format(c.getTime()).toString();
    }

    public static String getEndWeekDate() {
        Calendar c = GregorianCalendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Six days after that Sunday, so the range covers seven days.
        c.add(Calendar.DAY_OF_MONTH, 6);
        return df.format(c.getTime()).toString();
    }

    public static String getStartMonthDate() {
        Calendar c = GregorianCalendar.getInstance();
        c.set(Calendar.DATE, 1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        return df.format(c.getTime()).toString();
    }

    public static String getEndMonthDate() {
        Calendar c = GregorianCalendar.getInstance();
        // Moving to day 1 before adding a month avoids clamping. Day 1 of next month minus one day
        // is the last day of this month, whatever its length.
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DATE, 1);
        c.add(Calendar.DATE, -1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(c.getTime()).toString();
    }

    public static String getStartLastWeekDate() {

        Calendar c = GregorianCalendar.getInstance();
        // Goes back to the locale's week start, then one more week. For example, on a Wednesday
        // with a Sunday start, it goes back 3 + 7 = 10 days.
        c.add(Calendar.DATE, -(c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek()) - 7);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(c.getTime()).toString();
    }

    public static String getEndLastWeekDate() {
        Calendar c = GregorianCalendar.getInstance();
        c.add(Calendar.DATE, -(c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek()) - 7);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        c.add(Calendar.DAY_OF_MONTH, 6);
        return df.format(c.getTime()).toString();
    }

    public static String getStartLastMonthDate() {

        Calendar c = GregorianCalendar.getInstance();
        c.add(Calendar.MONTH, -1);
        // Day 1 is set after the month step, so a 31st that was clamped into a shorter month still
        // lands on the 1st.
        c.set(Calendar.DATE, 1);//set start day of month

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(c.getTime()).toString();
    }

    public static String getEndLastMonthDate() {

        Calendar c = GregorianCalendar.getInstance();
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DATE, 1);//set start day of month

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // getActualMaximum gives that month's real length, for example 28 or 29 in February.
        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));//set end day of month
        return df.format(c.getTime()).toString();
    }

    //round minutes up to the next quarter hour, 0 and values above 60 stay as they are
    public static int formatMinutes(int m) {
        // Rounds up to the next quarter hour. For example, 7 gives 15, 16 gives 30, 45 gives 45
        // and 50 gives 60. Zero, negatives and values above 60 come back unchanged.
        if (m != 0 && m <= 15)
            return 15;
        else if (m != 0 && m <= 30)
            return 30;
        else if (m != 0 && m <= 45)
            return 45;
        else if (m != 0 && m <=60)
            return 60;

        return m;
    }

    public static int workingHour(int time1, int time2){
        // Equal or reversed hours count as wrapping past midnight. For example, (9, 17) gives 8,
        // (18, 2) gives 8, and (9, 9) gives 24.
        boolean latter = time1 >= time2;
        if(latter)
            time2 += 24;

        return time2 - time1;
    }
}
