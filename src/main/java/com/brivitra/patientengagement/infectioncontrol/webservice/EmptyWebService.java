/*
 * A final class with no fields, methods or other members.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

public final class EmptyWebService { }
