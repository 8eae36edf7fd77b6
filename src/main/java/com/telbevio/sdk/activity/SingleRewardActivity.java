/*
 * Hosts a SingleRewardFragment in the "content" container and keeps the top menu in step with the
 * fragment back stack. The fragment's arguments are the launching intent's extras. The options
 * menu is suppressed. initTopMenu runs on start, and again with refreshActionBar whenever the back
 * stack empties, such as when a QR code fragment pushed by the reward fragment is popped.
 */
package com.telbevio.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.fragment.SingleRewardFragment;

/**
 * Represents the single reward activity
 */
public class SingleRewardActivity extends BarActivity implements FragmentManager.OnBackStackChangedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Fragment singleRewardFragment = new SingleRewardFragment();
		// The intent extras become the fragment's arguments, so a "cupon_id" extra reaches
		// SingleRewardFragment.setArguments.
		singleRewardFragment.setArguments(getIntent().getExtras());
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Registered before the first commit so every later push or pop, like the QR code
		// fragment, reaches onBackStackChanged.
		fragmentManager.addOnBackStackChangedListener(this);
		
		FragmentTransaction transaction = fragmentManager
				.beginTransaction()
				.replace(ResourceHelper.getContainerId(this, "content"),
						singleRewardFragment);

		// This transaction is not added to the back stack, so the entry count stays 0 until
		// another fragment is pushed.
		transaction.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();

		initTopMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return false;
	}

	@Override
	public void onBackStackChanged() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Only a count of 0, meaning the reward fragment is on top again, rebuilds the top menu
		// and action bar; pops that leave entries do nothing.
		if (fragmentManager.getBackStackEntryCount() == 0) {
			initTopMenu();
			refreshActionBar();
		}
	}

}
