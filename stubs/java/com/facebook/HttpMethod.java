/*
 * Stand-in for the Facebook SDK 3 HTTP methods; a request given none is a GET.
 */
package com.facebook;

public enum HttpMethod {
    /**
     * No GET here, unlike the SDK; null stands for it.
     */
    POST, DELETE
}
