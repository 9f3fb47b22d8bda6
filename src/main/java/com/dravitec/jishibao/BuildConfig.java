package com.dravitec.jishibao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
