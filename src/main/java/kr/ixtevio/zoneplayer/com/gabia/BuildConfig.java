package kr.ixtevio.zoneplayer.com.gabia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
