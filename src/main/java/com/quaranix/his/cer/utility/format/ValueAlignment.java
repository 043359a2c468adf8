package com.quaranix.his.cer.utility.format;

/**
 * Indicates how a value may be aligned within a specific length.
 */
public enum ValueAlignment {
	/**
	 * LEFT: padding and trimming go to the right end.
	 */
	LEFT,
	/**
	 * RIGHT: padding and trimming go to the left end.
	 */
	RIGHT
}
