package com.calbedor.dealers;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
