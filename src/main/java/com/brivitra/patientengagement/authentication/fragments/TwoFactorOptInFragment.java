/*
 * Runs one page of a two-factor workflow from its arguments: the user context as a Parcelable, the
 * workflow by name and the TwoFactorInformation as Gson JSON. onCreateView restores these and
 * fills a radio group with one button per delivery method. It then wires two buttons: sendCode
 * asks the server to send a code to the checked method, and verifyCode submits the typed code.
 * Both server results are written to the message view only while the fragment is still added. A
 * verified code is reported to the parent fragment or, failing that, to the activity, whichever
 * implements ITwoFactorListener.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.WebServiceFactory;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;
import com.google.gson.Gson;

/**
 * Two-factor send-and-verify page of a workflow: the user picks where the code goes (or, enrolling, gives a new
 * address), the server sends it, the user enters it and the server verifies it (in LOGIN_WITHOUT_DELIVERY_SELECTION
 * the server sent it at login: the page names where and asks only for the code). In the OPT_IN / OPT_OUT workflows a
 * verified code turns two-factor on or off; in the login workflows the device may also be trusted. The host (activity
 * or parent fragment) implementing {@link ITwoFactorListener} hears of the verified code.
 */
public class TwoFactorOptInFragment extends Fragment {
    /**
     * Argument keys are prefixed with the class name so they cannot clash with other entries in
     * the same Bundle.
     */
    private static final String KEY_USER_CONTEXT = "TwoFactorOptInFragment.USER_CONTEXT";
    private static final String KEY_WORKFLOW = "TwoFactorOptInFragment.WORKFLOW";
    private static final String KEY_INFORMATION = "TwoFactorOptInFragment.INFORMATION";
    private static final String KEY_ENROLLMENT = "TwoFactorOptInFragment.ENROLLMENT";

    /**
     * The host of the page, told once the server verified the code.
     */
    public interface ITwoFactorListener {
        /**
         * Gets the workflow the page ran, so one host can tell opt-in, opt-out and login results
         * apart.
         */
        void onTwoFactorVerified(TwoFactorWorkflow workflow);
    }

    /**
     * Set in onCreateView from the arguments; the click handlers wired there depend on it being
     * set first.
     */
    private TwoFactorWorkflow _workflow;
    /**
     * True only for the enrollment instance, where the user types a new destination instead of
     * choosing a known one.
     */
    private boolean _enrollment;
    private RadioGroup _destinations;
    private EditText _destination;
    private EditText _code;
    private CheckBox _trustDevice;
    private TextView _message;

    public static TwoFactorOptInFragment newInstance(UserContext userContext, TwoFactorInformation twoFactorInformation, TwoFactorWorkflow workflow) {
        // Entry point for pages that choose among the user's existing destinations.
        return newInstance(userContext, twoFactorInformation, workflow, false);
    }

    /**
     * The enrollment page of the login: a new destination is added, then verified.
     */
    public static TwoFactorOptInFragment newEnrollmentInstance(UserContext userContext, TwoFactorInformation twoFactorInformation) {
        // Enrollment always runs under the LOGIN workflow.
        return newInstance(userContext, twoFactorInformation, TwoFactorWorkflow.LOGIN, true);
    }

