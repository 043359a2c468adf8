package com.quaranix.his.cer.foundation.exception;

/**
 * Checked exception of the foundation layer, thrown when a processing step cannot complete.
 */
public class FoundationException extends Exception {

	/**
	 * Declared so Java does not derive the serialization id from the class shape, which changes
	 * with every edit.
	 */
	private static final long serialVersionUID = 1L;
}
