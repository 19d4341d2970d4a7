/*
 * Stand-in for the outside HTTP library's failure (org.alemon.lib): the failed request's status
 * line or error.
 */
package org.alemon.lib.http.exception;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
