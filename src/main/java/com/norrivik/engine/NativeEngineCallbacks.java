package com.norrivik.engine;

public class NativeEngineCallbacks {
	private static final String TAG = "NativeEngineCallbacks";

    private static NativeEngineCallbacks mThis = null;
    
    /**
     * Creates the single instance once and tells the native side the package name; repeat calls
     * only log.
     */
    static void create() {
        if(mThis != null) {
        	android.util.Log.d(TAG, "allready created");
        } else {
            mThis = new NativeEngineCallbacks();
            // Needs EngineApp already created, otherwise getApp() is null and this throws.
            String packageName = EngineApp.getApp().getPackageName();
            onCreate(packageName);
        }
    }
    
    /**
     * Clears the instance before the native onDestroy, so a repeat call only logs and does not
     * destroy twice.
     */
    static void destroy() {
        if(mThis == null) {
        	android.util.Log.d(TAG, "allready destroyed");
        } else {
            mThis = null;
            onDestroy();
        }
    }
    
    static String getGameBackupName() {
        return getBackupName();
    }
    
    public static String getGamePromocode() {
        return getPromocode();
    }
    
    static void promocodeChecked(int res) {
    	onPromocodeChecked(res);
    }
    
    static void returnInGameFromNotification() {
    	// Throwable is caught so that a native library without this symbol, which raises
    	// UnsatisfiedLinkError, does not crash the app.
    	try {
    		onReturnInGameFromNotification();
    	}
    	catch (Throwable e) {
    		android.util.Log.d(TAG, "onReturnInGameFromNotification() not call!");
    	}    	
    }
    
    static void returnInGameFromNotification(String notification) {
    	try {
    		// Same guard as above, for the variant that passes the notification id to native code.
    		onReturnInGameFromComplexNotification(notification);
    	}
    	catch (Throwable e) {
    		android.util.Log.d(TAG, "onReturnInGameFromComplexNotification(id) not call!");
    	}    	
    }
    
    /**
     * Native method to get game backup name
     * @return
     */
    private static native String getBackupName();
    
    /**
     * Native method to get game promocode
     * @return
     */
    private static native String getPromocode();
    
    /**
     *  Native method to set promocode checked status
     * @param res
     */
    private static native void onPromocodeChecked(int res);
    
    /**
     * Called on engine create
     */
    private static native void onCreate(String packageName);

    /**
     * Called on engine destroy, on application termination
     */
    private static native void onDestroy();
    
    /**
     * Called when activity got activated from notification message
     */
    private static native void onReturnInGameFromNotification();
    
    /**
     * Called when activity got activated from notification message, as complex version, with id
     */
    private static native void onReturnInGameFromComplexNotification(String id);

}
