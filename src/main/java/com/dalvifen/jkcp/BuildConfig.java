package com.dalvifen.jkcp;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
