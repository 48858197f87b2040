package com.ti.uniflash.cc3xx.commands.composite;

/**
 * Rebuilds the main view after an operation changed the session's files.
 */
public interface IGUIRefreshListener {
	void requestRefresh();
}
