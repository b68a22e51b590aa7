package epic.mychart.android.library.general;

/**
 * Which terms and conditions the user must see after login (the upper-cased names of the server's ShowTerms values).
 */
public enum TermsConditionsEnum {
    UNKNOWN,
    DONOTSHOW,
    NEWTERMS,
    UPDATEDTERMS,
    PROXYDISCLAIMERONLY
}
