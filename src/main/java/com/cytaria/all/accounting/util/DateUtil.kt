package com.cytaria.all.accounting.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtil {

    /** The date moved by the given number of days (negative goes back). */
    @JvmStatic
    fun appendTime(date: Date, days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Adding days rolls over months and years. For example, adding 1 to a month's last day
        // gives the next month's first.
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return calendar.time
    }

    /** Whole days from start to end, both "yyyy-MM-dd". */
    @JvmStatic
    fun getIntervalDays(start: String, end: String): Long {
        val from = strToDate(start, "yyyy-MM-dd")
        val to = strToDate(end, "yyyy-MM-dd")
        // The extra hour covers a 23-hour day at a daylight-saving change, since toDays rounds
        // down. The result is negative when end is before start.
        return TimeUnit.MILLISECONDS.toDays(to.time - from.time + TimeUnit.HOURS.toMillis(1))
    }

    /**
     * Throws when the text does not fit the pattern.
     */
    @JvmStatic
    fun strToDate(text: String, pattern: String): Date = SimpleDateFormat(pattern, Locale.getDefault()).parse(text)!!

    @JvmStatic
    fun toLocaleString(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
