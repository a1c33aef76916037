package com.melsatia.qyzs.android.offical;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.melsatia.qyzs.android.offical";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 102;
    public static final String VERSION_NAME = "10.2";
}
