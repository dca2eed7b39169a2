package com.galrirel.haoapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
