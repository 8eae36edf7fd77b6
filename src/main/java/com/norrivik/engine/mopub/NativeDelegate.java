/*
 * Logs each MoPub event code and forwards it to native code, returning the native result.
 */
package com.norrivik.engine.mopub;

import com.norrivik.engine.Log;

public final class NativeDelegate {
    private static native boolean eventHappened(int code);

    public static boolean OnEventHappened(int code){
        Log.d("engine", "MoPub:OnEventHappened="+code);
        return NativeDelegate.eventHappened(code);
    }
}
