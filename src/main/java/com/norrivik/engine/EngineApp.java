/*
 * Application subclass that stores itself in a static field when created, so static helpers across
 * the engine can reach the context through getApp. onCreate sets the debug flag in Log, picks the
 * UI language, loads the native libraries named in a string-array resource, obtains the database
 * helper, and then sets up Parse crash reporting and the push subscription. The static helpers
 * pass file storage through to DatabaseHelper, ask the package manager about sibling apps and this
 * app's metadata, read config values from resources, and compute a stable device ID cached in
 * memory and in shared preferences. Many helpers return an empty string, false or null when no
 * instance has been stored yet.
 */
package com.norrivik.engine;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.TypedValue;

import com.parse.Parse;
import com.parse.ParseCrashReporting;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

public class EngineApp extends Application {
    /**
     * File name and key of the shared-preferences store where getDeviceId_2 saves the computed ID,
     * so the same ID is returned after a restart.
     */
    protected static final String PREFS_DEVICE_ID_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Assigned only in onCreate; until then it is null, which is why most static helpers check
     * getApp() for null first.
     */
    private static EngineApp instance = null;
    /**
     * In-memory cache of the device ID; once set, getDeviceId_2 returns it without reading
     * preferences.
     */
    private static String mUuid;

    /**
     * Package names searched by checkInstalledToyDefense1; any single one being installed is
     * enough.
     */
    private static String[] mTD1PackageNames = new String[] { "com.norrivik.toydefense", "com.norrivik.amazon.toydefense",
            "com.norrivik.amazon.toydefensefree" };
    public static String msGoogleFullVersion = "com.norrivik.toydefense2";
    private static String msGoogleFreeVersion = "com.norrivik.toydefense2free";
    private static String msAmazonFullVersion = "com.norrivik.amazon.toydefense2";
    private static String msAmazonFreeVersion = "com.norrivik.amazon.toydefense2free";
    public static String msGoogleXmasFullVersion = "com.norrivik.ToyDefense2xmas";
    /**
     * The list includes the xmas package, so checkInstalledToyDefense2 also returns true when only
     * that one is installed.
     */
    private static String[] mTD2PackageNames = new String[] { msGoogleFullVersion, msGoogleFreeVersion,
	    msAmazonFullVersion, msAmazonFreeVersion, msGoogleXmasFullVersion};

