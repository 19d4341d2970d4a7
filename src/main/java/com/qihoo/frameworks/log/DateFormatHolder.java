/*
 * Per-thread holder: the first get() on each thread creates a yyyy-MM-dd SimpleDateFormat, since
 * one instance must not be shared between threads.
 */
package com.qihoo.frameworks.log;

import java.text.SimpleDateFormat;

final class DateFormatHolder extends ThreadLocal {

    @Override
    protected final Object initialValue() {
        return createFormatter();
    }

    private static SimpleDateFormat createFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
