/*
 * Empty package-private marker interface, public only through ICCXMLListener, which extends it.
 */
package com.ti.uniflash.views;

interface ConfiguredSessionListener
{
	
}
