package com.example.filmmessager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
