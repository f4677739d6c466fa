package com.solmetec.apps.dj99;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.solmetec.apps.dj99";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "QQ";
    public static final int VERSION_CODE = 1104;
    public static final String VERSION_NAME = "1.1.04";
}
