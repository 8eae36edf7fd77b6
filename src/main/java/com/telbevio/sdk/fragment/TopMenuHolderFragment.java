/*
 * Abstract base for screens that embed a TopMenu: subclasses supply the layout and receive the
 * menu found under the id "mainTopMenu" right after inflation, which is refreshed on every resume
 * and has its forms hidden on pause.
 */
package com.telbevio.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ui.TopMenu;

public abstract class TopMenuHolderFragment extends Fragment {
	private TopMenu topMenu = null;

	protected abstract int getLayoutId();

	protected abstract void bindTopMenu(TopMenu menu);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		topMenu = (TopMenu) view.findViewById(ResourceHelper.getIdentifier(getActivity(),
				"id", "mainTopMenu"));
		bindTopMenu(topMenu);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.topMenu.refreshView();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (topMenu != null) {
			topMenu.hideForms();
		}
	}
}
