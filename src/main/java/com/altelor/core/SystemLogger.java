/*
 * Forwards debug, error and warning messages to android.util.Log under the caller's tag;
 * String.valueOf turns a null message into the text "null".
 */
package com.altelor.core;

import com.altelor.core.dependencies.ILogger;

/**
 * The default ILogger: writes to the Android log.
 */
public class SystemLogger implements ILogger
{
  public void d(String tag, String msg) {
    android.util.Log.d(tag, String.valueOf(msg));
  }

  public void e(String tag, String err) {
    android.util.Log.e(tag, String.valueOf(err));
  }

  public void w(String tag, String warning) {
    android.util.Log.w(tag, String.valueOf(warning));
  }
}
