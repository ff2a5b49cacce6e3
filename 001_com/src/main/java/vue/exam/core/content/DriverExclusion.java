package vue.exam.core.content;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a handler method {@code Driver m(Element, QTIParserContext, Logger)} that the parser calls
 * to learn whether an element excludes a delivery driver. The method returns the excluded driver,
 * or null when the element excludes none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DriverExclusion {

    /** The driver the method may exclude. */
    Driver driver();

    /** The delivery drivers. */
    enum Driver {
        ATHENA,
        MINERVA
    }
}
