/*
 * Pairs a string with a Calendar taken when the object is built; toString renders that time in its
 * own date format, followed by a space and the string.
 */
package com.hp.uca.common.misc;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeStampedString {

    private Calendar calendar = null;
    private String string = null;
    private static final String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

    public TimeStampedString(String string)
    {
        this.calendar = GregorianCalendar.getInstance();
        this.string = string;
    }

    @Override
    public String toString()
    {
        return DateTimeUtil.toString(this.calendar, DISPLAY_DATE_FORMAT)+ " "+this.string;
    }

    /**
     * Stamps with the current time instead of a stored one, and separates with " | " rather than a
     * single space.
     */
    public static String toString(String string)
    {
        return DateTimeUtil.toString(GregorianCalendar.getInstance(), DISPLAY_DATE_FORMAT)+ " | "+string;
    }

    public Calendar getCalendar()
    {
        return calendar;
    }
    public void setCalendar(Calendar calendar)
    {
        this.calendar = calendar;
    }

    public String getString() {
        return string;
    }
    public void setString(String string) {
        this.string = string;
    }
}
