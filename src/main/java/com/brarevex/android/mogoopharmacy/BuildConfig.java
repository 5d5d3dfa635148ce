package com.brarevex.android.mogoopharmacy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
