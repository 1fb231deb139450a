package com.alvoria.jiaobiao;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