    /**
     * Everything goes into the arguments rather than into fields, so a recreated fragment can
     * rebuild its state; the information model travels as a JSON string.
     */
    private static TwoFactorOptInFragment newInstance(UserContext userContext, TwoFactorInformation twoFactorInformation,
                                                      TwoFactorWorkflow workflow, boolean enrollment) {
        TwoFactorOptInFragment fragment = new TwoFactorOptInFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        args.putString(KEY_WORKFLOW, workflow.name());
        // Gson writes a null information as the text "null", which fromJson reads back as null;
        // onCreateView checks for that case.
        args.putString(KEY_INFORMATION, new Gson().toJson(twoFactorInformation));
        args.putBoolean(KEY_ENROLLMENT, enrollment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored from the name stored by newInstance.
        _workflow = TwoFactorWorkflow.valueOf(requireArguments().getString(KEY_WORKFLOW));
        _enrollment = requireArguments().getBoolean(KEY_ENROLLMENT);
        TwoFactorInformation information = new Gson().fromJson(requireArguments().getString(KEY_INFORMATION), TwoFactorInformation.class);
        View view = inflater.inflate(R.layout.wp_two_factor_code, container, false);
        _destinations = view.findViewById(R.id.wp_two_factor_destinations);
        _destination = view.findViewById(R.id.wp_two_factor_destination);
        _code = view.findViewById(R.id.wp_two_factor_code);
        _trustDevice = view.findViewById(R.id.wp_two_factor_trust_device);
        _message = view.findViewById(R.id.wp_two_factor_message);

        TextView prompt = view.findViewById(R.id.wp_two_factor_prompt);
        // The enrollment flag wins over the workflow; a login page that is not enrolling asks the
        // user to choose a destination.
        prompt.setText(_enrollment ? R.string.wp_two_factor_enroll_prompt
                : _workflow == TwoFactorWorkflow.OPT_IN ? R.string.wp_two_factor_opt_in_prompt
                : _workflow == TwoFactorWorkflow.OPT_OUT ? R.string.wp_two_factor_opt_out_prompt
                : R.string.wp_two_factor_choose_destination);
        // Buttons follow the order of the system's methods. When enrolling, every system method is
        // offered with an empty address; otherwise only the methods the user already has are
        // offered, each labelled with the display form of the user's address for this workflow.
        if (information != null && information.getSystemDeliveryMethods() != null) {
            for (TwoFactorDeliveryMethod method : information.getSystemDeliveryMethods()) {
                if (_enrollment || (information.getUserDeliveryMethods() != null && information.getUserDeliveryMethods().contains(method))) {
                    addDestination(method, _enrollment ? "" : method == TwoFactorDeliveryMethod.Email
                            ? information.getEmailAddressForDisplay(_workflow) : information.getPhoneNumberForDisplay(_workflow));
                }
            }
        }
        // In this workflow the code was already sent. The checked button, the first one added,
        // names the destination in the prompt, and the picker and send button are hidden.
        if (_workflow == TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION) {
            RadioButton sentTo = _destinations.findViewById(_destinations.getCheckedRadioButtonId());
            // With no buttons at all, the prompt names an empty destination.
            prompt.setText(getString(R.string.wp_two_factor_code_sent_to, sentTo == null ? "" : sentTo.getText()));
            _destinations.setVisibility(View.GONE);
            view.findViewById(R.id.wp_two_factor_send_code).setVisibility(View.GONE);
        }
        // The free-text destination field is shown only for enrollment.
        _destination.setVisibility(_enrollment ? View.VISIBLE : View.GONE);
        // The trust-device box appears only when the information allows it for this workflow;
        // verifyCode also reads its visibility.
        _trustDevice.setVisibility(information != null && information.canTrustDevice(_workflow) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.wp_two_factor_send_code).setOnClickListener(v -> sendCode());
        view.findViewById(R.id.wp_two_factor_verify).setOnClickListener(v -> verifyCode());
        return view;
    }

    /**
     * Each button carries its delivery method as its tag, which sendCode reads back. The label is
     * formatted from the method's string and the address, then trimmed so an empty address leaves
     * no stray spaces at the ends.
     */
    private void addDestination(TwoFactorDeliveryMethod method, String address) {
        RadioButton button = new RadioButton(requireContext());
        // Generated ids keep the buttons distinct, so RadioGroup.check and the checked-id lookups
        // can find them.
        button.setId(View.generateViewId());
        button.setTag(method);
        button.setText(getString(method == TwoFactorDeliveryMethod.Email ? R.string.wp_two_factor_email : R.string.wp_two_factor_sms,
                address == null ? "" : address).trim());
        _destinations.addView(button);
        // The first button added is checked, so a selection exists whenever any method is shown.
        if (_destinations.getChildCount() == 1) {
            _destinations.check(button.getId());
        }
    }

    /**
     * Read from the arguments on every call instead of being cached in a field.
     */
    private UserContext getUserContext() {
        return requireArguments().getParcelable(KEY_USER_CONTEXT);
    }

    private void sendCode() {
        // Nothing is sent when no method is checked, as when the information offered no methods.
        View checked = _destinations.findViewById(_destinations.getCheckedRadioButtonId());
        if (checked == null) {
            return;
        }
        // Only enrollment sends the typed address; otherwise null goes to the server as the
        // destination.
        String destination = _enrollment ? _destination.getText().toString().trim() : null;
        WebServiceFactory.getInstance().sendTwoFactorCode(getUserContext(), (TwoFactorDeliveryMethod) checked.getTag(), destination)
                .onComplete(response -> {
                    // The callback may arrive after the fragment has left its activity; isAdded
                    // keeps it from touching views or resources then.
                    if (isAdded()) {
                        // Success shows the sent text, a null response shows the generic error,
                        // and otherwise the server's own error message is shown.
                        _message.setText(response != null && response.isSuccess() ? getString(R.string.wp_two_factor_code_sent)
                                : response == null ? getString(R.string.wp_generic_servererror) : response.getErrorMessage());
                    }
                })
                .onError(error -> {
                    if (isAdded()) {
                        _message.setText(R.string.wp_generic_servererror);
                    }
                })
                .run();
    }

    private void verifyCode() {
        // A hidden box counts as unchecked, so trust is requested only where the information
        // allowed the box to show.
        boolean trustDevice = _trustDevice.getVisibility() == View.VISIBLE && _trustDevice.isChecked();
        // The code is trimmed so surrounding spaces from typing or pasting are not sent.
        WebServiceFactory.getInstance().validateTwoFactorCode(getUserContext(), _code.getText().toString().trim(), trustDevice, _workflow)
                .onComplete(response -> {
                    if (!isAdded()) {
                        return;
                    }
                    if (response == null || !response.isSuccess()) {
                        // the server refused the code: say why, and let the user enter it again
                        _message.setText(response == null ? getString(R.string.wp_generic_servererror) : response.getErrorMessage());
                        _code.setText("");
                        return;
                    }
                    // Login workflows clear the message instead of showing a success text.
                    _message.setText(_workflow == TwoFactorWorkflow.OPT_IN ? getString(R.string.wp_two_factor_opted_in)
                            : _workflow == TwoFactorWorkflow.OPT_OUT ? getString(R.string.wp_two_factor_opted_out) : "");
                    // The parent fragment is preferred over the activity; when neither implements
                    // the interface, the verification is reported to nobody.
                    ITwoFactorListener listener = getParentFragment() instanceof ITwoFactorListener ? (ITwoFactorListener) getParentFragment()
                            : getActivity() instanceof ITwoFactorListener ? (ITwoFactorListener) getActivity() : null;
                    if (listener != null) {
                        listener.onTwoFactorVerified(_workflow);
                    }
                })
                .onError(error -> {
                    // A failed call shows the generic message and, unlike a refused code, leaves
                    // the typed code in place.
                    if (isAdded()) {
                        _message.setText(R.string.wp_generic_servererror);
                    }
                })
                .run();
    }
}
