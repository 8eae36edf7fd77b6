package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.ui.BarBottom;
import com.telbevio.sdk.ui.BarLevel;
import com.telbevio.sdk.ui.BarTop;
import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.FlyerCard;
import com.telbevio.sdk.ui.UpdatedLayout;

/**
 * This is public interface for accessing TelbeVio API.
 */
public final class TelbeVio {

	
	private TelbeVio() {}
	

    static void initialize() {
        RequestManager.getInstance().setListener(new ConnectionListener());
    }


	/**
	 * Create the bar by given type.
	 * 
	 * @param context The context in which bar will be displayed
	 * @param type Specifies the type of bar, one from ZeeBarType
	 * @return the instance of UpdatedLayout class which contains created bar 
	 */
	public static UpdatedLayout createBar(Context context, ZeeBarType type) {
		UpdatedLayout bar = null;
		Animation anim = null;
		
		// A null type throws a NullPointerException when the switch runs, before the default case
		// is reached.
		switch(type) {
			case BOTTOM: {
				anim = AnimationUtils.makeInChildBottomAnimation(context);
				anim.setDuration(500);
				bar = new BarBottom(context);
				bar.setAnimation(anim);
				break;
			}
			case TOP: {
				// For the TOP and LEVEL bars the AnimationSet is built but never attached. Only
				// the single fade-in animation is set on the bar.
				AnimationSet animations = new AnimationSet(true);
				anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(500);
				animations.addAnimation(anim);
				bar = new BarTop(context);
				bar.setAnimation(anim);
				break;
			}
			case LEVEL: {
				AnimationSet animations = new AnimationSet(true);
				anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(500);
				animations.addAnimation(anim);
				bar = new BarLevel(context);
				bar.setAnimation(anim);
				break;
			}
			default: throw new IllegalArgumentException();
		}
		
		return bar;
	}
	
	
	/**
	 * Create the Flyer view and return a reference to it.
	 * To display the flyer, simply add resulting view to your view hierarchy.
	 * 
	 * @param context The context in which flyer will be displayed
	 * @return the instance of Flyer class 
	 */
	public static Flyer createFlyer(Context context) {
		return new Flyer(context);
	}
	
	
	/**
	 * Create the Flyer view inside the given container and return a reference to it.
	 * The container is cleared first.
	 * @param context The context in which flyer will be displayed
	 * @param flyerContainerId identifier of view group in which flyer will be displayed
	 * @return the instance of Flyer class 
	 */
	public static Flyer createFlyer(Context context, int flyerContainerId) {
		// The context must resolve to an activity whose layout holds a ViewGroup with this id.
		// Otherwise the cast or the removeAllViews call throws.
		final ViewGroup flyerContainer = (ViewGroup) ResourceHelper.getActivity(context).findViewById(flyerContainerId);
        // Anything already in the container is removed, so calling this again replaces the
        // previous flyer instead of stacking another one.
        flyerContainer.removeAllViews();
        return Flyer.createFlyer(context, flyerContainer);
	}
	
	
	/**
	 * Create the FlyerCard view, add it to the given container and return a reference to it.
	 * The container is cleared first.
	 * @param context The context in which flyer will be displayed
	 * @param flyerContainerId identifier of view group in which flyer will be displayed
	 * @return the instance of FlyerCard class 
	 */
	public static FlyerCard createFlyerCard(Context context, int flyerContainerId) {
		final ViewGroup flyerContainer = (ViewGroup) ResourceHelper.getActivity(context).findViewById(flyerContainerId);
        flyerContainer.removeAllViews();
        
        FlyerCard card = new FlyerCard(context, flyerContainer);
        
        // The card fills the container in both directions, and the weight of 17 takes effect only
        // when the container is a LinearLayout.
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 17.0f);
        flyerContainer.addView(card, llparams);
        
        return card;
	}
	
	
	/**
	 * Sends data about reached level and earned points.
	 * @param level
	 * @param points
	 */
	public static void sendPoints(int level, int points) {
		// No callback is passed, so the caller gets no report of whether the points were sent.
		RequestManager.getInstance().sendPoints(level, points, null);
	}
	
	
	/**
	 * Gets information about user earned points.
	 * @return
	 */
	public static int getPoints() {
		return RequestManager.getInstance().getPoints();
	}


	/**
	 * Determines whether TelbeVio is authorized.
	 * @return true if TelbeVio is authorized, otherwise false.
	 */
	public static boolean isAuthorized() {
		return AuthManager.getInstance().isAuthorized();
	}
	
	
	/**
	 * Send purchase price to the server
	 * @param productId is the id of purchased product
	 * @param productPrice is cost of purchased product
	 */
	public static void sendMoneyStatistics(String productId, double productPrice) {
		RequestManager.getInstance().sendMoneyStatistics(productId, productPrice, null);
	}
	
	
	/**
	 * Opens SDK home screen activity
	 * @param context 
	 */
	public static void displaySdkHomeScreen(Context context) {
		// When there is no connection, a toast is shown and the home screen is not opened.
		if (!RequestManager.getInstance().isConnected()) {
			Toast.makeText(context, ResourceHelper.getString(context, "toast_cant_connect_to_zee"), Toast.LENGTH_LONG).show();
		} else {
			// The activity is started with the caller's context and no extra flags. A non-activity
			// context may need a new-task flag for this to work.
			Intent intent = new Intent(context, EntryActivity.class);
			context.startActivity(intent);
		}
	}

	
	/**
	 * Returns the entry activity class of the SDK.
	 * @return activity class used as the SDK entry point
	 */
	public static Class<?> getEntryActivityClass() {
		return FeaturedOffersActivity.class;
	}
}
