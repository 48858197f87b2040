/*
 * Package-private checked exception with no message or state; callers can distinguish it only by
 * type.
 */
package com.ti.uniflash.utilities.sitara.config;

class BadConfigEntryException extends Exception {
	private static final long serialVersionUID = 2842787380510764088L;
}
