/*
 * Runs a username-and-password login form whose child views come from layout ids. A caller must
 * invoke bind(org) first: it finds the views, stores the OrganizationLogin that almost every
 * helper reads, applies the theme and labels, restores a remembered username and installs
 * listeners. The login button, or Go/Enter on the password field, leads to onLoginSelected, which
 * validates the input, clears the password and hands the credentials to LoginHelper. A login
 * attempt records _lastFocusView. This mutes accessibility events from the remember-username group
 * until putFocusBackBeforeLoginAttempt restores focus. A local LOGIN_EVENT_NOTIFY broadcast also
 * wipes the password field.
 */
package com.brivitra.patientengagement.authentication.login.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import kotlin.Unit;

/**
 * Provides logic and control specific to performing a Username and Password login
 */
public class UsernameAndLoginContainer extends LinearLayout {

    private CollapsibleLabels _usernameLabels;
    private CollapsibleLabels _passwordLabels;
    private EditText _username;
    private EditText _password;
    private ImageView _showPassword;
    private CheckBox _rememberUsername;
    private TextView _rememberUsernameText;
    private View _rememberUsernameGroup;
    private CoreButton _loginButton;

    /**
     * Mirrors whether the password is currently unmasked. It is flipped only through
     * setShowingPassword.
     */
    private boolean _showingPassword = false;
    /**
     * Holds the username field's emptiness as of the previous text change, so
     * onUsernameTextUpdated can detect a change from empty to non-empty.
     */
    private boolean _isUsernameTextEmpty = true;

    private OrganizationLogin _org;
    private BroadcastReceiver _loginBroadcastReceiver;

    /**
     * Non-null only from a login attempt until the delayed focus restore clears it again. The
     * accessibility delegate in getViews treats non-null as "mute".
     */
    private View _lastFocusView = null;

    /**
     * _usernameLabels is assigned only in getViews, so bind must have run before this is called.
     */
    public View getUsernameHeaderTextField() { return _usernameLabels.getHintLabel(); }

