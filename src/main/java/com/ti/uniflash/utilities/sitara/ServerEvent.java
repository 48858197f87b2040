/*
 * Lists the kinds of server and target events, nested inside an otherwise empty class.
 */
package com.ti.uniflash.utilities.sitara;

class ServerEvent {
	enum EventType {
		FirstTimeIPAllocation, FollowUpIPAllocation, IPExpired, FileServed, TargetError, TargetReady, TargetCompleted
	}
}
