package com.torralin.DeathMoto2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
