/*
 * Server base URL from system property poonkle.host; endpoint paths are appended.
 */
package com.tortabex.poonkle.android.sdk.push;

public class Constants {

    public static final String poonkleHost = System.getProperty("poonkle.host", "http://poonkle.com/");

}
