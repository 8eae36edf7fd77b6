package com.telbevio.sdk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.telbevio.sdk.ui.ZeeGallery;

/**
 * Decodes the default banner, given as {resId, width, height}, off the main thread and shows it
 * as the gallery's background until the banners come.
 */
public class BannerLoadTask extends AsyncTask<Integer, Void, Bitmap> {

    private final Resources resources;
    private final ZeeGallery gallery;

    public BannerLoadTask(Resources resources, ZeeGallery gallery) {
        this.resources = resources;
        this.gallery = gallery;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        // The params are {resId, width, height}, while decodeScaled takes width, height, then
        // resId, hence the reordering.
        return BitmapUtil.decodeScaled(resources, params[1], params[2], params[0], new BitmapFactory.Options());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A failed decode gives null and leaves the background as it was.
        if (bitmap != null) {
            gallery.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));
        }
    }
}
