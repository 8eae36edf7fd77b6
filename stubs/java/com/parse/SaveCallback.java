/* Stand-in for the Parse SDK's save callback (the Parse service is shut down). */
package com.parse;

public interface SaveCallback {
    void done(ParseException e);
}
