/*
 * An ImageView that clips its drawing to a rounded rectangle covering the whole view, with a
 * corner radius of 5 dp unless setRadius changes it. The clip path is rebuilt in onSizeChanged and
 * applied in onDraw. A software layer is requested at construction so that path clipping can take
 * effect.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RoundImageView extends ImageView {

	private float density;
	private Path clipPath;
	private float radius;
	private RectF bounds;

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initDefaults();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initDefaults();
	}

	public RoundImageView(Context context) {
		super(context);
		
		initDefaults();
	}
	
	/**
	 * The value is taken as pixels, not dp, and reaches the clip path only on the next
	 * onSizeChanged.
	 */
	public void setRadius(int r) {
		radius = r;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// A canvas that rejects clipPath throws UnsupportedOperationException, and the image
			// is then drawn unclipped.
			canvas.clipPath(clipPath);
		} catch (UnsupportedOperationException ignored) {}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int old_w, int old_h) {
		bounds.set(0, 0, w, h);
		clipPath.rewind();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
	}
	
	private void initDefaults() {
		
		final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		
		density = metrics.density;
		
		clipPath = new Path();
		
		// Five density-independent pixels; for example, a density of 2.0 gives a 10 px radius.
		radius = 5 * density;
		
		// setLayerType is looked up reflectively so older platforms without it still work
		try {
			final Method setLayerTypeMethod = this.getClass().getMethod("setLayerType", new Class[] {int.class, Paint.class});
			setLayerTypeMethod.invoke(this, new Object[] {View.LAYER_TYPE_SOFTWARE, null});
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (NoSuchMethodException e) {
		}
		
		bounds = new RectF();
	}
	
}
