package com.talravan.mobile;

/** What the Android build generates for the app: its version. */
public final class BuildConfig {
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "1.0.8";

    private BuildConfig() {}
}
