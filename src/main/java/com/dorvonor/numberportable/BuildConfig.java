package com.dorvonor.numberportable;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
