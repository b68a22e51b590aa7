/*
 * Base for a banner over the appointment details. Subclasses fill the displayed flag, texts,
 * colors and purpose, then call notifyBannerChanged so observers of bannerChanged receive this
 * view model. It gets its appointment from setSectionState, which also takes the state's listener
 * as the banner listener, or from bindData.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * A banner above the appointment details: texts, button and colors; views listen to {@link #bannerChanged}.
 */
public abstract class BannerViewModel extends BaseSectionViewModel implements BannerBindable {
    public enum BannerPurpose {
        SUCCESS
    }

    public interface BannerListener {
        void onJustScheduledBannerClicked(Appointment appointment);
    }

    public final PEEventInfoObservable<BannerViewModel> bannerChanged = new PEEventInfoObservable<>();

    protected boolean displayed;
    protected DisplayText title;
    protected DisplayText subtitle;
    protected DisplayText buttonText;
    protected int buttonColor;
    protected int buttonTextColor;
    protected BannerPurpose purpose;
    /**
     * Read once from ContextProvider when the view model is built, not when it is drawn.
     */
    protected IPETheme theme = ContextProvider.getCurrentTheme();
    protected BannerListener listener;

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSectionState(AppointmentSectionState state) {
        // The listener is set before super.setSectionState, which then stores the same listener as
        // detailsListener and sets the appointment through setAppointment.
        setListener(state.listener);
        super.setSectionState(state);
    }

    protected void notifyBannerChanged() {
        bannerChanged.fire(this);
    }

    @Override
    public void bindData(Object dataModel) {
        if (dataModel instanceof Appointment) {
            setAppointment((Appointment) dataModel);
        }
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public DisplayText getTitle() {
        return title;
    }

    public DisplayText getSubtitle() {
        return subtitle;
    }

    public DisplayText getButtonText() {
        return buttonText;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }
}
