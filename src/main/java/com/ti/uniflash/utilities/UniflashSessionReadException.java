/*
 * Checked exception for a failed session read; SharedSession then uses fresh data.
 */
package com.ti.uniflash.utilities;

class UniflashSessionReadException extends UniflashSessionException{

}
