package com.zaltavex.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
