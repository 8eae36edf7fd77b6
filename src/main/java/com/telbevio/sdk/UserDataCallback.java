/*
 * Runs when the batched points and profile requests finish. On success it reads both requests'
 * results, puts the points in the activity's top menu, and puts the nick, or the name when the
 * nick is empty, with the avatar in the action bar. On failure it shows the error text as a long
 * toast.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.telbevio.sdk.activity.BarActivity;

/**
 * Hears the batch of the user's points and profile: the points go to the top menu, the nick (or
 * name) and avatar to the action bar.
 */
public class UserDataCallback implements RequestCallback<Void> {

    private final BarActivity activity;
    private final PointsRequest pointsRequest;
    private final Context context;
    private final ProfileRequest profileRequest;

    public UserDataCallback(BarActivity activity, PointsRequest pointsRequest, Context context,
            ProfileRequest profileRequest) {
        this.activity = activity;
        this.pointsRequest = pointsRequest;
        this.context = context;
        this.profileRequest = profileRequest;
    }

    @Override
    public void onSuccess(Void result) {
        activity.topMenu.setPoints(pointsRequest.getResult());
        Profile profile = profileRequest.getResult();
        ActionBarHelper helper = activity.actionBarHelper;
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty nick falls back to the
        // profile's name.
        helper.userNameView.setText(TextUtils.isEmpty(profile.getNick()) ? profile.getName() : profile.getNick());
        // With no avatar url the SDK's bundled user drawable is shown instead of a downloaded
        // picture.
        if (TextUtils.isEmpty(profile.getAvatar())) {
            helper.userImageView.setImageDrawable(
                    context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "user")));
        } else {
            helper.userImageView.setImgUrl(profile.getAvatar());
        }
    }

    @Override
    public void onFailure(String error) {
        // The error string from the request is shown as it is, using the context passed in.
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }
}
