/*
 * A Gallery that clips its drawing to a rounded rectangle covering the whole view while clip is
 * on; clip is set from the XML attribute or through setClip. readAttributes, called by every
 * constructor, reads the attributes and sets up the paints, corner radius and path. onSizeChanged
 * then rebuilds the path for each new size.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Gallery;

import com.telbevio.sdk.ResourceHelper;

public class ZeeGallery extends Gallery {
	
	
	
	/**
	 * The order gives the indexes that the readAttributes switch uses: 0 for clip, 1 for gravity
	 * and 2 for margin_left.
	 */
	private static final String[] attrNames = new String[] {"clip", "gravity", "margin_left"};
	private boolean clip = false;
	private float density;
	private Paint bluePaint;
	private Paint whitePaint;
	private Path clipPath;
	private float cornerRadius;

	public ZeeGallery(Context context) {
		super(context);
		
		// With null attributes no indexes come back, so clip stays false.
		readAttributes(context, null);
	}

	public ZeeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public ZeeGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (clip) {
			canvas.clipPath(clipPath);
		}
		
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		final RectF bounds = new RectF(0, 0, w, h);
		clipPath.rewind();
		clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		final int[] attribs = ResourceHelper.getStyleable(context, attrNames);
		// The styleable array is resolved by name at run time, so the case numbers follow only the
		// order of attrNames.
		final TypedArray a = context.obtainStyledAttributes(attrs, attribs);
		
		final int count = a.getIndexCount();
		for (int i = 0; i < count; ++i) {
			final int attr = a.getIndex(i);
			switch (attr) {
			case 0:
				clip = a.getBoolean(attr, true);
				break;
			case 1:
				a.getInt(attr, 2);
				break;
			case 2:
				a.getDimension(attr, 0);
				break;
			}
		}
		
		a.recycle();
		
		whitePaint = new Paint();
		
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Paint.Style.FILL);
		
		bluePaint = new Paint();
		
		bluePaint.setColor(Color.rgb(40, 40, 255));
		bluePaint.setStyle(Paint.Style.FILL);
		
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		
		// Seven dp; for example, a density of 1.5 gives a 10.5 px corner radius.
		cornerRadius = 7 * density;
		
		clipPath = new Path();
	}
	
	public void setClip(boolean value) {
		clip = value;
	}
}
