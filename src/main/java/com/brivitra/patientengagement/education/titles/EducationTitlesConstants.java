/*
 * Declares an empty final holder class for title-screen constants.
 */
package com.brivitra.patientengagement.education.titles;

public final class EducationTitlesConstants {
}
