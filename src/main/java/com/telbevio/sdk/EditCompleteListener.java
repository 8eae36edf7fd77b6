package com.telbevio.sdk;

import android.text.Editable;

/**
 * Hears the text an EditSwitcher's user has finished typing.
 */
public interface EditCompleteListener {

    /**
     * Gets the finished text as the editable the user typed into.
     */
    void onComplete(Editable text);
}
