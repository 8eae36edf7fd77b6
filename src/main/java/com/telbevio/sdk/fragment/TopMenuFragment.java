/*
 * Builds the top menu as one of two view trees, chosen by AuthSession.isLoggedIn(): a guest tree
 * with register and login buttons and their forms, or a logged-in tree with points, name, avatar,
 * leaderboard and filter buttons. Each tree is inflated once, cached in a field and reused, and it
 * is detached from any old parent before being returned. Every time the logged-in tree is
 * returned, a batched points-and-profile request is queued with a PointsListener that holds this
 * fragment. The public setters write into views found only when the logged-in tree was inflated,
 * and the form methods need the guest tree. The static accessors expose private fields to the
 * listener classes built with the fragment.
 */
package com.telbevio.sdk.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.StubProvider;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.LeaderboardClickListener;
import com.telbevio.sdk.FilterClickListener2;
import com.telbevio.sdk.RegisterClickListener2;
import com.telbevio.sdk.LoginClickListener2;
import com.telbevio.sdk.LoginCallback;
import com.telbevio.sdk.RegisterCallback;
import com.telbevio.sdk.GetStartedClickListener;
import com.telbevio.sdk.PointsListener;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuState;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.PointsRequest;
import com.telbevio.sdk.ProfileRequest;
import com.telbevio.sdk.RequestBatch;
import com.telbevio.sdk.AuthSession;
import com.telbevio.sdk.ui.LoginForm;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.RegisterForm;

public class TopMenuFragment extends Fragment {
	private TextView pointsText;
	private TextView nameText;
	private PendingImageView personalImage;
	/**
	 * setupGetStarted assigns this field and getStartedTitle from whichever tree was inflated most
	 * recently, so once both trees exist these two fields point into the later one.
	 */
	private Button getStartedButton = null;
	private Button leaderboardButton = null;
	private Button filterButton = null;
	private LoginForm loginForm;
	private RegisterForm registerForm;
	/**
	 * Read only when the guest tree is first inflated, to pick its initial button state; this file
	 * never changes it from NON_LOGINED.
	 */
	private LoginState loginState = LoginState.NON_LOGINED;
	/**
	 * Read only when the logged-in tree is first inflated; the LOGINED default falls to the
	 * default case and leaves that layout as inflated.
	 */
	private MenuState menuState = MenuState.LOGINED;

