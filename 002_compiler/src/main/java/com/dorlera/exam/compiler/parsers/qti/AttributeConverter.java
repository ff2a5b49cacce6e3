/*
 * Converts the text of an attribute to the value class its AttributeKey declares. A registered
 * AttributeValueConstructor for that exact class takes precedence. Otherwise String and Object
 * keys get the text, Boolean and the four number classes are parsed directly, and any other class
 * is tried through a public static factory method and then by enum constant. Text that yields no
 * value is logged as an error, and null is returned.
 */
package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.util.AttributeValueConstructor;
import com.dorlera.exam.compiler.parsers.qti.util.IRTEvaluationTypeConstructor;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.IRTEvaluationType;

/**
 * Turns attribute text into the value class of its AttributeKey: booleans (true/yes/multiple/
 * ordered and false/no/single), numbers, enums and other types with a static fromString or
 * selectorFromString, and the types an AttributeValueConstructor is registered for.
 */
final class AttributeConverter {
    private static final List<String> TRUE = Arrays.asList("true", "yes", "multiple", "ordered");
    private static final List<String> FALSE = Arrays.asList("false", "no", "single");
    /**
     * Looked up with the exact value class, so a subclass of a registered type does not reach its
     * constructor.
     */
    private static final Map<Class<?>, AttributeValueConstructor> CONSTRUCTORS = new HashMap<>();

    static {
        CONSTRUCTORS.put(IRTEvaluationType.class, new IRTEvaluationTypeConstructor());
    }

    private AttributeConverter() {
    }

    /**
     * Returns the typed value, or null after logging an error when the text does not fit.
     */
    static Object convert(AttributeKey key, String value, Logger logger) {
        Class<?> type = key.getValueClass();
        String text = value.trim();
        AttributeValueConstructor constructor = CONSTRUCTORS.get(type);
        if (constructor != null) {
            return constructor.makeTypedAttributeValue(key.toString(), text, logger);
        }
        try {
            if (type == String.class || type == Object.class) {
                // For String and Object keys the text is returned as given, with any surrounding
                // spaces, while every other branch works on the trimmed text.
                return value;
            } else if (type == Boolean.class) {
                // Matching ignores case in the English locale, so "Yes" or "ORDERED" give TRUE. A
                // word in neither list falls through to the error below.
                String lower = text.toLowerCase(Locale.ENGLISH);
                if (TRUE.contains(lower))
                    return Boolean.TRUE;
                if (FALSE.contains(lower))
                    return Boolean.FALSE;
            } else if (type == Integer.class) {
                // The trimmed text is parsed, so " 7 " gives 7, while "7.0" throws
                // NumberFormatException and is reported below as an invalid value.
                return Integer.valueOf(text);
            } else if (type == Long.class) {
                return Long.valueOf(text);
            } else if (type == Double.class) {
                return Double.valueOf(text);
            } else if (type == Float.class) {
                return Float.valueOf(text);
            } else {
                Object result = fromString(type, text);
                if (result != null)
                    return result;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        logger.error("'" + value + "' is not a valid value for the '" + key + "' attribute.");
        return null;
    }

    private static Object fromString(Class<?> type, String text) {
        // The names are tried in this order. A method that is missing, not static, or whose return
        // type does not fit moves on to the next name. The first fitting method decides the
        // result, and if it throws, null is returned without trying the enum constants.
        for (String name : new String[] { "fromString", "selectorFromString", "valueFromString" }) {
            try {
                Method method = type.getMethod(name, String.class);
                if (Modifier.isStatic(method.getModifiers()) && type.isAssignableFrom(method.getReturnType())) {
                    return method.invoke(null, text);
                }
            } catch (NoSuchMethodException e) {
                // try the next way
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                // A constant matches by its declared name or its toString, ignoring case, so a
                // constant FOO whose toString is "foo_bar" accepts both "foo" and "FOO_BAR".
                if (((Enum<?>) constant).name().equalsIgnoreCase(text) || constant.toString().equalsIgnoreCase(text))
                    return constant;
            }
        }
        return null;
    }
}
