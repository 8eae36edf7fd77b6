package com.telbevio.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telbevio.sdk.ClaimClickListener;
import com.telbevio.sdk.ClosePanelClickListener;
import com.telbevio.sdk.R;
import com.telbevio.sdk.ShareClickListener;
import com.telbevio.sdk.StartClickListener;
import com.telbevio.sdk.ToggleLayoutsClickListener;
import com.telbevio.sdk.ui.UpdatedLayout;

/**
 * Test activity showing the single reward layout with its buttons.
 */
public class TestGameActivity extends Activity {

	/** 
	 * Holds the first layout.
	 */
	private UpdatedLayout firstLayout;
	
	/**
	 * Holds the second layout.
	 */
	private UpdatedLayout secondLayout;
	
	/**
	 * Holds the third layout.
	 */
	private UpdatedLayout thirdLayout;
	
	/**
	 * Wires every button of the single_reward layout. findViewById results are used without null
	 * checks, so each id must exist in that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// first we set the main background layout
		setContentView(R.layout.single_reward);
		
		// after that we set and initialize the close button
		findViewById(R.id.singlerw_close_button).setOnClickListener(new ClosePanelClickListener(this));
		
		// after that we set and initialize the layouts 
		RelativeLayout mainLayout = 
				(RelativeLayout) findViewById(R.id.singlerw_main_layout);
		RelativeLayout codeLayout = 
				(RelativeLayout) findViewById(R.id.singlerw_code_layout);
		
		// after that we set and initialize the toggler button for the two layouts
		Button toggleButton = (Button) findViewById(R.id.singlerw_toggle_layout);
		// The toggle listener receives both layouts and switches between the main view and the
		// code view.
		toggleButton.setOnClickListener(new ToggleLayoutsClickListener(this,
				mainLayout, codeLayout));
		
		// after that we set and initialize the share button
		Button shareButton = (Button) findViewById(R.id.singlerw_share_button);
		shareButton.setOnClickListener(new ShareClickListener(this));
		
		// after that we set and initialize the claim button
		Button claimButton = (Button) findViewById(R.id.singlerw_claim_button);
		claimButton.setOnClickListener(new ClaimClickListener(this));
		
		// finally we set and initialize the start button
		Button startButton = (Button) findViewById(R.id.singlerw_start_button);
		startButton.setOnClickListener(new StartClickListener(this));
	}

	/**
	 * Gets the first layout.
	 * 
	 * @return {@link UpdatedLayout}	The first layout.
	 */
	public static UpdatedLayout getFirstLayout(TestGameActivity activity) {
		// These static accessors take the activity explicitly. The three fields are only ever read
		// or written through them.
		return activity.firstLayout;
	}

	/**
	 * Sets the first layout.
	 * 
	 * @param firstLayout	The first layout to be set.
	 */
	public static void setFirstLayout(TestGameActivity activity, UpdatedLayout firstLayout) {
		activity.firstLayout = firstLayout;
	}

	/**
	 * Gets the second layout.
	 * 
	 * @return {@link UpdatedLayout}	The second layout.
	 */
	public static UpdatedLayout getSecondLayout(TestGameActivity activity) {
		return activity.secondLayout;
	}

	/**
	 * Sets the second layout.
	 * 
	 * @param secondLayout	The second layout to be set.
	 */
	public static void setSecondLayout(TestGameActivity activity, UpdatedLayout secondLayout) {
		activity.secondLayout = secondLayout;
	}

	/**
	 * Gets the third layout.
	 * 
	 * @return {@link UpdatedLayout}	The third layout.
	 */
	public static UpdatedLayout getThirdLayout(TestGameActivity activity) {
		return activity.thirdLayout;
	}

	/**
	 * Sets the third layout.
	 * 
	 * @param thirdLayout	The third layout to be set.
	 */
	public static void setThirdLayout(TestGameActivity activity, UpdatedLayout thirdLayout) {
		activity.thirdLayout = thirdLayout;
	}
}
