/*
 * A registration panel that takes an e-mail address. When the app config menu lists "social", it
 * also hosts GmsFragment and FbFragment, which report back through onRegisterResult. Both paths
 * end in sendRequest, which sends a RegisterRequest through AuthManager while a LoadingDialog is
 * shown and hands the dialog to RegisterRequestCallback. show and hide run the preset animations,
 * and the callback set by setOnRegister is held for other classes to read through
 * getResultCallback. Static helpers let listener classes submit the form, hide the keyboard and
 * read the token saved from a social result.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.AppConfigProvider;
import com.telbevio.sdk.AuthManager;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.Request;
import com.telbevio.sdk.RegisterRequest;
import com.telbevio.sdk.RegisterResult;
import com.telbevio.sdk.RegisterResultListener;
import com.telbevio.sdk.RegisterSubmitListener;
import com.telbevio.sdk.social.fb.FbFragment;
import com.telbevio.sdk.social.gms.GmsFragment;
import com.telbevio.sdk.RegisterExitListener;
import com.telbevio.sdk.RegisterAnimationListener;
import com.telbevio.sdk.TermsClickListener;
import com.telbevio.sdk.RegisterRequestCallback;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.TextLinkHelper;

import java.util.Arrays;
import java.util.List;

public class RegisterForm extends LinearLayout implements RegisterResultListener {
	
	private ResultCallback<Pair<Boolean, String>> resultCallback;
	private Animation showAnimation;
	private Animation hideAnimation;
	private EditText mailField;
	private String pendingToken;

	public static ResultCallback getResultCallback(RegisterForm form) {
		return form.resultCallback;
	}

	public RegisterForm(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public RegisterForm(Context context) {
		super(context);
		initViews(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps taps on the panel from reaching the views beneath it.
		return true;
	}

	private void initViews (Context context) {
		final int registerId = ResourceHelper.getIdentifier(context, "layout", "register");
		final LayoutInflater inflater = InflaterFactory.getInflater(context);
		inflater.inflate(registerId, this);
		//register social networks fragments
		final List<String> menuItems = Arrays.asList(AppConfigProvider.getInstance().menuItems);
		
		// The social block is built only when the configured menu items contain "social";
		// otherwise its stub stays uninflated.
		if (menuItems.contains("social")) {
			final ViewStub social = (ViewStub)this.findViewById(ResourceHelper.getId(context, "social_stub"));
			social.inflate();
			Context activity = ResourceHelper.getActivity(context);
			// The fragments need the support fragment manager, so any other kind of host makes
			// construction fail with IllegalArgumentException.
			if(activity instanceof FragmentActivity){
				FragmentTransaction ft = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
				final GmsFragment gmsFragment = new GmsFragment();
				gmsFragment.setResultListener(this);
				ft.replace(ResourceHelper.getId(context, "gms_fragment"), gmsFragment);
				final FbFragment fbFragment = new FbFragment();
				fbFragment.setResultListener(this);
				ft.replace(ResourceHelper.getId(context, "fb_fragment"), fbFragment);
				// commit schedules the transaction, so the fragments are attached after this
				// constructor returns, not inside it.
				ft.commit();
			} else {
				throw new IllegalArgumentException("Context should be an FragmentActivity instance");
			}
		}
		
		final String fontPath = ResourceHelper.getFontPath(context, "plumbc_b");
		final Typeface tf = Typeface.createFromFile(fontPath);
		
		final Button registerButt = (Button)findViewById(ResourceHelper.getId(context, "registerButton"));
		registerButt.setTypeface(tf);
		registerButt.setOnClickListener( new RegisterSubmitListener(this) );
		
		final Button exitButt = (Button)findViewById(ResourceHelper.getId(context, "registerExitButton"));
		exitButt.setOnClickListener(new RegisterExitListener(this));
		
		showAnimation = ResourceHelper.createShowAnimation();
		hideAnimation = ResourceHelper.createHideAnimation();
		
		hideAnimation.setAnimationListener(new RegisterAnimationListener(this));
		
		mailField =(EditText)findViewById(ResourceHelper.getId(context, "registerMail")); 
		
		final TextView pushText = (TextView)findViewById(ResourceHelper.getId(context, "termsOfUse"));
		TextLinkHelper.linkify(pushText, new TermsClickListener(this));
		
		pushText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public final void show() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			startAnimation(showAnimation);
		}
	}
	
	public final void hide() {
		// hide does not change visibility itself; it only starts hideAnimation, whose listener was
		// attached in initViews.
		if (getVisibility() == View.VISIBLE) {
			startAnimation(hideAnimation);
		}
	}

	public final boolean isShowing() {
		// Once the hide animation has started, the form no longer counts as showing even though it
		// is still VISIBLE.
		return getVisibility() == View.VISIBLE && !hideAnimation.hasStarted();
	}
	
	public void setOnRegister(ResultCallback<Pair<Boolean, String>> resultCallback) {
		this.resultCallback = resultCallback;
	}
	
	public static void submitRegister(RegisterForm form) {
		// The address is sent exactly as typed; nothing here trims it or checks for an empty
		// field.
		final String mailWord = form.mailField.getText().toString();//find input field data
		final RegisterRequest req = new RegisterRequest(mailWord);
		
		form.sendRequest(req);
	}
	
	private void sendRequest(Request req) {
		final LoadingDialog dialog = LoadingDialog.show(getContext());
		
		// A false result dismisses the dialog at once. On true, the dialog stays open, and the
		// only other reference to it is held by the RegisterRequestCallback.
		if (!AuthManager.getInstance().execute(req, new RegisterRequestCallback(this, dialog))) {
			dialog.dismiss();
		}
	}
	
	public static void hideKeyboard(RegisterForm form) {
		final InputMethodManager imm = (InputMethodManager) form.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(form.getApplicationWindowToken(), 0);
	}
	
	public static String getPendingToken(RegisterForm form) {
		return form.pendingToken;
	}

	@Override
	public final void onRegisterResult(RegisterResult result) {
		// A social sign-in result becomes an ordinary register request, built from its e-mail
		// address and profile fields.
		final RegisterRequest request = new RegisterRequest(result.getEmail());
		
		request.setFirstName(result.getFirstName());
		request.setLastName(result.getLastName());
		request.setNickname(result.getNickname());
		request.setGender(result.getGender());
		request.setBirthday(result.getBirthday());
		
		// The token is stored before sendRequest, so getPendingToken can already read it while the
		// request is in flight.
		pendingToken = result.getToken();
		
		sendRequest(request);
	}
	
}
