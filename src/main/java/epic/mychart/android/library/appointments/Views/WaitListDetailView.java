/*
 * FutureDetailItemView variant that remembers its view model when that model is a
 * WaitListDetailViewModel. When the view is unbound, it calls that model's onViewUnbound after the
 * base class has done its own unbinding.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListDetailViewModel;

public class WaitListDetailView extends FutureDetailItemView {
    private WaitListDetailViewModel viewModel;

    @Keep
    public WaitListDetailView(Context context) {
        super(context);
    }

    public WaitListDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaitListDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();

        // Null until a WaitListDetailViewModel has been set, so unbinding before that runs only
        // the base behavior.
        if (viewModel != null) {
            viewModel.onViewUnbound();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel vm) {
        super.setViewModel(vm);

        // Other view model types are bound by the base class alone, and this field is then left
        // unchanged.
        if (vm instanceof WaitListDetailViewModel) {
            viewModel = (WaitListDetailViewModel) vm;
        }
    }
}
