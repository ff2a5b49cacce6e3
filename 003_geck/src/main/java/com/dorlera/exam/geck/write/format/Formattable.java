/*
 * Empty marker interface that declares no methods.
 */
package com.dorlera.exam.geck.write.format;

public interface Formattable {

}
