/* Stand-in for the Parse SDK's login callback (the Parse service is shut down). */
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
