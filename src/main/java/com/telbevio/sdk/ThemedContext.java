package com.telbevio.sdk;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * A context with the SDK's own look (the platform's light theme), whatever the host's theme.
 */
public class ThemedContext extends ContextThemeWrapper {

    public ThemedContext(Context base) {
        // Views inflated with this context take Holo Light rather than the host's theme.
        super(base, android.R.style.Theme_Holo_Light);
    }
}
