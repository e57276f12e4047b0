package com.altelor.core.dependencies;

/**
 * Logging sink behind Log. Each method takes a tag followed by a message.
 */
public abstract interface ILogger
{
  public abstract void d(String paramString1, String paramString2);

  public abstract void e(String paramString1, String paramString2);

  public abstract void w(String paramString1, String paramString2);
}
