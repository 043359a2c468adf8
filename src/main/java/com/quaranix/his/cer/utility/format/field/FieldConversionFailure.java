/*
 * Unchecked exception that FieldConversion throws when parsing or formatting a field value fails,
 * often wrapping the conversion function's exception as cause.
 */
package com.quaranix.his.cer.utility.format.field;

public class FieldConversionFailure extends RuntimeException {

  /** Serial version 'UID'. */
  private static final long serialVersionUID = -3523528120769865650L;

  public FieldConversionFailure(String message) {
    super(message);
  }

  public FieldConversionFailure(String message, Throwable cause) {
    super(message, cause);
  }

  public FieldConversionFailure(Throwable cause) {
    super(cause);
  }
}
