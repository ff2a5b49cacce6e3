/*
 * Stand-in for com.inzoom.comjni.Dll, the loader of a commercial Windows COM bridge that needs a
 * licence key. No registry serves it. This stand-in always refuses: runRoyaltyFree throws and
 * isLoaded stays false. No key is made for it.
 */
package com.inzoom.comjni;

/**
 * Loader of the native COM bridge; here it never loads.
 */
public final class Dll {

	private Dll() {
	}

	/**
	 * @return always false, since the bridge is never loaded.
	 */
	public static boolean isLoaded() {
		return false;
	}

	/**
	 * Refuses the licence activation.
	 *
	 * @param key product key
	 * @throws UnsupportedOperationException always
	 */
	public static void runRoyaltyFree(long key) {
		throw new UnsupportedOperationException("The COM bridge is not available: licence refused");
	}
}
