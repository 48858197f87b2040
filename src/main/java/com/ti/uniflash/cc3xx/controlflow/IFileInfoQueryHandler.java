package com.ti.uniflash.cc3xx.controlflow;

/**
 * Answers the value of a session property, "file:property" for a file's property.
 */
public interface IFileInfoQueryHandler {
	String process(String prop);
}
