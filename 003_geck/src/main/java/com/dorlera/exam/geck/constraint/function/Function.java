package com.dorlera.exam.geck.constraint.function;

import com.dorlera.exam.geck.item.Item;

import java.math.BigDecimal;
import java.util.List;

/**
 * Implementations reduce a list of Items to one BigDecimal from their metadata; FunctionFactory
 * creates them from a FunctionName.
 */
public interface Function {

    /**
     * Returns the name of this function as embedded in Geck's XML Guideline format.
     *
     * @return the name of this function as embedded in Geck's XML Guideline format.
     */
    FunctionName getFunctionName();

    /**
     * Returns the result of this function's application to the given parameters.
     *
     * @param items Must not be null.
     * @return The result of this function.
     */
    BigDecimal apply(List<Item> items);
}
