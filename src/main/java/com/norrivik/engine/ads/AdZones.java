/*
 * Zone names to pass to AdManager, matching the first word of the ad_manager entries.
 */
package com.norrivik.engine.ads;

public class AdZones {
	public static final String FREE_ZONE = "Free";
	public static final String VIDEO_ZONE = "Video";
	public static final String NORRIVIK_ZONE = "Norrivik";
}
