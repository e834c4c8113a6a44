package com.framework.core.util;

import android.content.Context;

import com.framework.core.logging.Log;

/**
 * Operates on {@link String}. This class handles {@code null} input
 * gracefully.
 */
public class StringUtils {
  /**
   * Throwing here blocks instantiation, even through reflection.
   */
  private StringUtils() {
    throw new AssertionError();
  }

  /**
   * Checks if a String is empty ("") or null.
   * <p/>
   * <pre>
   * StringUtils.isEmpty(null)      = true
   * StringUtils.isEmpty(&quot;&quot;)        = true
   * StringUtils.isEmpty(&quot; &quot;)       = false
   * StringUtils.isEmpty(&quot;bob&quot;)     = false
   * StringUtils.isEmpty(&quot;  bob  &quot;) = false
   * </pre>
   * 
   * @param str
   *          the String to check, may be null
   * @return <code>true</code> if the String is empty or null
   */
  public static boolean isEmpty(final CharSequence str) {
    return str == null || str.length() == 0;
  }

  /**
   * <p>
   * Checks if a String is not empty ("") and not null.
   * </p>
   * 
   * <pre>
   * StringUtils.isNotEmpty(null)      = false
   * StringUtils.isNotEmpty(&quot;&quot;)        = false
   * StringUtils.isNotEmpty(&quot; &quot;)       = true
   * StringUtils.isNotEmpty(&quot;bob&quot;)     = true
   * StringUtils.isNotEmpty(&quot;  bob  &quot;) = true
   * </pre>
   * 
   * @param str
   *          the String to check, may be null
   * @return <code>true</code> if the String is not empty and not null
   */
  public static boolean isNotEmpty(final CharSequence str) {
    return !isEmpty(str);
  }


  /**
   * Gets internationalized string or default value if something goes wrong
   * 
   * @param context
   * @param resId
   *          - resource ID from strings.xml
   * @param defaultValue
   *          - what to return if there's a problem
   * @param args
   *          - for placeholders in a string
   * @return internationalized string or default value
   */
  public static String getStringOrDefault(Context context, final int resId,
      final String defaultValue, Object... args) {
    // Any exception, such as a null context, a missing resource id or mismatched format arguments,
    // is logged and yields defaultValue.
    try {
      final String string = context.getString(resId, args);
      return string;
    } catch (final Exception e) {
      Log.getInstance().error(StringUtils.class.getSimpleName(),
          "Error get string", e);
      return defaultValue;
    }
  }

}
