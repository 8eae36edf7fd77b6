/*
 * Stand-in for the Facebook SDK 3 web dialogs (a sign-in service's pages). Shown, a dialog
 * completes at once as sent with the values it was given: the requests dialog sends an app request
 * (its parameters) to each id in "to" and answers "to[i]" (with no "to" it sends nothing and answers
 * empty, as when closed); the feed dialog posts its parameters to the user's feed and answers
 * "post_id". A Graph error completes it with a FacebookException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Graph;
import com.facebook.HttpMethod;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    static class BuilderBase<T extends BuilderBase<T>> {
        private final Context mContext;
        private final Session mSession;
        private final Bundle mParams;
        private final boolean mFeed;
        private OnCompleteListener mListener;

        BuilderBase(Context context, Session session, Bundle params, boolean feed) {
            mContext = context;
            mSession = session;
            mParams = params;
            mFeed = feed;
        }

        @SuppressWarnings("unchecked")
        public T setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return (T) this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            super(context, session, params, false);
        }
    }

    public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            super(context, session, params, true);
        }
    }

    private final BuilderBase<?> mBuilder;

    private WebDialog(BuilderBase<?> builder) {
        super(builder.mContext);
        mBuilder = builder;
    }

    @Override
    public void show() {
        Bundle values = new Bundle();
        Response response = null;
        if (mBuilder.mFeed) {
            response = Graph.call(mBuilder.mSession, "me/feed", mBuilder.mParams, HttpMethod.POST);
            if (response.getError() == null) {
                values.putString("post_id", (String) response.getGraphObject().getProperty("id"));
            }
        } else if (mBuilder.mParams.getString("to") != null) {
            String[] to = mBuilder.mParams.getString("to").split(",");
            for (int i = 0; i < to.length && (response == null || response.getError() == null); i++) {
                response = Graph.call(mBuilder.mSession, to[i] + "/apprequests", mBuilder.mParams, HttpMethod.POST);
                values.putString("to[" + i + "]", to[i]);
            }
        }
        if (response != null && response.getError() != null) {
            mBuilder.mListener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
        } else {
            mBuilder.mListener.onComplete(values, null);
        }
    }
}
