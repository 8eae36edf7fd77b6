/*
 * Hosts a ZeeGallery banner strip whose height comes from the smaller screen dimension. Creating
 * the view starts a BannerLoadTask with the default banner drawable and installs the adapter and
 * click listener. Each onStart enqueues a ScheduledRequest for banners of the computed size.
 * updateBanners loads the results into the adapter and restarts a BannerScrollTask posted on the
 * fragment's Handler, and onStop removes that task. The static getters expose private fields to
 * the listener classes.
 */
package com.telbevio.sdk.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.BannerAdapter;
import com.telbevio.sdk.BannerClickListener;
import com.telbevio.sdk.BannerResultListener;
import com.telbevio.sdk.BannerLoadTask;
import com.telbevio.sdk.BannerScrollTask;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.BannerSize;
import com.telbevio.sdk.ScheduledRequest;
import com.telbevio.sdk.ui.ZeeGallery;

import java.util.List;

public class ZeeGalleryFragment extends Fragment {
	private ZeeGallery gallery;
	private BannerAdapter adapter;
	/**
	 * The smaller of the display's width and height, so it stays the same in portrait and
	 * landscape.
	 */
	private int screenSize;
	private int bannerHeight;
	private BannerScrollTask scrollTask;
	/**
	 * The scroll task is posted and removed through this one Handler, so removeCallbacks can find
	 * the pending task.
	 */
	private Handler handler = new Handler();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View root = getView().getRootView();
		// Reloads the default banner after a configuration change, passing the root view's current
		// height as the second value.
		new BannerLoadTask(getResources(), gallery).execute(new Integer[] { Integer.valueOf(getBannerResId()), Integer.valueOf(root.getHeight()),
				Integer.valueOf(bannerHeight) });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FragmentActivity act = getActivity();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenSize = Math.min(dm.widthPixels, dm.heightPixels);
		// For a 1080x1920 display, screenSize is 1080 and bannerHeight is (int)(1080 * 0.4) = 432.
		bannerHeight = ((int) (screenSize * 0.4F));
		gallery = new ZeeGallery(act);

		// The initial load passes the drawable id, the display width and the banner height in that
		// order.
		new BannerLoadTask(getResources(), gallery)
				.execute(new Integer[] {
						Integer.valueOf(getBannerResId()),
						Integer.valueOf(dm.widthPixels),
						Integer.valueOf(bannerHeight) });

		this.adapter = new BannerAdapter(act);
		gallery.setAdapter(this.adapter);
		gallery.setOnItemClickListener(new BannerClickListener(this, act));

		return gallery;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Full width, fixed banner height.
		gallery.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight));
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new request is enqueued on every start for banners of screenSize by bannerHeight, and
		// the listener receives this fragment.
		ScheduledRequest sreq = new ScheduledRequest(10, new BannerSize(
				screenSize, bannerHeight));
		sreq.setListener(new BannerResultListener(this));
		RequestManager.getInstance().enqueue(sreq);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removing the pending scroll task stops the gallery from auto-scrolling while the
		// fragment is stopped.
		handler.removeCallbacks(scrollTask);
	}

	private int getBannerResId() {
		return ResourceHelper.getDrawableId(getActivity(), "default_banner");
	}

	public static BannerAdapter getAdapter(ZeeGalleryFragment fragment) {
		return fragment.adapter;
	}

	public static int getScreenSize(ZeeGalleryFragment fragment) {
		return fragment.screenSize;
	}

	public static int getBannerHeight(ZeeGalleryFragment fragment) {
		return fragment.bannerHeight;
	}

	/**
	 * A null list is ignored, which keeps the current banners and scrolling. Otherwise any pending
	 * scroll task is removed first, so at most one is posted, and a new task is posted only for a
	 * non-empty list, so an empty list leaves scrolling stopped.
	 */
	public static void updateBanners(ZeeGalleryFragment fragment,
			List b, int height, int width) {
		if (b != null) {
			fragment.handler.removeCallbacks(fragment.scrollTask);
			BannerAdapter adapter = fragment.adapter;
			fragment.getActivity();
			adapter.setBanners(b, height, width);
			// Restart auto-scrolling once banners are available
			if (b.size() > 0) {
				fragment.scrollTask = new BannerScrollTask(fragment.gallery,
						fragment.handler);
				fragment.handler.post(fragment.scrollTask);
			}
		}
	}
}
