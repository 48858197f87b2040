/*
 * Base checked exception for session failures, extended by read and write exceptions.
 */
package com.ti.uniflash.utilities;

class UniflashSessionException extends Exception{

}
