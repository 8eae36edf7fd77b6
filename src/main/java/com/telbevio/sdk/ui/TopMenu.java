/*
 * A top bar that shows one of two inflated menus, chosen by AuthSession. The logged-in menu has
 * points plus leaderboard and filter buttons; the guest menu has register and login buttons plus
 * embedded LoginForm and RegisterForm panels. refreshView builds each menu on first use and then
 * reuses it, so setMenuType must be called before that first build to affect it. The listener
 * setters and form methods work only after the guest menu has created the forms, and setPoints
 * needs the logged-in menu's text view. Static lookup tables turn enum ordinals into the switch
 * cases used while building.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.AuthManager;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.LeaderboardButtonListener;
import com.telbevio.sdk.RegisterButtonListener;
import com.telbevio.sdk.LoginButtonListener;
import com.telbevio.sdk.RegisterResultWrapper;
import com.telbevio.sdk.LoginResultWrapper;
import com.telbevio.sdk.FilterButtonListener;
import com.telbevio.sdk.PointsCallback;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuType;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.AuthSession;

public class TopMenu extends LinearLayout {
	
	private View loggedMenuView;
	private View guestMenuView;
	/**
	 * Read only when the guest menu is first built; a later change does not reach a cached menu.
	 */
	private LoginState loginState = LoginState.NON_LOGINED;
	/**
	 * Read only when the logged-in menu is first built; a later change does not reach a cached
	 * menu.
	 */
	private MenuType menuType = MenuType.LOGINED;
	private LinearLayout buttonsContainer;
	private LinearLayout pointsContainer;
	private Button filterButton;
	private TextView pointsText;
	private LoginForm loginForm;
	private RegisterForm registerForm;
	private LayoutInflater inflater;
	private Button leaderboardButton;

	public static LoginForm getLoginForm(TopMenu menu) {
		return menu.loginForm;
	}

	public static RegisterForm getRegisterForm(TopMenu menu) {
		return menu.registerForm;
	}

	public TopMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflater = InflaterFactory.getInflater(context);
	}
	
	public void setMenuType(LoginState loginState, MenuType menuType) {
		this.loginState = loginState;
		this.menuType = menuType;
	}
	
	public final void refreshView() {
		final View targetView;
		// Clears the current bar before adding the one that matches the login state.
		removeAllViews();
		if(AuthSession.isLoggedIn()){
			// Each menu is inflated once and cached, so later calls only swap the cached views in
			// and out.
			targetView = loggedMenuView == null ? createMenuLogined() : loggedMenuView;
		} else {
			targetView = guestMenuView == null ? createMenu() : guestMenuView;
		}

		// A view can have only one parent, so addView would throw if the cached menu were still
		// attached to another group.
		if(targetView.getParent() != null) {
			ViewGroup vg = (ViewGroup)targetView.getParent();
			vg.removeView(targetView);
	    }
		
		addView(targetView);
		invalidate();
	}
	
	public void setOnRegister(final ResultCallback<Pair<Boolean, String>> listener) {
		// Does nothing until the guest menu has created registerForm; the caller's callback is
		// wrapped together with this menu.
		if (registerForm != null) {
			registerForm.setOnRegister(new RegisterResultWrapper(this, listener));
		}
	}
	
	public void setOnLogin(final ResultCallback<Void> listener) {
		if (loginForm != null) {
			loginForm.setOnLogin(new LoginResultWrapper(this, listener));
		}
	}
	
	public void setOnFilterClick(final ResultCallback<Void> listener) {
		if (filterButton != null) {
			filterButton.setOnClickListener(new FilterButtonListener(this, listener));
		}
	}
	
	/**
	 * A null value leaves the shown points unchanged; pointsText exists only after the logged-in
	 * menu has been built.
	 */
	public void setPoints(Integer ponts) {
		if (ponts != null) {
			pointsText.setText(ponts.toString());
		}
	}
	
	public final void refreshPoints() {
		if (AuthSession.isLoggedIn()) {
			// Points are requested only for a logged-in session, and PointsCallback receives this
			// menu so it can show the result.
			AuthManager.getInstance().loadPoints(new PointsCallback(this));
		}
	}
	
	private View createMenuLogined() {
		final Context context = getContext();
		
		// Inflated with this as the layout-params parent but not attached; refreshView adds it
		// afterwards.
		loggedMenuView = inflater.inflate(ResourceHelper.getIdentifier(context, "layout", "top_menu_logined"), this, false);
		pointsContainer = (LinearLayout) loggedMenuView.findViewById(ResourceHelper.getId(context, "topMenuPoints"));
		leaderboardButton = (Button) loggedMenuView.findViewById(ResourceHelper.getId(context, "topMenuLeaderboardButton"));
		filterButton = (Button) loggedMenuView.findViewById(ResourceHelper.getId(context, "topMenuFilterButton"));
		pointsText = (TextView) loggedMenuView.findViewById(ResourceHelper.getId(context, "topMenuPontsText"));
		
		leaderboardButton.setOnClickListener(new LeaderboardButtonListener(this));
		
		// Example: menuType PERSONAL maps to 3, which hides the filter and leaderboard buttons and
		// centres the points; LOGINED maps to 1, which keeps the layout as inflated.
		switch (getMenuTypeMap()[menuType.ordinal()]) {
		case 3: // MenuType.PERSONAL:
			
			if (AuthSession.isLoggedIn()) {
				filterButton.setVisibility(View.GONE);
				leaderboardButton.setVisibility(View.GONE);
				pointsContainer.setGravity(Gravity.CENTER);
				pointsContainer.invalidate();
			}
			break;
		case 1: // MenuType.LOGINED:
			
			break;
		case 2: // MenuType.FILTER:
			if (AuthSession.isLoggedIn()) {
				filterButton.setVisibility(View.VISIBLE);
				leaderboardButton.setVisibility(View.GONE);
			}
			
			break;
		case 4: // MenuType.NO_POINTS:
			if (pointsContainer != null) {
				pointsContainer.setVisibility(View.GONE);
			}
			
			break;
		}
		
		return loggedMenuView;
	}
	
	private View createMenu() {
		final Context context = getContext();
		
		// The login and register forms are looked up inside this guest menu, so they exist only
		// after this method has run.
		this.guestMenuView = inflater.inflate(ResourceHelper.getIdentifier(context, "layout", "top_menu"), this, false);
		final String fontPath = ResourceHelper.getFontPath(context, "plumbc_b");
		final Typeface tf = Typeface.createFromFile(fontPath);
		
		View buttReg =  guestMenuView.findViewById(ResourceHelper.getId(context, "butRegister"));
		((TextView)buttReg.findViewById(ResourceHelper.getId(context, "butTextR"))).setTypeface(tf);
		
		View butLogin =  guestMenuView.findViewById(ResourceHelper.getId(context, "butLogin"));
		((TextView)butLogin.findViewById(ResourceHelper.getId(context, "butTextL"))).setTypeface(tf);
		
		this.buttonsContainer = (LinearLayout)guestMenuView.findViewById(ResourceHelper.getId(context, "topMenuButtons"));
		
		buttReg.setOnClickListener(new RegisterButtonListener(this));

		butLogin.setOnClickListener(new LoginButtonListener(this));
		
		loginForm = (LoginForm) guestMenuView.findViewById(ResourceHelper.getId(context, "loginForm"));
		registerForm = (RegisterForm) guestMenuView.findViewById(ResourceHelper.getId(context, "registerForm"));
		
		// Only NON_LOGINED, mapped to case 1, makes the buttons visible; any other state leaves
		// them as inflated.
		switch (getLoginStateMap()[loginState.ordinal()]) {
		case 1: // LoginState.NON_LOGINED:
			if (buttonsContainer != null) {
				buttonsContainer.setVisibility(View.VISIBLE);
			}
			
			break;
		}
		
		return guestMenuView;
	}
	
	public final void hideRegisterShowLogin() {
		registerForm.hide();
		loginForm .show();
	}

	public final void hideLoginShowRegister() {
		loginForm .hide();
		registerForm.show();
	}

	public final void hideLogin() {
		loginForm .hide();
	}

	public final void hideRegister() {
		registerForm.hide();
	}
	
	public final boolean isFormShown() {
		// Both forms must exist; otherwise the result is false, e.g. while only the logged-in menu
		// has been built.
		return registerForm != null && loginForm != null && (registerForm.isShowing() || loginForm.isShowing());
	}
	
	public final void hideForms() {
		// Only a form that is still VISIBLE is asked to hide.
		if (loginForm != null && loginForm.getVisibility() == View.VISIBLE) {
			loginForm.hide();
		}

		if (registerForm != null && registerForm.getVisibility() == View.VISIBLE) {
			registerForm.hide();
		}
	}
	
	private static int[] loginedMenuMap;

	/**
	 * Lazily builds and caches a table from each MenuType ordinal to the case number used in
	 * createMenuLogined. A constant that cannot be resolved is skipped and keeps 0, which matches
	 * no case.
	 */
	static private int[] getMenuTypeMap() {
		int[] map = loginedMenuMap;
		
		if (map == null) {
			map = new int[MenuType.values().length];
			
			try {
				map[MenuType.FILTER.ordinal()] = 2;
			} catch(NoSuchFieldError e){}
			
			try {
				map[MenuType.LOGINED.ordinal()] = 1;
			} catch(NoSuchFieldError e){}
			
			try {
				map[MenuType.NO_POINTS.ordinal()] = 4;
			} catch(NoSuchFieldError e) {}
			
			try {
				map[MenuType.PERSONAL.ordinal()] = 3;
			} catch(NoSuchFieldError e){}
			
			loginedMenuMap = map;
		}
		
		return map;
	}
	
	private static int[] nonLoginedMenuMap;
	
	/**
	 * Same scheme for LoginState: NON_LOGINED maps to 1, and every other state maps to 0, which
	 * createMenu ignores.
	 */
	static private int[] getLoginStateMap() {
		
		int[] map = nonLoginedMenuMap;
		if (map == null) {
			map = new int[LoginState.values().length];
			
			try {
				map[LoginState.NON_LOGINED.ordinal()] = 1;
			} catch(NoSuchFieldError e) {}
			
			nonLoginedMenuMap = map;
		}
		
		return map;
	}
	
}
