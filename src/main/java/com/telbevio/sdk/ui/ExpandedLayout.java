/*
 * Collapsible section: a header with a label, a check box and a click area is built from one of
 * two layouts. Every child added afterwards, including those from XML, goes into an inner content
 * layout rather than into this view. The check box shows the expanded attribute, and both its
 * change listener and the click area's listener are built with this view. setChecked slides the
 * content in or out with a 500 ms translation. Styled attributes set the label text, color and
 * size, the two backgrounds and the initial expanded state.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevio.sdk.CheckedChangeListener;
import com.telbevio.sdk.ExpandAnimationListener;
import com.telbevio.sdk.ExpandClickListener;
import com.telbevio.sdk.ResourceHelper;

public class ExpandedLayout extends LinearLayout {
    /**
     * The switch cases use these positions, from 0 for text to 6 for expandedContentBackground, so
     * the order must not change.
     */
    private static final String[] ATTRIBUTE_NAMES = {"text", "useLeft", "expanded",
            "textColor", "textSize", "expandedBackground", "expandedContentBackground"};
    private TextView textView;
    private CheckBox checkBox;
    private RelativeLayout headerLayout;
    private LinearLayout buttonLayout;
    private LinearLayout expandContent;
    private LinearLayout clickArea;

    /**
     * This stays true until the first non-header child is added, and while it is true setChecked
     * does nothing.
     */
    private boolean contentEmpty = true;
    private boolean expanded = false;
    private Animation.AnimationListener animationListener = new ExpandAnimationListener(this);

    public static LinearLayout getExpandContent(ExpandedLayout layout) {
        return layout.expandContent;
    }

    public static CheckBox getCheckBox(ExpandedLayout layout) {
        return layout.checkBox;
    }

    public ExpandedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean useLeft = false;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceHelper.getStyleable(context, ATTRIBUTE_NAMES));
        // The first pass reads only useLeft, because that choice decides which header layout is
        // inflated before the other attributes can be applied to its views.
        final int n = typedArray.getIndexCount();
        // attribute indices follow the order of ATTRIBUTE_NAMES
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 1:
                    useLeft = typedArray.getBoolean(attr, false);
                    break;
            }
        }
        // useLeft true selects expanded_button_left; otherwise expanded_button is used.
        int id = useLeft ? ResourceHelper.getIdentifier(context, "layout", "expanded_button_left")
                : ResourceHelper.getIdentifier(context, "layout", "expanded_button");
        final LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent so that it can be added later through the addView
        // override, which recognises it.
        headerLayout = (RelativeLayout) inflater.inflate(id, null);
        textView = (TextView) headerLayout.findViewById(
                ResourceHelper.getId(context, "expandedText"));
        checkBox = (CheckBox) headerLayout.findViewById(
                ResourceHelper.getId(context, "expandedCheckBox"));
        buttonLayout = (LinearLayout) headerLayout.findViewById(
                ResourceHelper.getId(context, "expandContent"));
        expandContent = (LinearLayout) headerLayout.findViewById(
                ResourceHelper.getId(context, "expandedContentWrap"));
        clickArea = (LinearLayout) headerLayout.findViewById(
                ResourceHelper.getId(context, "expandedButtonLayout"));
        clickArea.setClickable(true);
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    textView.setText(typedArray.getString(attr));
                    break;
                case 2:
                    expanded = typedArray.getBoolean(attr, false);
                    break;
                case 1:
                    useLeft = typedArray.getBoolean(attr, false);
                    break;
                case 3:
                    textView.setTextColor(
                            typedArray.getColor(attr, Color.WHITE));
                    break;
                case 4:
                    // getDimension already converts units to pixels, so the size is applied as
                    // pixels; a missing size defaults to 8 px and a missing color to white.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            typedArray.getDimension(attr, 8.0f));
                    break;
                case 5:
                    clickArea.setBackgroundDrawable(typedArray.getDrawable(attr));
                    break;
                case 6:
                    // A value that is no resource falls back to 0, no background.
                    expandContent.setBackgroundResource(typedArray.getResourceId(attr, 0));
                    break;
            }
        }
        // The array is recycled after both passes and must not be read after this.
        typedArray.recycle();

        // The check state is set after the attribute pass so the box reflects the expanded
        // attribute. The change listener is attached only afterwards, so this first setChecked
        // does not reach CheckedChangeListener.
        checkBox.setChecked(expanded);
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
        clickArea.setOnClickListener(new ExpandClickListener(this));

        // The header goes through the addView override, which passes it on to the real
        // LinearLayout.
        this.addView(headerLayout);
        this.invalidate();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads all funnel into this method, so children inflated
        // from XML into this view are redirected too.
        if (child.equals(headerLayout)) {
            super.addView(child, index, params);
        } else {
            // The index applies within buttonLayout, not within this view.
            buttonLayout.addView(child, index, params);
            contentEmpty = false;
            // Content is shown right away only when the expanded attribute was true.
            if (expanded) {
                expandContent.setVisibility(VISIBLE);
            }
        }
    }

    public void setChecked(boolean checked) {
        if (!contentEmpty) {
            TranslateAnimation animation;
            if (checked) {
                expandContent.setVisibility(VISIBLE);
                // The content is made visible before the slide so the motion can be seen; for
                // content 200 px high it starts at y -200 and slides down to 0, entering from
                // above.
                animation = new TranslateAnimation(0, 0, -expandContent.getHeight(), 0);
            } else {
                // Collapsing slides from 0 up to -200 for 200 px of content. Visibility is not
                // changed here; the animation listener runs when the slide ends.
                animation = new TranslateAnimation(0, 0, 0, -expandContent.getHeight());
                animation.setAnimationListener(animationListener);
            }
            animation.setDuration(500);
            // An accelerate factor of 1.0 gives a quadratic ease-in.
            animation.setInterpolator(new AccelerateInterpolator(1.0f));
            expandContent.startAnimation(animation);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
