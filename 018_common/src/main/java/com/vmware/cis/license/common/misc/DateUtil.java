package com.vmware.cis.license.common.misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utilities for dealing with {@link Date} objects.
 */
public class DateUtil {
   public static final long MS_IN_SECOND = 1000L;
   public static final long MS_IN_MINUTE = 60L * 1000L;
   public static final long MS_IN_HOUR = 3600L * 1000L;
   public static final long MS_IN_DAY = 24 * 3600L * 1000L;
   public static final long MINS_IN_HOUR = 60L;
   public static final String LIC_DB_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

   // The SimpleDateFormat class is not thread-safe
   // and this is why it needs to be accessed in a block synchronized on _lock
   private static final SimpleDateFormat ISO_ZULU_FORMAT =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
   private static final SimpleDateFormat ISO_FRACT_SEC_ZULU_FORMAT =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
   private static final SimpleDateFormat ISO_TZ_FORMAT =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
   private static final SimpleDateFormat ISO_FRACT_SEC_TZ_FORMAT =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");
   private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");

   static {
      // All four formatters use UTC, so the literal Z in the Zulu patterns means UTC. For the
      // offset patterns, the parsed offset overrides this zone.
      ISO_ZULU_FORMAT.setTimeZone(UTC_TIME_ZONE);
      ISO_FRACT_SEC_ZULU_FORMAT.setTimeZone(UTC_TIME_ZONE);
      ISO_TZ_FORMAT.setTimeZone(UTC_TIME_ZONE);
      ISO_FRACT_SEC_TZ_FORMAT.setTimeZone(UTC_TIME_ZONE);
   }

   private static final Object _lock = new Object();

   /**
    * Mutable holder with public fields; toString reports an empty period when either bound is
    * null.
    */
   public static class Period {
      public Date start;
      public Date end;
      
      @Override
      public String toString() {
         String str = "Empty period";
         if(start != null && end != null) {
            str = "Start: " + start.toString() + ", End: " + end.toString();
         }
         return str;
      }
   }
   
   /**
    * Splits start..end into chunks whose bounds are both inclusive, so each chunk starts 1 ms
    * after the previous one ends. With start 0, end 25 and interval 10 the chunks are [0,10],
    * [11,21] and [22,25]. With start 0, end 10 and interval 10 the single chunk [0,10] comes from
    * the tail step. When start is not before end the list is empty.
    */
   public static List<Period> chunkPeriod(Date start, Date end, long intervalMs) {
      List<Period> periods = new ArrayList<Period>();
      // Define first chunk
      Date periodStart = start;
      Date periodEnd = new Date(periodStart.getTime() + intervalMs);
      while(periodEnd.before(end)) {
         Period period = new Period();
         period.start = periodStart;
         period.end = periodEnd;
         periods.add(period);
         // Define next interval
         periodStart = new Date(periodEnd.getTime() + 1);
         periodEnd = new Date(periodStart.getTime() + intervalMs);
      }  
      // Add last interval to end of the period
      if(periodStart.before(end)) {
         periodEnd = end;
         Period period = new Period();
         period.start = periodStart;
         period.end = periodEnd;
         periods.add(period);
      }
      return periods; 
   }

   /**
    * Creates a default calendar in GMT.
    * @return default calendar
    */
   public static Calendar createGMTCalendar() {
      return createCalendar(TimeZone.getTimeZone("GMT"));
   }

   /**
    * Creates a default calendar in the supplied timezone.
    * @param timeZone is the timeZone for which to create the calendar
    * @return default calendar with supplied timezone
    */
   public static Calendar createCalendar(TimeZone timeZone) {
      // Locale.US fixes the week rules, for example Sunday as the first day, whatever the JVM
      // default locale is.
      return new GregorianCalendar(timeZone, Locale.US);
   }   
   
   /**
    * Creates an empty Gregorian UTC calendar.
    *
    * @return a calendar with timezone set to UTC
    */
   public static Calendar createUTCCalendar() {
      return new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
   }
      
