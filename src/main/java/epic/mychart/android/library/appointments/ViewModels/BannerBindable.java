package epic.mychart.android.library.appointments.ViewModels;

/**
 * A banner that can be given its data and told it was tapped.
 */
public interface BannerBindable {
    void bindData(Object dataModel);

    void onBannerClicked();
}
