/* Stand-in for the Parse SDK's sign-up callback (the Parse service is shut down). */
package com.parse;

public interface SignUpCallback {
    void done(ParseException e);
}
