package com.brivitra.patientengagement.core.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a web request parameter that is sent to the server under a name (by default its own). */
@Target(ElementType.PARAMETER)
public @interface Parameter {
    String name() default "";

    /** For a list parameter, the name of each item. */
    String arrayItemName() default "";
}
