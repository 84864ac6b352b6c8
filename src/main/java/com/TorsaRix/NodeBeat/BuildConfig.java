package com.TorsaRix.NodeBeat;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
