package com.telbevio.sdk;

/**
 * How the top menu shows to a signed-in user: LOGINED with the leaderboard, FILTER with the offer
 * filter, PERSONAL with the points alone, NO_POINTS without the points.
 */
public enum MenuType {
    /**
     * Each constant picks which buttons the signed-in top menu shows.
     */
    LOGINED, FILTER, PERSONAL, NO_POINTS
}
