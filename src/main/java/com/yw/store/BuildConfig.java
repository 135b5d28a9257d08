package com.yw.store;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
