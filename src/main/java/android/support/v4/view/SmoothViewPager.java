/*
 * Subclass of ViewPager that swaps its parent's private scroller field by reflection. Each
 * constructor keeps the scroller the parent already holds, so setScroller can install a custom
 * Scroller and setDefaultScroller can put the kept one back.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class SmoothViewPager extends ViewPager {

	private Scroller defaultScroller;
	
	public SmoothViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read after super returns so the parent's field holds what its constructor set; any
		// reflection failure leaves null here.
		defaultScroller = loadScroller();
	}
	
	public SmoothViewPager(Context context) {
		super(context);
		defaultScroller = loadScroller();
	}

	public void setDefaultScroller() {
		setScroller(defaultScroller);
	}
	
	public void setScroller(Scroller scroller) {
		try {
	        Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
	        scrollerField.setAccessible(true);
	        // Any reflection failure is swallowed, leaving the current scroller in place.
	        scrollerField.set(this, scroller);
		} catch (Exception ex) {
		}
	}
	
	// Reads ViewPager's private scroller through reflection.
	private Scroller loadScroller() {
		Scroller scroller = null;
		try {
	        Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
	        scrollerField.setAccessible(true);
	        scroller = (Scroller) scrollerField.get(this);	        
		} catch (Exception ex) {
		}
		return scroller;
	}
}
