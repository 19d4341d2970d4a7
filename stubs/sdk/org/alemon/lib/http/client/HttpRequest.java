/*
 * Stand-in for the outside HTTP library's request type (org.alemon.lib): the two methods the app
 * sends with.
 */
package org.alemon.lib.http.client;

public final class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
