package com.qihoo.theten;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