   /**
    * Creates and initializes a Gregorian UTC calendar. The initial time is set to the provided date.
    *
    * @param date The date to set to the newly created calendar.
    * @return a calendar with timezone set to UTC and initial date set.
    */
   public static Calendar createUTCCalendar(Date date) {
      Calendar calendar = createUTCCalendar();
      calendar.setTime(date);

      return calendar;
   }

   /**
    * Creates a UTC calendar set to a timestamp in milliseconds since the epoch.
    */
   public static Calendar getUtcCalendarFromTimestamp(long timestamp) {
      Calendar calendar = createUTCCalendar();
      calendar.setTimeInMillis(timestamp);
      return calendar;
   }

   /**
    * Milliseconds from a timestamp (ms since the epoch) until now.
    */
   public static long getTimeElapsedSince(long timestamp) {
      return System.currentTimeMillis() - timestamp;
   }

   /**
    * Converts a timestamp in ISO 8601-format to a <code>Date</code>.
    *
    * @param dateStr
    *        Timestamp in ISO 8601-format. Both timestamps with "Z",
    *        and with defined zone are supported.
    * @return  Corresponding <code>Date</code> object. Date time fields
    *          <code>YEAR, MONTH, DAY, HOUR, MINUTE, SECOND</code> are
    *          filled.
    * @throws  ParseException
    *          If the <code>dateStr</code> does not follow
    *          format <code>yyyy-MM-dd'T'HH:mm:ss'Z'</code> or
    *          format <code>yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ</code>.
    * @see  #formatISODate(Date) formatISODate
    */
   public static Date parseISODate(String dateStr) throws ParseException {
      Calendar calendar = parseISODateAsCalendar(dateStr);

      return calendar.getTime();
   }

   /**
    * Converts a timestamp in ISO 8601-format to a <code>Calendar</code>
    * in the zone of the timestamp.
    *
    * @param dateStr
    *        Timestamp in ISO 8601-format. Both timestamps with "Z",
    *        and with defined zone are supported.
    * @return  Corresponding <code>Calendar</code> object. Date time fields
    *          <code>YEAR, MONTH, DAY, HOUR, MINUTE, SECOND</code> are
    *          filled.
    * @throws  ParseException
    *          If the <code>dateStr</code> does not follow
    *          format <code>yyyy-MM-dd'T'HH:mm:ss'Z'</code> or
    *          format <code>yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ</code>.
    * @see  #formatISODate(Date) formatISODate
    */
   public static Calendar parseISODateAsCalendar(String dateStr) throws ParseException {
      if (dateStr != null) {
         dateStr = dateStr.trim();
      }

      if (Util.isNullOrEmpty(dateStr)) {
         throw new ParseException("Given date string is empty", 0);
      }

      Date date = null;
      int zoneOffset = 0;

      // The same lock guards formatISODate, which changes ISO_TZ_FORMAT's time zone. All shared
      // formatters must be used only inside it.
      synchronized (_lock) {
         // Timestamps ending in 'Z' are in UTC, the others carry an explicit
         // zone offset; each kind is tried without and then with fractional seconds.
         if (dateStr.endsWith("Z")) {
            try {
               // The pattern without fractions is tried first. Input such as ":05.123456Z" fails
               // it at the '.' and falls through to the fractional pattern.
               date = ISO_ZULU_FORMAT.parse(dateStr);
            } catch (ParseException e) {
               date = ISO_FRACT_SEC_ZULU_FORMAT.parse(truncateFraction(dateStr));
            }
         } else {
            // Turns a "+HH:mm" offset into "+HHmm", the form the Z pattern letter accepts.
            dateStr = fixTimeZoneFormat(dateStr);

            try {
               date = ISO_TZ_FORMAT.parse(dateStr);
               // A Date carries no offset, so the parsed offset is read from the formatter's
               // calendar. This must happen inside the lock, before any other parse overwrites it.
               zoneOffset = (ISO_TZ_FORMAT.getCalendar()).get(Calendar.ZONE_OFFSET);
            } catch (ParseException e) {
               date = ISO_FRACT_SEC_TZ_FORMAT.parse(truncateFraction(dateStr));
               zoneOffset = (ISO_FRACT_SEC_TZ_FORMAT.getCalendar()).get(Calendar.ZONE_OFFSET);
            }
         }
      }

      // Timestamps ending in Z keep offset 0 and get the zone "GMT+00:00".
      TimeZone timeZone = convertZoneOffsetToTimeZone(zoneOffset);
      Calendar calendar = Calendar.getInstance(timeZone);
      calendar.setTime(date);

      return calendar;
   }

