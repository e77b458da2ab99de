package com.renlarex.steward;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
