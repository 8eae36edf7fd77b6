/*
 * Rewrites a text view's text so each URLSpan becomes a ClickableSpan over the same range, which
 * passes the span's url to a callback rather than opening it. setClickableLink and linkify only
 * call bind.
 */
package com.telbevio.sdk;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the links of a text view tell a callback their url when tapped, in place of opening it.
 */
public final class TextLinkHelper {

    private TextLinkHelper() {
    }

    public static void bind(TextView view, final ResultCallback<String> callback) {
        // A spannable copy is built so spans can be removed and added; the changed copy is set
        // back on the view at the end.
        SpannableString text = new SpannableString(view.getText());
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // Dropping the URLSpan leaves the new span as the only clickable span on that range,
            // so the tap reaches the callback instead of opening the url.
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The url is read from the removed span, which the anonymous class still
                    // holds.
                    callback.onResult(link.getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
    }

    public static void setClickableLink(TextView view, ResultCallback<String> callback) {
        bind(view, callback);
    }

    public static void linkify(TextView view, ResultCallback<String> callback) {
        bind(view, callback);
    }
}