   /**
    * Keeps at most three fractional-second digits, since the S pattern letter reads milliseconds.
    */
   private static String truncateFraction(String dateStr) {
      int dot = dateStr.lastIndexOf('.');
      if (dot < 0) {
         return dateStr;
      }
      int end = dot + 1;
      while (end < dateStr.length() && Character.isDigit(dateStr.charAt(end))) {
         end++;
      }
      if (end - dot - 1 <= 3) {
         return dateStr;
      }
      return dateStr.substring(0, dot + 4) + dateStr.substring(end);
   }

   /**
    * Converts a zone offset to <code>TimeZone</code>.
    *
    * @param zoneOffset
    *        Timezone offset in milliseconds.
    * @return  Corresponding <code>TimeZone</code> object
    *          @throws : ParseException - if the zoneOffset is more then 23:59 hours.
    */
   public static TimeZone convertZoneOffsetToTimeZone(int zoneOffset) throws ParseException {
      String sign = "+";

      if (zoneOffset < 0) {
         sign = "-";
         zoneOffset = Math.abs(zoneOffset);
      }

      // Example: -19800000 ms gives sign "-", 330 minutes and "GMT-05:30". Seconds below a whole
      // minute are dropped, and 24 hours or more is rejected.
      long totalMinutes = zoneOffset / DateUtil.MS_IN_MINUTE;
      int minutes = (int)(totalMinutes % DateUtil.MINS_IN_HOUR);
      int hours = (int)(totalMinutes / DateUtil.MINS_IN_HOUR);

      // zone offset cannot be larger than 23:59
      if (hours >= 24) {
         throw new ParseException("Zone offset cannot be more then 23:59 hours", 0);
      }

      // Create a timezone with the timezone format:  [sign]hh:mm , [hours], [minutes]
      String gmtId = String.format("GMT%s%02d:%02d", sign, hours, minutes);
      TimeZone timeZone = TimeZone.getTimeZone(gmtId);

      return timeZone;
   }

   /**
    * The last ':' is removed only when the last '+' or '-' comes after 'T' and before that colon.
    * "T10:00:00-05:00" becomes "T10:00:00-0500", while "T10:00:00+0500" is returned unchanged.
    */
   public static String fixTimeZoneFormat(String dateStr)
         throws ParseException {
      // remove the colon from the zone part if yyyy-MM-dd'T'HH:mm:ss+HH:mm format was used
      StringBuffer b = new StringBuffer(dateStr);
      int tPos = b.lastIndexOf("T");
      int tzColonPos = b.lastIndexOf(":");
      int signPlusPos = b.lastIndexOf("+");
      int signMinusPos = b.lastIndexOf("-");
      if ((tPos > 0 && tPos < signPlusPos && signPlusPos < tzColonPos) ||
         (tPos > 0 && tPos < signMinusPos && signMinusPos < tzColonPos)) {
         try {
            dateStr = b.replace(tzColonPos, tzColonPos + 1, "").toString();
         } catch (StringIndexOutOfBoundsException e) {
            throw new ParseException(String.format("Cannot parse %s", dateStr), 0);
         }
      }
      return dateStr;
   }

   /**
    * Returns a <code>Calendar</code> with GMT timezone
    *         with all time fields set based on a specified ISO date.
    * @param   dateStr Timestamp in ISO 8601-format.
    *                  Both timestamps with "Z"
    *                  and with defined zone are supported.
    * @return  Calendar with GMT timezone and
    *          all date time fields set in the calendar based
    *          on <code>dateStr</code> specification.
    * @throws  ParseException
    *          If the <code>dateStr</code> does not follow
    *          format <code>yyyy-MM-dd'T'HH:mm:ss'Z'</code> or
    *          format <code>yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ</code>.
    * @see  #formatISODate(Date) formatISODate
    */
   public static Calendar parseISODateAsGMTCalendar(String dateStr)
   throws ParseException {
      // The parsed offset is discarded; the instant is kept, but the calendar fields are read in
      // GMT.
      Date date = parseISODate(dateStr);
      Calendar calendar = createGMTCalendar();
      calendar.setTime(date);
      return calendar;
   }

