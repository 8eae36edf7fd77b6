package com.telbevio.sdk;

import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbevio.sdk.ui.PendingImageView;

/**
 * The views of a screen's action bar: the user's name and avatar once signed in, and the extra
 * (menu) button a screen may ask for, which the menu presenter answers.
 */
public class ActionBarHelper {

    public final ActionBar actionBar;
    public final LayoutInflater inflater;
    public boolean showExtraButton;
    public TextView userNameView;
    public PendingImageView userImageView;
    public View extraButtonContainer;
    public View extraButton;
    public MenuPresenter menuPresenter;

    public ActionBarHelper(ActionBar actionBar, LayoutInflater inflater) {
        this.actionBar = actionBar;
        this.inflater = inflater;
    }

    /** Finds the extra button in the bar's new view and hands its taps to the menu presenter. */
    public void bindCustomView(View view) {
        // findViewById gives null when the layout has no view of that id, and the next line then
        // throws.
        extraButtonContainer = view.findViewById(ResourceHelper.getId(view.getContext(), "actionBarExtra"));
        extraButton = extraButtonContainer.findViewById(ResourceHelper.getId(view.getContext(), "actionBarExtraButton"));
        // menuPresenter must be set before this call. The current value is taken, so a later
        // assignment does not reach the button.
        extraButton.setOnClickListener(menuPresenter);
    }
}
