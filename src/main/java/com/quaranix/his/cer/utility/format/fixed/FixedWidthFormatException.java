/*
 * Checked exception for fixed width formatting problems; unlike the Failure and Error types,
 * callers must declare or catch it.
 */
package com.quaranix.his.cer.utility.format.fixed;

public class FixedWidthFormatException extends Exception {

  /** Serial version 'UID'. */
  private static final long serialVersionUID = -7707816267976312400L;

  public FixedWidthFormatException(String message) {
    super(message);
  }

  public FixedWidthFormatException(String message, Throwable cause) {
    super(message, cause);
  }
}
