package com.norrivik.toydefense4;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
