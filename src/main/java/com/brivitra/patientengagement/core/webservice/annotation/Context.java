package com.brivitra.patientengagement.core.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks the web request parameter that carries the session context (URL, token, headers). */
@Target(ElementType.PARAMETER)
public @interface Context {
}
