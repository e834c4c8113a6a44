/*
 * Formats epoch-millisecond times as strings, creating a new SimpleDateFormat on every call
 * because instances hold mutable state.
 */
package com.framework.core.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

  /**
   * Always renders in GMT with the zone name appended; for example, 0 becomes
   * 1970-01-01T00:00:00GMT.
   */
  public static String formatIsoTime(long time) {

    Date date = new Date(time);

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz");

    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    String isoDateString = dateFormat.format(date);
    return isoDateString;
  }

  /**
   * Uses the device's default time zone and locale and shows no zone, so the same time can print
   * differently on different devices.
   */
  @SuppressLint("SimpleDateFormat")
  public static String formatDateTime(long time) {

    Date date = new Date(time);

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    return dateFormat.format(date);

  }

}
