package com.zalnevex.relaxandsleep;

/**
 * Automatically generated file. 
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
