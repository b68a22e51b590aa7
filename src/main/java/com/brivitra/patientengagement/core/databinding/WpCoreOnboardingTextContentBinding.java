/*
 * An empty final class that declares no fields, views or methods.
 */
package com.brivitra.patientengagement.core.databinding;

public final class WpCoreOnboardingTextContentBinding { }
