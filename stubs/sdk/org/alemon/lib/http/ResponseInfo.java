/*
 * Stand-in for the outside HTTP library's response holder (org.alemon.lib): only the member the
 * app reads. result holds the response body.
 */
package org.alemon.lib.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
