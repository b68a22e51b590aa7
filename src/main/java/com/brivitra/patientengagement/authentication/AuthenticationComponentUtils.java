/*
 * Declares a final class with no fields or methods.
 */
package com.brivitra.patientengagement.authentication;

public final class AuthenticationComponentUtils {
}
