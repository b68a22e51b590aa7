/*
 * Holds one int constant for each raw resource of the package: tutorials, time-of-day header
 * animations, day-complete and footer animations, and two-factor icon states. The values run
 * consecutively, one apart, in alphabetical order of the field names, so each name maps to exactly
 * one distinct ID. Nothing here holds state or needs a call order.
 */
package org.evtato.mybch;

public final class R$raw {
    /**
     * The private constructor stops instantiation, so the class serves only as a holder of static
     * constants.
     */
    private R$raw() {
    }

    public static final int care_team_tutorial = 2131820544;
    public static final int companion_day_complete_animation_intro = 2131820545;
    public static final int companion_day_complete_animation_loop = 2131820546;
    public static final int companion_footer_feature_animation = 2131820547;
    public static final int companion_midday_header_base_animation = 2131820548;
    public static final int companion_midday_header_feature_animation = 2131820549;
    public static final int companion_morning_header_base_animation = 2131820550;
    public static final int companion_morning_header_feature_animation = 2131820551;
    public static final int companion_night_header_base_animation = 2131820552;
    public static final int companion_night_header_feature_animation = 2131820553;
    public static final int continuingcare_tutorial = 2131820554;
    public static final int education_tutorial = 2131820555;
    public static final int inpatient_header_animation_afternoon = 2131820556;
    public static final int inpatient_header_animation_evening = 2131820557;
    public static final int inpatient_header_animation_morning = 2131820558;
    public static final int inpatient_welcome_header_reveal_animation = 2131820559;
    public static final int messages_tutorial = 2131820560;
    public static final int mydocuments_tutorial = 2131820561;
    public static final int questionnaires_tutorial = 2131820562;
    public static final int requests_tutorial = 2131820563;
    /**
     * The two-factor icon has three separate resources, one each for the failure, success and
     * initial states, each with its own ID.
     */
    public static final int wp_two_factor_icon_animated_failure = 2131820564;
    public static final int wp_two_factor_icon_animated_success = 2131820565;
    public static final int wp_two_factor_icon_initial_state = 2131820566;
}
