package com.dorlera.exam.driver.ui.util;

import com.inzoom.comjni.Dll;

/**
 * Simple helper class for initializing the Inzoom Jacozoom lib..necessary before any 
 * access to the lib can be performed.
 **/
public final class JacozoomInitializer {

	private static final long ATHENA_JACOZOOM_PRODUCT_KEY = 643324846L;

	private JacozoomInitializer() {
		// Disallow instantiation.
	}

	/**
	 * Initializes the Inzoom Jacozoom lib.
	 * @throws Throwable in case of an Exception or Error.
	 **/
	public static void initialize() throws Throwable {
		// Loading happens only once. Later calls see the library loaded and do nothing further.
		if (!Dll.isLoaded()) {
			Dll.runRoyaltyFree(ATHENA_JACOZOOM_PRODUCT_KEY);
		}
	}

	/**
	 * Returns true if the Jacozoom lib was successfully initialized.
	 * @throws Throwable in case of an Exception or Error.
	 **/
	public static boolean wasInitialized() throws Throwable {
		// Only reports the loaded state and never tries to load the library.
		return Dll.isLoaded();
	}
}
