/*
 * Method annotation kept at runtime so reflection can read its long value, which defaults to 2000.
 */
package com.talrivo.photocollage.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SingleClick {
    long value() default 2000L;
}
