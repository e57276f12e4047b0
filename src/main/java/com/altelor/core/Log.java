/*
 * Static logging facade that forwards debug, error and warning calls to the public, replaceable
 * ILogger held in instance, a SystemLogger by default; each call reads the field anew, so a swap
 * takes effect at once.
 */
package com.altelor.core;

import com.altelor.core.dependencies.ILogger;

public class Log
{
  public static ILogger instance = new SystemLogger();

  public static void d(String tag, String msg) {
    instance.d(tag, msg);
  }

  public static void e(String tag, String err) {
    instance.e(tag, err);
  }

  public static void w(String tag, String warning) {
    instance.w(tag, warning);
  }
}
