/*
 * Package-private checked exception with no message or state; callers can distinguish it only by
 * type.
 */
package com.ti.uniflash.utilities.sitara.config;

class BadConfigSectionException extends Exception {
	private static final long serialVersionUID = 3233261029968817528L;
}
