/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ti.uniflash.utilities.sitara;

class ServerMessageParser {

}
