package com.brivitra.patientengagement.homepage.menu;

/**
 * The actions the home page menu offers for a person; feed items hand them to their listeners.
 */
public interface HomeMenuActions {
}
