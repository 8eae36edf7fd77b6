/*
 * Displays one coupon and keeps its validity text refreshed. setArguments stores the "cupon_id"
 * argument. onCreateView finds the CuponF view and registers this fragment for QR clicks. If an id
 * is set, onStart shows a loading dialog and sends a CuponRequest sized to the screen, with a
 * RewardResponseCallback as listener. Message 10 on the handler reformats the validity stored
 * through setValidity, and onStop clears pending messages. A QR click pushes a QrCodeFragment onto
 * the back stack.
 */
package com.telbevio.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.BannerSize;
import com.telbevio.sdk.CuponRequest;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuType;
import com.telbevio.sdk.QrCodeListener;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.RewardResponseCallback;
import com.telbevio.sdk.Day;
import com.telbevio.sdk.ValidationHelper;
import com.telbevio.sdk.ui.CuponF;
import com.telbevio.sdk.ui.TopMenu;

/**
 * Represents the single reward fragment.
 */
public class SingleRewardFragment extends TopMenuHolderFragment implements
		Handler.Callback, QrCodeListener {
	/** The id. */
	private int cuponId = -1;

	/** The cupon view. */
	private CuponF cuponView;

	/** The validity. */
	private Day validity;

	/** The handler. */
	private Handler handler = new Handler(this);

	/**
	 * Gets the cupon view of the given fragment.
	 */
	public static CuponF getCuponView(SingleRewardFragment fragment) {
		return fragment.cuponView;
	}

	/**
	 * Sets the validity of the given fragment.
	 */
	public static void setValidity(SingleRewardFragment fragment, Day validity) {
		// Only stores the value; the text changes when the next message 10 is handled.
		fragment.validity = validity;
	}

	/**
	 * Gets the handler of the given fragment.
	 */
	public static Handler getHandler(SingleRewardFragment fragment) {
		// Every message queued on this handler is removed in onStop.
		return fragment.handler;
	}

	@Override
	public final void showQrCode(final String qrCodeUrl) {
		Fragment fragment = new QrCodeFragment();
		Bundle args = new Bundle();
		args.putString("qr_code_url", qrCodeUrl);
		fragment.setArguments(args);

		FragmentManager supportFragmentManager = getFragmentManager();

		FragmentTransaction transaction = supportFragmentManager
				.beginTransaction().replace(
						ResourceHelper.getContainerId(getActivity(), "content"), fragment);

		// The back stack entry lets Back return to this coupon; the hosting activity rebuilds its
		// top menu when the count drops to 0.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void setArguments(final Bundle bundle) {
		super.setArguments(bundle);
		if (null != bundle) {
			// A missing key or null bundle leaves -1, which makes onStart skip the request.
			cuponId = bundle.getInt("cupon_id", -1);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// The view comes from the superclass and must contain a CuponF with the id
		// "singleRewardCupon".
		View result = super.onCreateView(inflater, container, savedInstanceState);

		cuponView = (CuponF) result.findViewById(ResourceHelper.getId(activity,
				"singleRewardCupon"));
		cuponView.setOnQrCodeClickListener(this);

		return result;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (-1 != cuponId) {
			Context context = getActivity();
			// The banner takes the full pixel size; for example, 1080 wide and 1920 high gives
			// BannerSize(1080, 1920).
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			Dialog loading = LoadingDialog.create(context);
			loading.show();

			CuponRequest cuponRequest = new CuponRequest(cuponId);
			cuponRequest.setBannerSize(new BannerSize(metrics.widthPixels, metrics.heightPixels));
			// Needs cuponView from onCreateView, which runs before onStart.
			cuponRequest.setImageSize(this.cuponView.createImageSize());

			// The callback receives this fragment, the context and the shown loading dialog.
			cuponRequest.setListener(new RewardResponseCallback(
					this, context, loading));

			RequestManager.getInstance().execute(cuponRequest);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// This drops the message 10 handed to formatValidity, so no refresh reaches cuponView
		// while stopped.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected final int getLayoutId() {
		// The layout is looked up by name through ResourceHelper at runtime.
		return ResourceHelper.getIdentifier(getActivity(), "layout", "single_reward");
	}

	@Override
	protected final void bindTopMenu(final TopMenu menu) {
		// The coupon screen uses the non-logged-in, personal top menu.
		menu.setMenuType(LoginState.NON_LOGINED, MenuType.PERSONAL);
	}

	@Override
	public boolean handleMessage(final Message message) {
		switch (message.what) {
			// Message 10 refreshes the validity text. A fresh message 10 for this handler is
			// passed to formatValidity together with the validity. Without a validity the text is
			// set to empty.
			case 10:
				Message msg = Message.obtain(handler, 10);
				String validText = "";
				if (null != validity) {
					validText = ValidationHelper.formatValidity(
							getActivity(), validity, msg);
				}

				cuponView.setValid(validText);

				break;
			default:
				break;
		}

		// Returning true for every message marks it handled, so the Handler's own handleMessage is
		// not called.
		return true;
	}
}
