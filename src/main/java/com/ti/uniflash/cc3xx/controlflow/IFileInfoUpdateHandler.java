package com.ti.uniflash.cc3xx.controlflow;

/**
 * Writes the value of a session property, "file:property" for a file's property; null removes it.
 */
public interface IFileInfoUpdateHandler {
	void process(String prop, String value);
}
