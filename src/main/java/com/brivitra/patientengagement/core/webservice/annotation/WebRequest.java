package com.brivitra.patientengagement.core.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks an interface method whose web service is built by the matching Generated*WebServiceAPI class. */
@Target(ElementType.METHOD)
public @interface WebRequest {
}
