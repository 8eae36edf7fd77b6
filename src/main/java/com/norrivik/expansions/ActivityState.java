/*
 * Lifecycle and focus events broadcast to expansions by ExpansionsManager.
 */
package com.norrivik.expansions;

public enum ActivityState {
	CREATE,
	DESTROY,
	START,
	STOP,
	RESUME,
	PAUSE,
	HAS_FOCUS,
	LOST_FOCUS,
	ACTIVITY_STATE_CHANGE
}
