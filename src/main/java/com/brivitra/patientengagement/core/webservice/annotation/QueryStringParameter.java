package com.brivitra.patientengagement.core.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a web request parameter that is appended to the request path as action and query string. */
@Target(ElementType.PARAMETER)
public @interface QueryStringParameter {
}
