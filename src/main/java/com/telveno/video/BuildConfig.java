package com.telveno.video;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
