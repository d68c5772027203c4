package biz.obdemex.rosch;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