   /**
    * Converts a <code>Date</code> to an
    * ISO 8601-formatted string in <code>UTC</code>.
    *
    * @param   date Date which is formatted into a string in UTC.
    * @return  <code>String</code> representation of <code>Date</code>
    *          in UTC timezone in the format yyyy-MM-dd'T'HH:mm:ss[+HH:MM]
    * @see     #parseISODate(String) parseISODate
    */
   public static String formatISODate(Date date) {
      return formatISODate(date, UTC_TIME_ZONE);
   }

   /**
    * Converts a <code>Date</code> to an
    * ISO 8601-formatted string in timezone specified by the <code>Calendar</code>.
    *
    * @param   calendar Calendar with date and time zone to be formatted as string.
    * @return  <code>String</code> representation of <code>Date</code>
    *          in timezone specified by calendar in the format yyyy-MM-dd'T'HH:mm:ss[+HH:MM]
    * @see     #parseISODate(String) parseISODate
    */
   public static String formatISODate(Calendar calendar) {
      return formatISODate(calendar.getTime(), calendar.getTimeZone());
   }


   /**
    * Converts a <code>Date</code> to an
    * ISO 8601-formatted string in <code>timeZone</code> specified.
    *
    * @param   date Date which is formatted into a string.
    * @param timeZone In which the date is to be formatted.
    * @return  <code>String</code> representation of <code>Date</code>
    *          in timeZone timezone in the format yyyy-MM-dd'T'HH:mm:ss[+HH:MM]
    * @see     #parseISODate(String) parseISODate
    */
   public static String formatISODate(Date date, TimeZone timeZone) {
      String s;
      synchronized (_lock) {
         // Changing the shared formatter's zone, without restoring it, is why this must hold
         // _lock.
         ISO_TZ_FORMAT.setTimeZone(timeZone);
         String dateStr = ISO_TZ_FORMAT.format(date);
         // Inserts a colon before the last two offset digits, so "+0530" becomes "+05:30". UTC
         // gives "+00:00", never "Z".
         dateStr = dateStr.substring(0, dateStr.length() - 2) + ":" + dateStr.substring(dateStr.length() - 2);
         s = dateStr;
      }
      return s;
   }


   /**
    * Sets the hour, minute, second, and millisecond to minimum.
    * @param date The date to modify
    * @return The modified date
    */
   public static Date getDayStart(Date date, Calendar cal){
      // Mutates the caller's calendar, and that calendar's zone decides where the day starts.
      cal.setTime(date);
      cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
      cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
      cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
      cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));

      return new Date(cal.getTimeInMillis());
   }

   /**
    * Sets the hour, minute, second, and millisecond to maximum.
    * @param date The date to modify
    * @return The modified date
    */
   public static Date getDayEnd(Date date, Calendar cal){
      // Mutates the caller's calendar; the result is the last millisecond of the day in its zone.
      cal.setTime(date);
      cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
      cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
      cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
      cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));

      return new Date(cal.getTimeInMillis());
   }

   /**
    * Sets the second, and millisecond to minimum and provides minutes-only precision.
    * @param date The date to modify
    * @return The modified date
    */
   public static Date getDateWithMinutePrecision(Date date, Calendar cal) {
      cal.setTime(date);
      cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
      cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));

      return new Date(cal.getTimeInMillis());
   }


   /**
    * Determines if a date is in the future compared to the current time.
    * @param date The date to check
    * @return True if date is in the future; false otherwise
    */
   public static boolean isDateInTheFuture(Date date) {
      // The calendar's zone does not affect the instant, so this is a strict comparison with the
      // current time.
      return createGMTCalendar().getTime().before(date);
   }
}
