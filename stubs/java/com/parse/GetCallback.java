/* Stand-in for the Parse SDK's query callback (the Parse service is shut down). */
package com.parse;

public interface GetCallback<T extends ParseObject> {
    void done(T object, ParseException e);
}
