package com.tortabex.poonkle.android.sdk.push;

public class Constants {

    public static final String poonkleHost = "http://poonkle.com/";

}
