/*
 * Checked exception for ASF header and frame failures, built from a message, a cause, or both.
 */
package com.allemex.core.media.format.asf;

public class ASFBitstreamException extends Exception {
  private static final long serialVersionUID = 1L;

  public ASFBitstreamException(String msg, Throwable ex) {
    super(msg, ex);
  }

  public ASFBitstreamException(String msg) {
    super(msg);
  }

  public ASFBitstreamException(Throwable ex) {
    super(ex);
  }
}