    /**
     * Walks the list from the last entry down and stops at the first package the package manager
     * knows; getPackageInfo throws NameNotFoundException for an absent package, which is caught
     * and counted as not installed.
     */
    public static boolean checkInstalledToyDefense1() {
    boolean bInstalled = false;
    final EngineApp app = EngineApp.getApp();
    if (app != null) {
        final PackageManager mPm = app.getPackageManager();
        for (int i = mTD1PackageNames.length - 1; i >= 0 && !bInstalled; --i) {
            try {
                mPm.getPackageInfo(mTD1PackageNames[i], 0);
                bInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
    return bInstalled;
   }
    
    /**
     * Same search as checkInstalledToyDefense1 over mTD2PackageNames; returns false when no app
     * instance exists.
     */
    public static boolean checkInstalledToyDefense2() {
    boolean bInstalled = false;
    final EngineApp app = EngineApp.getApp();
    if (app != null) {
        final PackageManager mPm = app.getPackageManager();
        for (int i = mTD2PackageNames.length - 1; i >= 0 && !bInstalled; --i) {
            try {
                mPm.getPackageInfo(mTD2PackageNames[i], 0);
                bInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
    return bInstalled;
    }

    /**
     * Checks only the single xmas package name, with the same rule that a lookup exception means
     * not installed.
     */
    public static boolean checkInstalledToyDefense2Xmas() {
        boolean bInstalled = false;
        final EngineApp app = EngineApp.getApp();
        if (app != null) {
            final PackageManager mPm = app.getPackageManager();
            try {
                mPm.getPackageInfo(msGoogleXmasFullVersion, 0);
                bInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return bInstalled;
    }    
    
    /**
     * Copy the string to the clipboard
     * 
     * @param sText
     */
    public static void copyTextToClipboard(final String sText) {
	try {
	    // The copy is posted to the UI thread of the current EngineActivity, so this returns
	    // before the clipboard changes; with no activity instance the text is dropped without
	    // notice.
	    EngineActivity engineActivity = EngineActivity.getInstance();
	    if (engineActivity != null) {
		engineActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			ClipboardManager clipboard = (ClipboardManager) EngineApp
				.getApp().getSystemService(
					Context.CLIPBOARD_SERVICE);
			clipboard.setText(sText);
		    }
		});
	    }
	} catch (Exception e) {
	    // Only failures while posting are caught here; an exception inside run happens later on
	    // the UI thread and does not reach this block.
	    Error.processException("copyTextToClipboard", e);
	}
    }

    /**
     * Pass-through to the DatabaseHelper obtained with the application context, as are the other
     * file helpers below.
     */
    public static void fileDelete(String fn) {
        DatabaseHelper.getHelper(getApp()).fileDelete(fn);
    }

    public static void fileSave(String fn, byte data[]) {
        DatabaseHelper.getHelper(getApp()).saveFile(fn, data);
    }

    /**
     * Returns path to the apk file of the current app
     * @return
     */
    public static String getApkFilePath() {
        // Scans every installed application for the one whose package name equals this app's and
        // returns its sourceDir; the result stays null if none matches or any step throws,
        // including when no instance exists yet.
        String apkFn = null;
        try {
            final EngineApp me = EngineApp.getApp();
            final PackageManager pm = me.getPackageManager();
            String packageName = me.getPackageName();
            java.util.List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            for(ApplicationInfo app : packages){
                if(app.packageName.equals(packageName)) {
                    apkFn = app.sourceDir;
                    break;
                }
            }
        } catch (Exception e) {
            Error.processException(e);
        }
        return apkFn;
    }

    /**
     * Method to return app instance, which is visible everywhere
     * 
     * @return
     */
    public static EngineApp getApp() {
	return EngineApp.instance;
    }

    /**
     * Returns package name of current apk
     * @return
     */
    public static String getAppId() {
        final EngineApp me = EngineApp.getApp();
        // Empty string instead of null lets callers use the result before onCreate without a null
        // check.
        return (me == null)? "" : me.getPackageName();
    }

    /**
     * Returns application label of current apk
     * @return
     */
    public static CharSequence getAppName() {
        // Label comes from this package's ApplicationInfo; if the package manager cannot find the
        // package, the empty string is returned.
        final EngineApp me = EngineApp.getApp();
        final PackageManager pm = me.getPackageManager();
        String packageName = me.getPackageName();
        CharSequence name = "";
        try {
            ApplicationInfo ai = pm.getApplicationInfo( packageName, 0);
            name = pm.getApplicationLabel(ai);
        } catch (final PackageManager.NameNotFoundException ignored) {}
        return name;
    }
    /**
     * Returns the version of the app
     * 
     * @return
     */
    public static String getAppVersion() {
	// Reads versionName from the package info; a missing instance or an unknown package both yield
	// the empty string.
	if (EngineApp.instance == null) {
	    return "";
	}

	String appVersion;
	try {
	    final PackageManager packageManager = EngineApp.instance
		    .getPackageManager();
	    final String packageName = EngineApp.instance.getPackageName();
	    final PackageInfo packageInfo = packageManager.getPackageInfo(
		    packageName, 0);
	    appVersion = packageInfo.versionName;
	} catch (final PackageManager.NameNotFoundException e) {
	    appVersion = "";
        Log.e("engine", "Package name not found", e);
	}

	return appVersion;
    }

    /**
     * Get asset manager
     * @return
     */
    public static AssetManager getAssetManager(){
        // Returns null when no instance exists or getAssets throws, after reporting the exception.
        try {
            if(EngineApp.getApp() != null) {
                return EngineApp.getApp().getAssets();
            }
        } catch (Exception e) {
            Error.processException(e);
        }
        return null;
    }
    
    /**
     * Read a simple entry from the config file
     * 
     * @param sKey
     * @return
     */
    @SuppressLint("DefaultLocale")
	public static String getConfigString(final String sKey) {
        // Keys are matched ignoring case. RateMeUrl is built from the package name instead of a
        // resource: a package name containing "amazon" in any case gets the web store link form,
        // any other gets a market details link.
        String value = "";
        try {
            final EngineApp me = EngineApp.getApp();
            if(me == null) {
                return "";
            }
            if (sKey.equalsIgnoreCase("RateMeUrl")) {
                String packageName = me.getPackageName();
                if (packageName.toLowerCase().contains("amazon"))
                    value = String.format(
                    "http://www.amazon.com/gp/mas/dl/android?p=%s",
                    packageName);
                else
                    value = String.format("market://details?id=%s", packageName);
            } else {
                Resources resources = me.getResources();
                // Three keys map to fixed string resources; every other key is looked up as a
                // resource by its name.
                if (sKey.equalsIgnoreCase("TweetUrl"))
                    value = resources.getString(R.string.TweetUrl);
                else if (sKey.equalsIgnoreCase("TwitterHashTag"))
                    value = resources.getString(R.string.TwitterHashTag);
                else if (sKey.equalsIgnoreCase("ToyDefense2App"))
                    value = resources.getString(R.string.ToyDefense2App);
                else {
                    TypedValue outValue;
                    outValue = new TypedValue();
                    // Resolves references while looking the key up by name; a name that does not
                    // exist, or a value with no string form, throws and ends in the catch below.
                    resources.getValue(sKey, outValue, true);
                    value = outValue.string.toString();
                    if (value == null)
                        value = "";
                }
            }
        } catch (Exception e) {
            // Any failure, including an unknown key, logs at debug level and yields the empty
            // string.
            Log.d("engine", "Can't get config value for " + sKey);
            value = "";
        }
        return value;
    }

    public static String getCurrentLanguage() {
	// Null, not empty, when no instance exists; otherwise the code chosen in onCreate, for example
	// "zh-hans" for Chinese in China.
	return getApp() != null ? getApp().mLanguage : null;
    }

    /**
     * Get the device unique ID (new variant, that's why _2)
     * 
     * @return
     */
    public static String getDeviceId_2() {
        // Lookup order: memory cache, then the stored preference, then a fresh value that is
        // written back to preferences.
        if (mUuid != null) {
            return mUuid;
        }
        final EngineApp app = EngineApp.getApp();
        if (app == null) {
            return "";
        }
        final SharedPreferences prefs = app.getSharedPreferences(
                PREFS_DEVICE_ID_FILE, Context.MODE_PRIVATE);
        final String id = prefs.getString(PREFS_DEVICE_ID, null);

        if (id != null) {
            // Use the ids previously computed and stored in the prefs file
            mUuid = id;

        } else {

            final String androidId = Settings.Secure.getString(
                    app.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Use the Android ID unless it's broken, in which case fallback on
            // deviceId,
            // unless it's not available, then fallback on a random number which
            // we store
            // to a prefs file
            try {
                // A non-null Android ID is used unless it equals the one listed value; the text is
                // hashed into a name-based UUID, so the same input always gives the same UUID.
                if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                    mUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"))
                            .toString();
                } else {
                    // Fallback: hash the telephony device ID the same way, or take a random UUID
                    // when that is null; the random one stays the same across runs only because it
                    // is saved to preferences below.
                    final String deviceId = ((TelephonyManager) app
                            .getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
                    mUuid = (deviceId != null ? UUID.nameUUIDFromBytes(deviceId
                            .getBytes("utf8")) : UUID.randomUUID()).toString();
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            // Write the value out to the prefs file
            prefs.edit().putString(PREFS_DEVICE_ID, mUuid).commit();
        }
        return mUuid;
    }

    /**
     * Read file entry from database
     * 
     * @param fn
     * @return
     */
    public static byte[] getFile(String fn) {
        return DatabaseHelper.getHelper(getApp()).getFile(fn);
    }

    /**
     * Returns list of all files, stored in database
     *
     * @return
     */
    public static java.util.List<String> getFileList() {
        return DatabaseHelper.getHelper(getApp()).getFilesList(true);
    }

    /**
     * Check does file exist in database
     * 
     * @param fn
     * @return
     */
    public static boolean isFileExist(String fn) {
        return DatabaseHelper.getHelper(getApp()).isExists(fn);
    }

    /**
     * True only when this app's package name equals msGoogleFullVersion, ignoring case.
     */
    public static boolean isGoogleFullVersion() {
        final EngineApp app = EngineApp.getApp();
        if (app == null) {
            return false;
        }
        Context context = app.getApplicationContext();
        if (context != null) {
            String pn = context.getPackageName();
            if (pn != null
                    && pn.equalsIgnoreCase(EngineApp.msGoogleFullVersion)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns whether device is connected to Internet or not
     * 
     * @return
     */
    public static boolean isNetworkAvailable() {
	if (getApp() == null)
	    return false;
	ConnectivityManager cm = (ConnectivityManager) getApp()
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo netInfo = cm.getActiveNetworkInfo();
	// A network that is connecting also counts as available; with no active network the result is
	// false.
	return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Classifies by the screen-size bits of screenLayout: large and xlarge give true, while
     * normal, small and any other value give false, the last case also being logged.
     */
    public static boolean isPlanshet() {
    final EngineApp app =getApp();
    boolean res = true;
    int layout = app.getResources().getConfiguration().screenLayout;
        if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
            res = true;
        else if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            res = true;
        else if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            res = false;
        else if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
            res = false;
        else {
            res = false;
            Log.d("engine","Unknown screen");
        }
    return res;
    }

    /**
     * Language code set in onCreate and read through getCurrentLanguage.
     */
    private String mLanguage;
    /**
     * Starts empty and changes only through setReminderId.
     */
    private String mReminderId = new String();
    
    public String getReminderId() {
        return mReminderId;
    }
    
    /**
     * Called when application created
     */
    @Override
    public void onCreate() {
        // Stored before anything else so code run during startup, including the debug check on the
        // next lines, can reach the app through getApp().
        instance = this;
	try{
		super.onCreate();
        // Assigned again here because Log's static initializer may have run while instance was
        // still null and left isDebug false.
        Log.isDebug = getApp() != null && (getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		Log.d("java", "app - onCreate" );
	} catch (final Exception e) {
	    Error.processException("app-onCreate", e);
	}
    final Resources resources = getResources();
    try {
        Configuration configuration = resources.getConfiguration();

        // get language
        Locale loc = configuration.locale;
        // Chinese with country CN becomes "zh-hans"; every other case keeps the bare language code
        // from the locale, for example "zh" for Chinese in Taiwan.
        mLanguage = loc.getLanguage();
        Log.d("engine", "Language:" + mLanguage + "  " + loc.getISO3Language());
        final String country = loc.getCountry();
        Log.d("engine", "Country:" + loc.getISO3Country()+ "  " + country);
        // this is possible that it is chinese-simplified
        if (mLanguage.equalsIgnoreCase("zh") && country.equalsIgnoreCase("cn"))
            mLanguage = "zh-hans";
        // Libraries load in the order listed in the nativeLibs array resource; a load failure
        // throws a java.lang.Error, not an Exception, so the catch below does not stop it.
        final String[] libs = resources.getStringArray(R.array.nativeLibs);
        for(String lib : libs){
            Log.d("java", "load lib " + lib);
            System.loadLibrary(lib);
        }

        // An exception in any earlier step of this block skips the rest, including this helper
        // call, but startup still goes on to the push setup.
        DatabaseHelper.getHelper(this);
        
	} catch (final Exception e) {
		Error.processException("app-onCreate", e);
	}

        // initialize Parse.com push notification service
        String appKey = resources.getString(R.string.parseAppId);
        String cliKey = resources.getString(R.string.parseClientId);
        if (appKey == null || appKey.isEmpty() || cliKey == null || cliKey.isEmpty())
            throw new NullPointerException("Parse app_id or/and client_id is invalid");
        // Crash reporting is enabled only for non-debuggable builds, and before Parse.initialize
        // is called.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!debug)
            ParseCrashReporting.enable(this);
        Parse.initialize(this, appKey, cliKey); 
        String chan = "";
        // Release builds subscribe to the empty channel; debug builds use the last package-name
        // segment plus "Debug", for example a package a.b.game gives "gameDebug".
        if (debug) {
            String pack = getPackageName();
            chan = pack.substring( pack.lastIndexOf('.') + 1) + "Debug";
        }
        // Subscription runs in the background; the callback only logs whether it worked.
        ParsePush.subscribeInBackground(chan, new SaveCallback() {
            @Override
            public void done(ParseException e) {
              if (e == null) {
                Log.d("ParsePush", "Subscribe successfull");
              } else {
            	Log.d("ParsePush", "Push init failed");
              }
            }
          });
        Log.d("java", "app - onCreate-Done!" );
    }
    
    @Override
    public void onTerminate() {
	// Clears the native callback holder; NativeEngineCallbacks.destroy only logs if it was already
	// cleared.
	NativeEngineCallbacks.destroy();
	super.onTerminate();
	Log.d("engine", "app - onTerminate" );
    }
	
    public void setReminderId(String reminderId) {
        this.mReminderId = reminderId;
    }

}
