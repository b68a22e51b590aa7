/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.brivitra.patientengagement.authentication.login.models;

public final class LoginModelsUtils {}
