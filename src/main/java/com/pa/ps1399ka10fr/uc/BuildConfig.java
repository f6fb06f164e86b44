package com.pa.ps1399ka10fr.uc;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
