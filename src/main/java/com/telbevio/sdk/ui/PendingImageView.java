/*
 * Shows an image fetched from a URL through the shared ImageLoader, with a preloader view inflated
 * from a ViewStub next to it. Construction reads theme and XML attributes first, because initViews
 * needs the resulting scale type and preloader layout, and then inflates the layout named by
 * getLayoutName. setImgUrl clears the current image, which also hides the preloader, and starts a
 * load only when canLoadImage allows it. The load uses the ImageLoadingAdapter that initViews
 * installs, unless setImageLoadingListener replaces it. Subclasses change only the layout name,
 * and that layout must hold the ViewStub and ImageView that initViews looks up by id.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ImageLoadingAdapter;
import com.telbevio.sdk.CacheMode;
import com.telbevio.sdk.ImageLoadOptions;
import com.telbevio.sdk.ImageLoader;
import com.telbevio.sdk.ImageLoadingListener;

public class PendingImageView extends LinearLayout {
	
	/**
	 * The order here fixes the index readAttributes switches on: 0 for defaultImg, 1 for
	 * showPreloader and 2 for preloaderLayout.
	 */
	private static final String[] DEFAULT_ATTRS = {"defaultImg", "showPreloader", "preloaderLayout"};
	/**
	 * Cached once, so a theme integer can be used directly as an index into the ScaleType
	 * constants.
	 */
	private static final ImageView.ScaleType[] SCALE_TYPES = ImageView.ScaleType.values();
	
	private ImageView imageView = null;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
	private View preloaderView = null;
	private String imgUrl = null;
	private boolean showPreloader = false;
	/**
	 * Zero means no layout was given in XML, and initViews then keeps the stub's own layout
	 * resource.
	 */
	private int preloaderLayoutId = 0;
	
	private Drawable defaultDrawable;
	private ImageLoadingListener imageLoadingListener;
	
	public PendingImageView(Context context) {
		this(context, (String) null);
	}
	
	public PendingImageView(Context context, String imgUrl) {
		super(context);
		
		initViews(context);
		setImgUrl(imgUrl);
	}

	public PendingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Both reads must run before initViews, which applies scaleType and preloaderLayoutId
		// while inflating.
		readThemeAttributes(context);
		readAttributes(context, attrs);
		initViews(context);
		
		preloaderView.setVisibility(showPreloader ? View.VISIBLE : View.INVISIBLE);
	}
	
	public static View getPreloader(PendingImageView view) {
		return view.preloaderView;
	}
	
	/**
	 * Only the inner ImageView changes; the scaleType field is used only during initViews and
	 * keeps its old value.
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		this.imageView.setScaleType(scaleType);
	}
	
	public final String getImgUrl() {
		return imgUrl;
	}
	
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;

		// Clears the old image and hides the preloader even when no new load is started.
		setImageDrawable(null);
		
		if (canLoadImage()) {
			ImageLoadOptions options = new ImageLoadOptions();
			options.cacheInMemory = true;
			options.cacheOnDisk = true;
			options.cacheMode = CacheMode.MEMORY_SAVING;
			
			// Layout params exist only once the view has been given them by a parent or caller;
			// their width and height may be MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than
			// pixels, and are passed on unchanged.
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			if(lp != null){
				options.width = lp.width;
				options.height = lp.height;
			}
			
			ImageLoader.getInstance().displayImage(imgUrl, imageView, options.build(), imageLoadingListener);
		}
	}
	
	public final void showDefaultImage() {
		if (defaultDrawable != null) {
			imageView.setImageDrawable(defaultDrawable);
			invalidate();
		}
	}
	
	public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
		this.imageLoadingListener = imageLoadingListener;
	}
	
	public void setImageDrawable(Drawable drawable) {
		preloaderView.setVisibility(View.INVISIBLE);
		
		imageView.setImageDrawable(drawable);
	}
	
	public void setImageBitmap(Bitmap bm) {
		preloaderView.setVisibility(View.INVISIBLE);
		
		imageView.setImageBitmap(bm);
	}

	public final Drawable getDisplayedDrawable() {
		return imageView != null ? imageView.getDrawable() : null;
	}

	public final View getPreloaderView() {
		return preloaderView;
	}
	
	public final boolean isLoading() {
		return canLoadImage() && preloaderView.getVisibility() != View.VISIBLE;
	}

	private boolean canLoadImage() {
		// A null listener, as after setImageLoadingListener(null), blocks loading, and so does a
		// listener whose ignoresFurtherImageLoading flag is set. A null or empty URL also blocks
		// it: for "" the length is 0, so the result is false.
		final boolean notIgnoresFurtherImageLoading = imageLoadingListener != null && !imageLoadingListener.ignoresFurtherImageLoading;

		return notIgnoresFurtherImageLoading && imgUrl != null && imgUrl.length() != 0;
	}

	protected String getLayoutName() {
		return "pending_image_view";
	}

	private void initViews(Context context) {
		final LayoutInflater inflater = InflaterFactory.getInflater(context);
		
		inflater.inflate(ResourceHelper.getLayoutId(context, getLayoutName()), this, true);
		
		final ViewStub preloaderImg = (ViewStub)findViewById(ResourceHelper.getId(context, "zeeImagePreloader"));
		
		// A layout id taken from the XML attribute wins; otherwise the stub's own layout resource
		// is reused.
		if (preloaderLayoutId  == 0) {
			preloaderLayoutId = preloaderImg.getLayoutResource();
		}
		
		preloaderImg.setLayoutResource(preloaderLayoutId );
		// Inflating replaces the stub in the hierarchy, so the returned view is the only handle
		// kept to the preloader.
		preloaderView = preloaderImg.inflate();
		
		imageView = (ImageView) findViewById(ResourceHelper.getId(context, "zeeImage"));
		imageView.setScaleType(scaleType);
		
		// This is set last in construction, so a listener of the caller's own must be set
		// afterwards through setImageLoadingListener.
		imageLoadingListener = new ImageLoadingAdapter(this);
	}
	
	@Override
	protected void onAttachedToWindow () {
		super.onAttachedToWindow();
		final ViewGroup.LayoutParams mainLp = getLayoutParams();
		final ViewGroup.LayoutParams imgLp = imageView.getLayoutParams();
		// The inner image takes the outer view's requested width and height, so a fixed size on
		// this view also sizes the picture.
		imgLp.width = mainLp.width;
		imgLp.height = mainLp.height;
		imageView.setLayoutParams(imgLp);
	}
	
	private void readThemeAttributes(final Context context) {
		// obtainStyledAttributes needs the ids ascending.
		final int[] themeAttrs = new int[] {
			android.R.attr.layout_width,
			android.R.attr.layout_height,
			android.R.attr.scaleType
		};
		
		final Resources.Theme theme = context.getTheme();
		final TypedArray a = theme.obtainStyledAttributes(themeAttrs);
		final int n = a.length();
		for (int i = 0; i < n; ++i) {
			final int attr = a.getIndex(i);
			
			switch (attr) {
			// Matches only when getIndex returns 2, which is the position of scaleType in
			// themeAttrs.
			case 2:
				// The default of -1 keeps FIT_XY; any other value is used as a ScaleType ordinal,
				// e.g. 1 picks SCALE_TYPES[1].
				final int id = a.getInt(attr, -1);
				
				this.scaleType = ImageView.ScaleType.FIT_XY;
				
				if (id >= 0) {
					this.scaleType = SCALE_TYPES[id];
				}
				break;
			}
		}
		
		// TypedArrays come from a framework pool and must be recycled once they have been read.
		a.recycle();
	}
	
	private void readAttributes(final Context context, final AttributeSet attrs) {
		// The styleable array is resolved by attribute name at run time, so the case numbers below
		// depend only on the order of DEFAULT_ATTRS.
		final int[] attribs = ResourceHelper.getStyleable(context, DEFAULT_ATTRS);
		final TypedArray a = context.obtainStyledAttributes(attrs, attribs);
		
		final int count = a.getIndexCount();
		for (int i = 0; i < count; ++i) {
			final int attr = a.getIndex(i);
			switch (attr) {
			case 0:
				defaultDrawable = a.getDrawable(attr);
				break;
			case 1:
				showPreloader = a.getBoolean(attr, false);
			case 2:
				preloaderLayoutId  = a.getResourceId(attr, 0);
				break;
			}
		}
		
		a.recycle();
	}
}
