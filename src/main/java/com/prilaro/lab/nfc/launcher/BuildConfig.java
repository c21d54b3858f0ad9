package com.prilaro.lab.nfc.launcher;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
