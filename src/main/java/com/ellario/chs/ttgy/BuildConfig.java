package com.ellario.chs.ttgy;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
