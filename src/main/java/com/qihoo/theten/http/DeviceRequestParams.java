/*
 * Request parameters that always start with a fixed imei header.
 */
package com.qihoo.theten.http;

import org.alemon.lib.http.RequestParams;

public final class DeviceRequestParams extends RequestParams {
    public DeviceRequestParams() {
        super();
        addHeader("imei", "ad");
    }
}
