/*
 * Logging sink with debug, error and warning methods, each taking a tag and text.
 */
package com.altelor.core.dependencies;

public abstract interface ILogger
{
  public abstract void d(String tag, String msg);

  public abstract void e(String tag, String err);

  public abstract void w(String tag, String warning);
}
