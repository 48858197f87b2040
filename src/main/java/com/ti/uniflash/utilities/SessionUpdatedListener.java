package com.ti.uniflash.utilities;

public interface SessionUpdatedListener
{
	// called when the session is overwritten or purged
	public void onSessionUpdated();
}
