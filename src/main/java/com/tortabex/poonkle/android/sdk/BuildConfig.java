package com.tortabex.poonkle.android.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
