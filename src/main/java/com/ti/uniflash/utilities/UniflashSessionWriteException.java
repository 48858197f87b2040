/*
 * Checked exception marking a session write failure, subtype of UniflashSessionException.
 */
package com.ti.uniflash.utilities;

class UniflashSessionWriteException  extends UniflashSessionException{

}