    public UsernameAndLoginContainer(Context context) {
        super(context);
    }
    public UsernameAndLoginContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public UsernameAndLoginContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UsernameAndLoginContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The _username check makes the view lookups, the delegate and the receiver registration
     * happen once per container, even if bind is called repeatedly.
     */
    private void getViews() {
        if (_username != null) {
            // Already have views
            return;
        }
        _usernameLabels = findViewById(R.id.wp_username_labels);
        _passwordLabels = findViewById(R.id.wp_password_labels);
        _username = findViewById(R.id.wp_username);
        _password = findViewById(R.id.wp_password);
        _showPassword = findViewById(R.id.wp_show_password);
        _rememberUsername = findViewById(R.id.wp_remember_username_checkbox);
        _rememberUsernameText = findViewById(R.id.wp_remember_username_text);
        _rememberUsernameGroup = findViewById(R.id.wp_remember_username_group);
        // While a login attempt is awaiting focus restore, events from this group are dropped, so
        // TalkBack does not announce it before focus returns to the triggering view.
        _rememberUsernameGroup.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                // Suppress accessibility events while focus is waiting to be restored after a login attempt.
                if (_lastFocusView != null) {
                    return;
                }
                super.sendAccessibilityEvent(host, eventType);
            }

            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                if (_lastFocusView != null) {
                    return;
                }
                super.sendAccessibilityEventUnchecked(host, event);
            }
        });
        _loginButton = findViewById(R.id.wp_login_button);

        //Setup the autofill callbacks
        _username.setOnFocusChangeListener(onFocusChangeListener);
        _password.setOnFocusChangeListener(onFocusChangeListener);

        // login broadcast receiver clears the entered password whenever a login event is broadcast
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        // Drops any earlier receiver before registering a new one, so at most one receiver from
        // this container is registered.
        if (_loginBroadcastReceiver != null) {
            lbm.unregisterReceiver(_loginBroadcastReceiver);
        }
        IntentFilter loginEvent = new IntentFilter();
        loginEvent.addAction(LoginHelper.LOGIN_EVENT_NOTIFY);
        _loginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Guards against the field not having been found in the layout.
                if (_password != null) {
                    _password.setText("");
                }
            }
        };
        lbm.registerReceiver(_loginBroadcastReceiver, loginEvent);

    }

    // Username and password must not be empty
    private void onLoginSelected() {
        // The username is trimmed, so input of only spaces becomes "" and shows the empty-field
        // toast. The password is not trimmed, so a password of spaces passes validation.
        String username = _username.getText().toString().trim();
        String password = _password.getText().toString();

        if (StringUtils.isNullOrEmpty(username)) {
            ToastUtil.makeText(getContext(),
                    getResources().getString(R.string.wp_login_empty_field, _org.getUsernameText(getContext())),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isNullOrEmpty(password)) {
            ToastUtil.makeText(getContext(),
                    getResources().getString(R.string.wp_login_empty_field, _org.getPasswordText(getContext())),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The credentials are already held in locals, so the field is cleared before the login
        // call. This also re-masks the field and leaves the button disabled, because the password
        // is now empty.
        _password.setText("");
        setShowingPassword(false);
        updateLoginButtonColor();

        LoginHelper.performUsernamePasswordLogin(_org, username, password, _rememberUsername.isChecked());
    }

    /**
     * Update the display when the username is updated. Checks the text for emptiness and updates isUsernameTextEmpty;
     * when the user starts typing into an empty field, "Remember Username" is checked.
     */
    private void onUsernameTextUpdated() {
        // Trace: with the field at "" and the user typing "a", the saved state is true, so the box
        // is checked. Typing "ab" next leaves the saved state false, so nothing changes. Clearing
        // to "" forces the saved state to false, so emptying the field never checks the box.
        boolean originalUsernameTextEmpty = _isUsernameTextEmpty;
        if (_username.getText().toString().length() == 0) {
            _isUsernameTextEmpty = true;
            originalUsernameTextEmpty = false;
        } else {
            _isUsernameTextEmpty = false;
        }

        if (originalUsernameTextEmpty && !_rememberUsername.isChecked()) {
            // setChecked fires the checked-change listener installed in bind, so this also writes
            // remember=true into the phonebook entry.
            setRememberUsernameChecked(true);

            // Announce the state change so that talkback users are informed.
            _rememberUsername.announceForAccessibility(getContext().getResources().getString(R.string.wp_login_accessibility_remember_username_checked,
                    _org.getUsernameText(getContext())));
        }
        updateLoginButtonColor();
    }

    private void setRememberUsernameChecked(boolean isChecked) {
        // Once bind has installed the listener, this persists the choice through it. The
        // description is set on the group because the group, not the checkbox, is the click
        // target.
        _rememberUsername.setChecked(isChecked);
        _rememberUsernameGroup.setContentDescription(getResources().getString(isChecked ?
                R.string.wp_login_accessibility_remember_username_checked : R.string.wp_login_accessibility_remember_username_unchecked,
                _org.getUsernameText(getContext())));
    }

    // Set whether the password text should be shown, and update the show/hide password toggle accordingly.
    private void setShowingPassword(boolean showing) {
        _showingPassword = showing;
        // The icon shows the action the tap would take. The crossed-out eye appears while the text
        // is visible, and the description likewise names hide or show.
        Drawable passwordDrawable = getResources().getDrawable(showing ? R.drawable.wp_eye_crossed_out : R.drawable.wp_eye);
        UiUtil.tintDrawable(passwordDrawable, getResources().getColor(R.color.wp_Grey));
        _showPassword.setImageDrawable(passwordDrawable);
        _showPassword.setContentDescription(getResources().getString(showing ?
                R.string.wp_login_accessibility_hide_password : R.string.wp_login_accessibility_show_password,
                _org.getPasswordText(getContext())));

        // Keep selection
        int selectionEnd = _password.getSelectionEnd();

        // Show or hide password based on state
        if (_showingPassword) {
            _password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            _password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Android switches password input types to a monospace typeface, so the default typeface
        // is reapplied to keep both modes looking alike.
        _password.setTypeface(Typeface.DEFAULT);

        if (selectionEnd >=0 ) {
            // Restore selection;
            _password.setSelection(selectionEnd);
        }
        // The listener is reassigned on every call. It always flips the current state, so each tap
        // toggles between masked and visible.
        _showPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowingPassword(!_showingPassword);
            }
        });
    }

    // set the text and checks for forgot username/password workflow to setup the views and ability to launch the workflow
    // returns whether the views have been setup for displaying the username and password process
    private boolean setupForgotUsernameAndPassword(final OrganizationLogin org) {
        // Returns false when no hosting application is available, and bind then stops before any
        // further setup or listener wiring.
        final IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        if (app == null) {
            return false;
        }
        final Context context = getContext();
        // The two label groups are linked to each other in both directions.
        _usernameLabels.setSisterView(_passwordLabels);
        _passwordLabels.setSisterView(_usernameLabels);

        // The forgot-username text is null when the host cannot launch that workflow; otherwise
        // tapping the label launches it with the organization's theme. The password label below
        // follows the same rule.
        final String forgotUsernameLabelText = app.canLaunchForgotUsernameWorkflow(context, org.getPhonebookEntry()) ?
                getContext().getResources().getString(R.string.wp_login_forgot_username, org.getUsernameText(getContext())) : null;
        _usernameLabels.setLabels(org.getUsernameText(context), forgotUsernameLabelText, org.getLoginTheme(),
                new kotlin.jvm.functions.Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        app.launchForgotUsernameWorkflow(context, org.getPhonebookEntry(), org.getLoginTheme());
                        return null;
                    }
                });
        final String forgotPasswordLabelText = app.canLaunchForgotPasswordWorkflow(context, org.getPhonebookEntry()) ?
                getContext().getResources().getString(R.string.wp_login_forgot_password, org.getPasswordText(getContext())) : null;
        _passwordLabels.setLabels(org.getPasswordText(context), forgotPasswordLabelText, org.getLoginTheme(),
                new kotlin.jvm.functions.Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        app.launchForgotPasswordWorkflow(context, org.getPhonebookEntry(), org.getLoginTheme());
                        return null;
                    }
                });

        return true;
    }

    private void setupThemeForUsernameAndPassword() {
        // A single drawable with white fill, 4dp corners and a 1dp subtle-text-colour border
        // serves as the background of both input fields.
        GradientDrawable innerCircleDrawable = new GradientDrawable();
        innerCircleDrawable.setColor(Color.WHITE);
        innerCircleDrawable.setCornerRadius(UiUtil.convertDpToPixels(getContext(), 4));
        innerCircleDrawable.setStroke((int) UiUtil.convertDpToPixels(getContext(), 1), _username.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
        _username.setBackground(innerCircleDrawable);
        _password.setBackground(innerCircleDrawable);
    }

    /**
     * Update the color of the login button based on whether the username and password are non-empty.
     */
    private void updateLoginButtonColor() {
        // Unlike onLoginSelected, the username is not trimmed here. A username of only spaces
        // therefore enables the button, but pressing it still produces the empty-field toast.
        final String usernameText = _username.getText().toString();
        final String passwordText = _password.getText().toString();
        final boolean isUsernameEmpty = StringUtils.isNullOrEmpty(usernameText);
        final boolean isPasswordEmpty = StringUtils.isNullOrEmpty(passwordText);
        final boolean isDisabled = isUsernameEmpty || isPasswordEmpty;

        // The theme, tone and colours are reapplied on every call, not just the disabled state, so
        // each update leaves the button styled with the current organization's branding.
        _loginButton.setThemeOverride(_org.getLoginTheme());
        _loginButton.setTone(ButtonTone.CUSTOM);
        _loginButton.setToneColorOverride(_org.getLoginTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_COLOR));
        _loginButton.setTextColorOverride(_org.getLoginTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR));
        _loginButton.setDisabled(isDisabled);
    }

    /**
     * Fill in the views to prompt the user for their username and password
     */
    public void bind(final OrganizationLogin org) {
        // getViews must come first, and _org must be set before the setup step, because nearly
        // every helper dereferences both.
        getViews();

        // get the org
        _org = org;

        if (!setupForgotUsernameAndPassword(org)) {
            return;
        }

        Context context = getContext();

        // set up the views to prompt the user for their username and password
        _username.setContentDescription(org.getUsernameText(context));
        _password.setContentDescription(org.getPasswordText(context));


        setupThemeForUsernameAndPassword();
        setShowingPassword(false);

        // set the remember username text
        _rememberUsernameText.setText(getContext().getString(R.string.wp_login_use_remember_username, org.getUsernameText(getContext())));
        CompoundButtonCompat.setButtonTintList(_rememberUsername, ColorStateList.valueOf(org.getLoginTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)));
        // A saved username is restored only when the entry asks to remember it. The box starts
        // checked only if such a username actually exists.
        final String username = org.getPhonebookEntry().shouldRememberUsername() ? org.getPhonebookEntry().getSavedUsername() : "";
        boolean rememberUsernameInitiallyChecked = org.getPhonebookEntry().shouldRememberUsername() && !StringUtils.isNullOrEmpty(username);
        // This runs before the checked-change listener and the username TextWatcher are installed.
        // As a result, neither the initial check state nor the restored text writes back to the
        // entry or triggers the auto-check.
        setRememberUsernameChecked(rememberUsernameInitiallyChecked);
        _username.setText(username);

        _rememberUsername.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking also erases the stored username, so turning remember off does not
                // leave an old name behind.
                org.getPhonebookEntry().setRememberUsername(isChecked);
                if (!isChecked) {
                    org.getPhonebookEntry().clearSavedUsername();
                }
            }
        });
        _rememberUsernameGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the group toggles the box through the same helper, which
                // keeps the group's content description in sync.
                setRememberUsernameChecked(!_rememberUsername.isChecked());
            }
        });

        _loginButton.setOnClickListener(v -> {
            // Records the button so that focus can be returned to it after the attempt.
            _lastFocusView = _loginButton;
            onLoginSelected();
        });

        updateLoginButtonColor();

        _username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onUsernameTextUpdated();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        _password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any password edit, including the clear done on login or by the broadcast,
                // re-evaluates whether the button is enabled.
                updateLoginButtonColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        _password.setOnEditorActionListener(
                (TextView v, int actionId, KeyEvent event) -> {
                    if(v == null) {
                        return false;
                    }
                    boolean isEditorActionGo = actionId == EditorInfo.IME_ACTION_GO;
                    // Action code 0 is ACTION_DOWN, so a hardware Enter key triggers login once on
                    // key-down rather than again on key-up.
                    boolean isEventEnter = event != null && event.getAction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                    boolean inputHandled = false;
                    if(isEditorActionGo || isEventEnter) {
                        _lastFocusView = _password;
                        onLoginSelected();
                        inputHandled = true;
                    }
                    // Returning true consumes Go or Enter so the keyboard takes no default action;
                    // any other action is left unhandled.
                    return inputHandled;
                }
        );

        // Set LTR/RTL text direction based on the locale.
        if (LocaleUtil.isRightToLeft(getContext())) {
            _username.setTextDirection(TEXT_DIRECTION_RTL);
            _password.setTextDirection(TEXT_DIRECTION_RTL);
            _password.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        } else {
            _username.setTextDirection(TEXT_DIRECTION_LTR);
            _password.setTextDirection(TEXT_DIRECTION_LTR);
            _password.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        }
    }

    public void putFocusBackBeforeLoginAttempt() {
        // Delay restoring focus to the view that triggered the login attempt.
        postDelayed(() -> {
            if (_lastFocusView != null) {
                _lastFocusView.requestFocus();
                _lastFocusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            _lastFocusView = null;
        }, 500);
    }

    /**
     * Listener to allow the username/password EditTexts to trigger AutofillManager.requestAutofill, for autofill
     * capability.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = (View view, boolean hasFocus) -> {
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AutofillManager autofillManager = getContext().getSystemService(AutofillManager.class);
            if (autofillManager.isAutofillSupported()) {
                autofillManager.requestAutofill(view);
            }
        }
    };
}
