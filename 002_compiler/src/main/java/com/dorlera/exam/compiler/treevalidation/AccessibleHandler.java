/*
 * Runtime-visible type annotation that lists delivery platforms for a class; when the element is
 * omitted the list is ATHENA and MINERVA.
 */
package com.dorlera.exam.compiler.treevalidation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import vue.exam.core.content.Platform;

@Target(value = {ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface AccessibleHandler {

    Platform.DeliveryPlatform[] deliveryPlatform() default {Platform.DeliveryPlatform.ATHENA, Platform.DeliveryPlatform.MINERVA};

}
