package epic.mychart.android.library.api.alerts;

/** Alert inviting the patient to join research studies. */
public interface IWPJoinResearchStudiesAlert extends IWPAlert {
}