	private LinearLayout pointsLayout;
	private LinearLayout buttonsLayout;
	private View getStartedTitle;
	/**
	 * Cached trees, so repeated calls to createMenuView reuse the same views and listeners instead
	 * of inflating again.
	 */
	private View guestView;
	private View loggedView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return createMenuView(inflater, container);
	}

	private View createMenuView(LayoutInflater inflater, ViewGroup container) {
		View view;
		if (!AuthSession.isLoggedIn()) {
			view = guestView;
			if (view == null) {
				FragmentActivity act = getActivity();
				view = inflater.inflate(
						ResourceHelper.getIdentifier(act, "layout", "top_menu"), container,
						false);
				guestView = view;

				// The font is loaded from a file path on each guest-tree inflation and applied to
				// both button labels and the welcome text.
				Typeface t = Typeface.createFromFile(ResourceHelper.getFontFilePath(act,
						"plumbc_b"));

				View registerButton = view.findViewById(ResourceHelper.getId(act, "butRegister"));
				((TextView)registerButton.findViewById(ResourceHelper.getId(act, "butTextR"))).setTypeface(t);


				View loginButton = view.findViewById(ResourceHelper.getId(act, "butLogin"));
				((TextView)loginButton.findViewById(ResourceHelper.getId(act, "butTextL"))).setTypeface(t);


				// This must run before the state switch, because the NON_LOGINED case dereferences
				// getStartedTitle and getStartedButton without a null check.
				setupGetStarted(view);
				buttonsLayout = (LinearLayout) view
						.findViewById(ResourceHelper.getId(act, "topMenuButtons"));

				TextView welcome = (TextView)guestView.findViewById(ResourceHelper.getId(act,  "topPanelWelcomeText"));
				welcome.setTypeface(t);

				registerButton
						.setOnClickListener(
								new RegisterClickListener2(TopMenuFragment.this));
				loginButton
						.setOnClickListener(new LoginClickListener2(TopMenuFragment.this));

				loginForm = (LoginForm) view
						.findViewById(ResourceHelper.getId(act, "loginForm"));
				loginForm
						.setOnLogin(new LoginCallback(TopMenuFragment.this));
				registerForm = (RegisterForm) view.findViewById(ResourceHelper.getId(act, "registerForm"));
				registerForm.setOnRegister(new RegisterCallback(
						TopMenuFragment.this));

				// WELCOME hides the button row and keeps Get Started disabled, while NON_LOGINED
				// shows the row and the title and enables Get Started, which setupGetStarted had
				// disabled.
				switch (loginState) {
				case WELCOME:
					if (getStartedButton != null) {
						getStartedButton.setEnabled(false);
					}

					setButtonsVisibility(View.GONE);
					break;
				case NON_LOGINED:
					setButtonsVisibility(View.VISIBLE);
					getStartedTitle.setVisibility(View.VISIBLE);
					getStartedButton.setEnabled(true);
					break;
				default:
					break;
				}
			}
		} else {
			view = loggedView;
			if (view == null) {
				FragmentActivity act = getActivity();
				view = inflater.inflate(
						ResourceHelper.getIdentifier(act, "layout", "top_menu_logined"),
						container, false);
				loggedView = view;

				pointsLayout = (LinearLayout) view
						.findViewById(ResourceHelper.getId(act, "topMenuPoints"));
				leaderboardButton = ((Button) view
						.findViewById(ResourceHelper.getId(act, "topMenuLeaderboardButton")));
				filterButton = ((Button) view
						.findViewById(ResourceHelper.getId(act, "topMenuFilterButton")));
				pointsText = (TextView) view
						.findViewById(ResourceHelper.getId(act, "topMenuPontsText"));
				nameText = (TextView) view
						.findViewById(ResourceHelper.getId(act, "topMenuName"));

				setupGetStarted(view);
				personalImage = (PendingImageView) view
						.findViewById(ResourceHelper.getId(act, "topMenuPersonalImg"));

				leaderboardButton.setOnClickListener(new LeaderboardClickListener(
						TopMenuFragment.this));
				filterButton.setOnClickListener(new FilterClickListener2(
						TopMenuFragment.this));

				// ENTRY reveals the title and enables the Get Started button that setupGetStarted
				// left disabled, FILTER keeps only the filter button, PERSONAL hides both buttons
				// and centres the points row, and NO_POINTS hides the points row.
				switch (menuState) {
				case ENTRY:
					getStartedTitle.setVisibility(View.VISIBLE);
					getStartedButton.setEnabled(true);
					break;
				case FILTER:
					if (AuthSession.isLoggedIn()) {
						filterButton.setVisibility(View.VISIBLE);
						leaderboardButton.setVisibility(View.GONE);
					}
					break;
				case PERSONAL:
					if (AuthSession.isLoggedIn()) {
						filterButton.setVisibility(View.GONE);
						leaderboardButton.setVisibility(View.GONE);
						pointsLayout.setGravity(Gravity.CENTER);
						pointsLayout.invalidate();
					}
					break;
				case NO_POINTS:
					if (pointsLayout != null) {
						pointsLayout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}

			// Refresh points and profile every time the logged-in menu is shown
			RequestBatch batch = new RequestBatch();
			PointsRequest pointsReq = new PointsRequest();
			batch.addRequest(pointsReq);
			ProfileRequest profileReq = new ProfileRequest();
			batch.addRequest(profileReq);
			// The listener receives the fragment and both request objects, and it is attached
			// before the batch is enqueued.
			batch.setListener(new PointsListener(this, pointsReq, profileReq));
			RequestManager.getInstance().enqueue(batch);
		}

		// A cached tree can still belong to an earlier container, for example the root that
		// refreshMenu cleared or a recreated fragment view, and ViewGroup.addView throws
		// IllegalStateException for a child that already has a parent, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		return view;
	}

	/**
	 * Finds the title and the button in the given tree and wires the click listener; the button
	 * starts disabled, and the state switches in createMenuView decide whether it is enabled.
	 */
	private void setupGetStarted(View parent) {
		Context ctx = parent.getContext();
		getStartedTitle = parent.findViewById(ResourceHelper.getId(ctx,
				"top_menu_get_started_title"));
		getStartedButton = (Button) parent
				.findViewById(ResourceHelper.getId(ctx, "topMenuGetStarted"));
		getStartedButton.setOnClickListener(new GetStartedClickListener(
				TopMenuFragment.this));

		getStartedButton.setEnabled(false);
	}

	private void setButtonsVisibility(int visibility) {
		if (buttonsLayout != null) {
			buttonsLayout.setVisibility(visibility);
		}
	}

	/**
	 * A null value leaves the previous text unchanged, and 42 shows as "42"; pointsText is set
	 * only after the logged-in tree has been inflated.
	 */
	public final void setPoints(Integer points) {
		if (points != null) {
			pointsText.setText(points.toString());
		}
	}

	/**
	 * A null or empty name falls back to the bundled "user" drawable; any other value is handed to
	 * setImgUrl unchanged.
	 */
	public final void setPersonalImage(String name) {
		if ((name == null) || (name.isEmpty())) {
			personalImage.setImageDrawable(getActivity().getResources().getDrawable(
					ResourceHelper.getIdentifier(getActivity(), "drawable", "user")));
		} else {
			personalImage.setImgUrl(name);
		}
	}

	public final void setName(String name) {
		nameText.setText(name);
	}

	/**
	 * The register form is hidden first, so at most one of the two forms is visible.
	 */
	public final void showLoginForm() {
		registerForm.hide();
		loginForm.show();
	}

	public final void showRegisterForm() {
		loginForm.hide();
		registerForm.show();
	}

	public final void hideLoginForm() {
		loginForm.hide();
	}

	public final void hideRegisterForm() {
		registerForm.hide();
	}

	/**
	 * Clears the fragment's root and adds whatever createMenuView returns for the current login
	 * state, so the cached logged-in tree replaces the guest tree once a session exists. The
	 * fragment's view must be a ViewGroup.
	 */
	public static void refreshMenu(TopMenuFragment fragment) {
		TelbeVio.sendPoints(0, 0);

		ViewGroup root = (ViewGroup) fragment.getView();
		root.removeAllViews();
		root.addView(fragment.createMenuView(fragment.getLayoutInflater(null),
				root));
	}

	/**
	 * These static accessors give code holding the fragment access to its private members.
	 */
	public static LoginForm getLoginForm(TopMenuFragment fragment) {
		return fragment.loginForm;
	}

	public static RegisterForm getRegisterForm(TopMenuFragment fragment) {
		return fragment.registerForm;
	}

	public static ResultCallback getResultCallback(TopMenuFragment fragment) {
		return null;
	}

	public static StubProvider getStubProvider(TopMenuFragment fragment) {
		return null;
	}

	public static Context getActivityContext(TopMenuFragment fragment) {
		return fragment.getActivity();
	}
}
