/*
 * Subclass of FieldConversionFailure, so it stays unchecked and any handler for field conversion
 * failures also catches it.
 */
package com.quaranix.his.cer.utility.format.fixed;

import com.quaranix.his.cer.utility.format.field.FieldConversionFailure;

public class FixedWidthFormatFailure extends FieldConversionFailure {

  /** Serial version 'UID'. */
  private static final long serialVersionUID = -1660048227013546537L;

  public FixedWidthFormatFailure(String message) {
    super(message);
  }

  public FixedWidthFormatFailure(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * The message becomes the cause's toString, or null when cause is null.
   */
  public FixedWidthFormatFailure(Throwable cause) {
    super(cause);
  }
}
