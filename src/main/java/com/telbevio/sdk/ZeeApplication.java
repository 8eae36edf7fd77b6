/*
 * Sets up the SDK when the app process starts. onCreate reads the app version, Android ID and
 * WebView user agent into static fields, then starts the SDK singletons in order. It stops with an
 * exception if the manifest has no application id, and it writes the server URL and ports under a
 * lock. It then starts the sync scheduler with this object as its refresh listener. A Handler on
 * the thread that ran onCreate takes refresh messages (18900) and daily sync messages (18901).
 */
package com.telbevio.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.WebView;

/**
 * Application object that is needed to properly initialize TelbeVio.
 */
public class ZeeApplication extends Application implements Handler.Callback, RefreshListener {

	/**
	 * These static fields are null until onCreate runs; appVersion also stays null if the package
	 * lookup fails.
	 */
	private static String appVersion = null;
	private static String androidId = null;
	private static String userAgent = null;

	private static SdkComponent manager = null;

	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();

		// Handler(Callback) binds to the Looper of the thread running onCreate, so handleMessage
		// runs on that thread.
		handler = new Handler(this);
		ResourceHelper.init(this, new String[]{"plumbblc", "plumbc__", "plumbc_b", "plumblic", "plumbmec"});

		Context ctx = getApplicationContext();

		appVersion = getVersionName(ctx);
		androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		userAgent = new WebView(ctx).getSettings().getUserAgentString();

		manager = StatsStoreFactory.create(ctx);

		// RequestManager is initialized before TelbeVio.initialize attaches its listener to it.
		RequestManager.getInstance().init(ctx);

		AppConfigProvider provider = AppConfigProvider.getInstance();
		AppConfig appConfig = provider.getConfig(ctx); // get AppId from AndroidManifest.xml
		if (appConfig.getAppId() == null) {
			throw new IllegalStateException("Please be sure you have specified application id got from Example Corp. " +
					"as android:name=\"com.telbevio.sdk.applicationId\" in AndroidManifest.xml");
		}

		TelbeVio.initialize();

		ServerConfig config = ServerConfig.getInstance();
		String serverUrl = ServerUrlProvider.getServerUrl();
		// An empty URL makes charAt throw here; "api" becomes "api/", while "api/" is kept as it
		// is.
		Character lastChar = serverUrl.charAt(serverUrl.length() - 1);
		// Writing the URL and both ports under one lock lets readers that hold the same lock see
		// them together.
		synchronized (ServerConfig.LOCK) {
			config.serverUrl = serverUrl;
			if (lastChar != '/') {
				config.serverUrl += '/';
			}
			// getPorts must return at least two entries: index 0 is the main port and index 1 the
			// alternate.
			int[] ports = config.getPorts();
			config.port = ports[0];
			config.altPort = ports[1];
		}

		ImageLoader.getInstance().init(new ConfigBuilder().build(ctx));

		SyncScheduler.getInstance().start(ctx, this);
	}

	public static SdkComponent getManager() {
		return manager;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Context ctx = getApplicationContext();
		switch(msg.what) {
			// refresh request
			case 18900: {
				ServerConfig config = ServerConfig.getInstance();

				if (!TelbeVio.isAuthorized()) {
					new FetchTask(ctx, null).start();
				} else {
					config.refresh(ctx, config.port, null);
				}

				// Despite its name, nexttime holds the last update time. Example: an update 20
				// hours ago gives a delay of 4 hours, and one 30 hours ago gives a negative delay,
				// which is clamped to 0.
				long nexttime = manager.getStats(RequestManager.getUserId()).getLastUpdate();
				long cur = System.currentTimeMillis();

				// one day since the last update
				long delay = DateUtils.DAY_IN_MILLIS - (cur - nexttime);
				if (delay < 0) delay = 0;
				// a refresh reschedules the one daily sync chain instead of starting another
				handler.removeMessages(18901);
				handler.sendEmptyMessageDelayed(18901, delay);

				break;
			}
			// daily sync, rescheduled every day
			case 18901: {
				SyncScheduler.getInstance().sync(ctx, null);

				// Each sync posts the next one a day later, which keeps the chain going.
				handler.sendEmptyMessageDelayed(18901, DateUtils.DAY_IN_MILLIS);
				break;
			}
		}

		// Every message counts as handled, including unknown what codes.
		return true;
	}

	@Override
	public final void requestRefresh() {
		// Posting the message moves the refresh onto the handler's thread, whatever thread the
		// caller is on.
		handler.sendEmptyMessage(18900);
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static String getAndroidId() {
		return androidId;
	}

	private static String getVersionName(Context ctx) {
		String versionName = null;

		try {
			String packageName = ctx.getPackageName();
			versionName = ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return versionName;
	}

	public static String getUserAgent() {
		return userAgent;
	}

	@Override
	public void onLowMemory() {
		Log.e("ZeeApplication", "onLowMemory has occured");
		super.onLowMemory();
		ImageLoader.getInstance().trimCache(0.25);
	}
}
