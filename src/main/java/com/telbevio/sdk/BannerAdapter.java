/*
 * Backs the home gallery with a list of banners. setBanners swaps in the list and the size every
 * image is laid out at, then notifyDataSetChanged makes the gallery rebuild its rows. getView
 * reuses a recycled PendingImageView or makes a new one, then points it at the banner's image url.
 */
package com.telbevio.sdk;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.telbevio.sdk.ui.PendingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home gallery's banners, each shown as an image of the banner size.
 */
public class BannerAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    /**
     * Starts empty, so getCount is 0 until setBanners runs; the list given there is kept as given.
     */
    private List<Banner> banners = new ArrayList<Banner>();
    private int height;
    private int width;

    public BannerAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setBanners(List<Banner> banners, int height, int width) {
        this.banners = banners;
        this.height = height;
        this.width = width;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Banner getItem(int position) {
        return banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The banner's server id serves as the row id, so the gallery's item id equals Banner.id.
        return banners.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a PendingImageView is reused; any other recycled view is dropped for a new one.
        PendingImageView view = convertView instanceof PendingImageView
                ? (PendingImageView) convertView
                : new PendingImageView(activity);
        // The size is set before the url, since the image is loaded for the view's size.
        view.setLayoutParams(new Gallery.LayoutParams(width, height));
        view.setImgUrl(getItem(position).imageUrl);
        return view;
    }
}
