package epic.mychart.android.library.healthsummary;

/**
 * The tabs of the Health Summary, with the value of the "tab" URL query parameter that opens each.
 */
public enum HealthSummaryType {
    HealthIssues("healthissues"),
    Allergies("allergies"),
    Immunizations("immunizations");

    private final String urlQueryParameter;

    HealthSummaryType(String urlQueryParameter) {
        this.urlQueryParameter = urlQueryParameter;
    }

    public String getUrlQueryParameter() {
        return urlQueryParameter;
    }
}
