/*
 * When the user confirms, decodes the picture at the uri, scaled to fit about 110 by 110, then
 * encodes it as PNG and base64 and uploads it with an AvatarRequest. On success the action bar is
 * refreshed and a toast confirms the save. On failure the request's error text is shown as a
 * toast. A picture that cannot be opened or decoded shows an error toast and sends nothing.
 */
package com.telbevio.sdk;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.telbevio.sdk.activity.PersonalActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * On the user's confirmation, uploads the picked picture, scaled down, as the avatar and refreshes
 * the action bar to show it.
 */
public class AvatarConfirmListener implements DialogInterface.OnClickListener {

    private final PersonalActivity activity;
    private final Uri uri;

    public AvatarConfirmListener(PersonalActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bitmap bitmap;
        try {
            bitmap = PersonalActivity.decodeSampledBitmap(activity, uri, 110, 110);
        } catch (FileNotFoundException | SecurityException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Toast.makeText(activity, ResourceHelper.getString(activity, "profile_avatar_unreadable"),
                    Toast.LENGTH_LONG).show();
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps line breaks out of the base64 string sent as the "image" field.
        AvatarRequest request = new AvatarRequest(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        request.setCallback(new RequestCallback<String>() {
            @Override
            public void onSuccess(String avatar) {
                activity.refreshActionBar();
                Toast.makeText(activity, ResourceHelper.getString(activity, "profile_avatar_saved"),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        });
        RequestManager.getInstance().execute(request);
    }
}
