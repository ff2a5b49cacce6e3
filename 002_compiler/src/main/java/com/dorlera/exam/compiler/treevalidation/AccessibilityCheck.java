/*
 * Runtime-visible method annotation that tags a method with one accessibility check kind and the
 * delivery platforms it applies to, so both can be read by reflection.
 */
package com.dorlera.exam.compiler.treevalidation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import vue.exam.core.content.Platform;

@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface AccessibilityCheck {

    public enum Check {
        ALT_TEXT,
        IMG_ALT_TEXT,
        CHOICE_BUTTON,
        APP_BUTTON,
        ASMT_SECTION_ITEM_CONTROL,
        ELEMENT_NOT_ALLOWED,
        DRAGDROP,
        ESSAY;
    }

    Check check();

    // Left unset, the platforms are ATHENA and MINERVA.
    Platform.DeliveryPlatform[] deliveryPlatform() default {Platform.DeliveryPlatform.ATHENA, Platform.DeliveryPlatform.MINERVA};

}
