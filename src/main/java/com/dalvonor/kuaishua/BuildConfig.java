package com.dalvonor.kuaishua;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
