/*
 * Checks that JacozoomInitializer.initialize is refused with UnsupportedOperationException and
 * that wasInitialized still reports false afterwards.
 */
package com.dorlera.exam.driver.ui.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class JacozoomInitializerTest {

    @Test
    void initializationIsRefusedAndNothingIsLoaded() throws Throwable {
        assertThrows(UnsupportedOperationException.class, JacozoomInitializer::initialize);
        assertFalse(JacozoomInitializer.wasInitialized());
    }
}
