package com.orange.scc;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
