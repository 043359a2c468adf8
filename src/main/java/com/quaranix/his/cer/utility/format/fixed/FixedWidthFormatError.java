/*
 * Extends Error, so it passes through catch blocks for Exception and RuntimeException; it carries
 * a message and an optional cause.
 */
package com.quaranix.his.cer.utility.format.fixed;

public class FixedWidthFormatError extends Error {

  /** Serial version 'UID'. */
  private static final long serialVersionUID = 110902983166555847L;

  public FixedWidthFormatError(String message) {
    super(message);
  }

  public FixedWidthFormatError(String message, Throwable cause) {
    super(message, cause);
  }
}
