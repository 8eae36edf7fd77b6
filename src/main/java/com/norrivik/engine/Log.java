/*
 * Wrapper over android.util.Log that writes only when isDebug is true and both tag and message are
 * non-null; otherwise each call does nothing.
 */
package com.norrivik.engine;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Log {
    /**
     * Computed when the class loads, from the debuggable flag; it stays false if the app instance
     * did not exist yet, which is why EngineApp.onCreate assigns it again.
     */
    public static boolean isDebug = EngineApp.getApp() != null 
            && ((EngineApp.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    
    public static void d(String c, String m) {
        if(isDebug && c != null && m != null)
            android.util.Log.d(c, m);
    }

    public static void e(String c, String m) {
        if(isDebug && c != null && m != null)
            android.util.Log.e(c, m);
    }
    
    public static void e(String c, String m, PackageManager.NameNotFoundException e) {
		if (isDebug && c != null && m != null && e != null)
			android.util.Log.e(c, m, e);
	}

    public static void v(String c, String m) {
        if(isDebug && c != null && m != null)
            android.util.Log.v(c, m);
    }
    
    public static void w(String c, String m) {
        if(isDebug && c != null && m != null)
            android.util.Log.w(c, m);
    }
}
