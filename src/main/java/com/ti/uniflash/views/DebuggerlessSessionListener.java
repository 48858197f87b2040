/*
 * Empty package-private marker interface, extended by the public IDebuggerlessSessionListener.
 */
package com.ti.uniflash.views;

interface DebuggerlessSessionListener
{

}
