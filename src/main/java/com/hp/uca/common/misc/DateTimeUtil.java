package com.hp.uca.common.misc;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *
 * A String is of type :  yyyy/MM/dd HH:mm:ss.SSS Z
 *
 * yyyy 	: year
 * MM	: month
 * dd	: day
 * HH 	: Hours
 * mm 	: Minutes
 * ss	: seconds
 * SSS	: Milliseconds
 * Z	: TimeZone
 *
 *
 */

public class DateTimeUtil
{
	/** The Class logger. */
	private static final Logger logger = LoggerFactory.getLogger(DateTimeUtil.class);

	/**
	 * The epoch instant in GMT, parsed by getZeroed().
	 */
	private static final String RESET_TIME_VALUE_STRING	= "1970/01/01 00:00:00.000 GMT";
	public static final String DISPLAY_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS Z";
    public static final String DISPLAY_DATE_FORMAT_EXT = "E yyyy.MM.dd 'at' hh:mm:ss.SSS a Z";
    public static final String BACKUPFILE_DATE_FORMAT = "_yyyy-MM-dd_HH-mm-ss-SSS_Z";
    /**
     * Same pattern as DISPLAY_DATE_FORMAT, so text from toString(long) can be parsed back.
     */
    public static final String PARSE_DATE_FORMAT 	= "yyyy/MM/dd HH:mm:ss.SSS Z";

    //Printf style conversion string used to build a parsable date string from numeric fields.
    public static final String CALENDAR_STRING_FORMATER = "%04d/%02d/%02d %02d:%02d:%02d.%03d GMT";

	//GMT locale used for parsing
    public static final Locale gmtlocale 	= new Locale("GMT");

    //constants in milliseconds
    public static final long 	SECOND  = 1000L;
    /**
     * Values in milliseconds: MIN = 60000, HOUR = 3600000, DAY = 86400000, WEEK = 604800000.
     */
    public static final long 	MIN 	= SECOND * 60;
    public static final long 	HOUR 	= MIN * 60;
    public static final long	DAY		= HOUR * 24;
    public static final long	WEEK	= DAY * 7;

    /**
     * Returns standard date string from a Calendar
     *
     * @param calendar
     * @return String
     */
    public static String toString(final Calendar calendar)
    {
        return DateTimeUtil.toString(calendar.getTimeInMillis(), DISPLAY_DATE_FORMAT);
    }

    /**
     * Returns date string from a Calendar with special format specified in arguments
     *
     * @param calendar
     * @param format
     * @return String
     */
    public static String toString(final Calendar calendar, final String format)
    {
        return DateTimeUtil.toString(calendar.getTimeInMillis(), format);
    }

    /**
     * Returns date string from time in milliseconds
     *
     * @param timeMs
     * @return String
     */
    public static String toString(final long timeMs)
    {
        return DateTimeUtil.toString(timeMs, DISPLAY_DATE_FORMAT);
    }

    /**
     * Returns date string from time in milliseconds with special format specified in arguments
     *
     * @param timeMs
     * @param format
     * @return String
     */
    public static String toString(final long timeMs, final String format)
    {
        // SimpleDateFormat is not thread-safe, so a new one is built per call instead of shared.
        // It formats in the JVM default time zone and locale.
        SimpleDateFormat displayFormat = new SimpleDateFormat(format);

        // format(Object) accepts a Number and reads it as milliseconds since the epoch.
        return displayFormat.format(Long.valueOf(timeMs));
    }

    /**
     * Uses DISPLAY_DATE_FORMAT. On a ParseException it returns the epoch calendar from getZeroed()
     * instead of throwing.
     */
    public static GregorianCalendar parse(final String dateToParse)
    {
    	GregorianCalendar	cal;

    	try
    	{
    		cal = parse(dateToParse, DISPLAY_DATE_FORMAT);
    	}
        catch (ParseException e)
        {
        	cal = getZeroed();
        }

        return cal;
    }

    /**
     * Parses dateToParse with the given format
     *
     * @param dateToParse
     * @param format
     * @return GregorianCalendar
     */
    public static GregorianCalendar parse(final String dateToParse, final String format)
    throws ParseException
    {
        Date date = null;
        // The calendar keeps the default time zone. Only its instant comes from the parsed text,
        // whose Z field decides the offset.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();

        // gmtlocale is a Locale, not a time zone. It only affects locale-dependent text such as
        // month names.
        SimpleDateFormat parseFormat = new SimpleDateFormat(format, DateTimeUtil.gmtlocale);

        try
        {
            date = parseFormat.parse(dateToParse);
            gregorianCalendar.setTime(date);
        }
        catch (ParseException e)
        {
            // The error is logged and rethrown, so callers of this overload must handle it.
            // parse(String) turns it into the epoch value.
            logger.error("Problem while parsing AODateTime with value ["+dateToParse+"]", e);
            throw e;
        }

        return gregorianCalendar;
    }

    /**
     * Returns a GregorianCalendar from formated int values
     *
     * @param _year
     * @param _month
     * @param _day
     * @param _hour
     * @param _min
     * @param _sec
     * @param _ms
     * @return GregorianCalendar with passed values
     */

    public static GregorianCalendar parse(final BigInteger _year,
                                final BigInteger _month,
                                final BigInteger _day,
                                final BigInteger _hour,
                                final BigInteger _min,
                                final BigInteger _sec,
                                final BigInteger _ms)
    {
        // Year is padded to 4 digits, the other fields to 2 and milliseconds to 3, with the zone
        // fixed to GMT. Month is read as 1 to 12 by MM. The default lenient parsing rolls month 13
        // into the following year. A null field prints "null", so parsing falls back to the epoch.
        String calendarStr = String.format(DateTimeUtil.CALENDAR_STRING_FORMATER, _year, _month, _day, _hour, _min, _sec, _ms);

        return DateTimeUtil.parse(calendarStr);
    }

    /**
     * Specific function to return a reset date (1970 - 01 - 01 00:00:00:000 GMT)
     *
     * @return GregorianCalendar
     */
    public static GregorianCalendar getZeroed()
    {
    	// Returns a new calendar on each call, so callers may change it.
    	return DateTimeUtil.parse(RESET_TIME_VALUE_STRING);
    }

    /**
     * Returns format used to display date <full date> yyyy/MM/dd HH:mm:ss.SSS Z
     *
     * @return String
     */
    public static String getDefaultDisplayFormat()
    {
        return DateTimeUtil.DISPLAY_DATE_FORMAT;
    }

    /**
     * Returns format used to parse date <full date> yyyy/MM/dd HH:mm:ss.SSS Z
     *
     * @return String
     */
    public static String getDefaultParseFormat()
    {
        return DateTimeUtil.PARSE_DATE_FORMAT;
    }

}
