/*
 * Stand-in for the outside HTTP library's failure (org.alemon.lib): carries the HTTP status, or 0
 * when the request never got one.
 */
package org.alemon.lib.http.exception;

public class HttpException extends Exception {
    private final int statusCode;

    public HttpException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
