/*
 * Shows the login card for one organization: its logo, info banner, login-method buttons,
 * username/password form, help and sign-up buttons, and extra feature rows. The fragment keeps
 * only an org id and a first-card flag in its arguments. It looks the organization up again in an
 * activity-scoped LoginLiveModel each time it needs it, so every rebuild reflects the model's
 * current data. populateViews is the central rebuild; it runs on view creation, on
 * organization-list changes, on per-org update callbacks and after failed passcode or biometric
 * attempts, and it ends by trying a prelogin page and automatic starts of login or sign-up flows.
 * Two local broadcast receivers, registered in onCreate and unregistered in onDestroy, feed SAML
 * token results and prelogin page results back in, while showLoginOption switches between the
 * secondary-method list and the username/password form.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewFragment;
import com.brivitra.patientengagement.authentication.login.activities.SAMLLoginActivity;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMenuItem;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.authentication.login.views.UsernameAndLoginContainer;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenStore;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.List;

/**
 * Acts as the observer of the model's organization list, as the passcode dialog's listener and as
 * the per-organization update listener; each of these paths ends in populateViews or in a
 * LoginHelper login call.
 */
public class OrgFragment extends Fragment implements Observer<List<OrganizationLogin>>, EnterPasscodeDialogFragment.IPasscodeListener, OrganizationLoginHelper.IOrganizationUpdateListener {

    /**
     * Argument key for whether this card is first in the list; it only changes the card's start
     * margin in populateViews.
     */
    private static final String KEY_FIRST_ORG = "First_Org";
    /**
     * Argument key for the organization id; the fragment stores the id as a plain string and
     * resolves it against the model on every getOrganization call instead of holding the object.
     */
    private static final String KEY_ORG_ID = "Org_Id";
    /**
     * Obtained through ViewModelProviders.of(activity), so every org card hosted by the same
     * activity shares one model, its organization list and its auto-start state. It stays null if
     * onCreate ran without an activity, and getOrganization then returns null.
     */
    private LoginLiveModel _loginModel;
    private CardView _cardView;
    private View _bannerContainer;
    private TextView _bannerTextView;
    private ImageView _bannerIcon;
    private ImageLoaderImageView _headerImage;
    private TextView _headerImageText;
    private View _secondaryLoginContainer;
    private LinearLayout _secondaryLoginList;
    private CoreButton _changeMode;
    /**
     * Parent of both login panels; animateMethodContentSize writes its height frame by frame while
     * the panels are switched.
     */
    private LinearLayout _methodContent;
    private UsernameAndLoginContainer _loginWithUsernameContainer;
    private LinearLayout _helpFeaturesContainer;
    private LinearLayout _extraFeaturesContainer;
    private ScrollView _scrollView;

    //Broadcasts
    private BroadcastReceiver _loginBroadcastReceiver;

    /**
     * Which login panel is shown. NOTSET means no stored choice, so populateViews picks a default
     * on each rebuild; HIDE_ALL hides both panels and the mode-switch button.
     */
    private enum LoginOption {
        NOTSET,
        SECONDARY,
        USERNAME_PASSWORD,
        HIDE_ALL
    }

    /**
     * Written only at the end of showLoginOption, when the user switched panels or a choice was
     * already stored. It is reset to NOTSET after a passcode or biometric lockout, and from
     * SECONDARY to NOTSET when the login methods change.
     */
    private LoginOption _showingLoginOption = LoginOption.NOTSET;
    /**
     * Local broadcast action that the prelogin page result arrives on; the receiver built in
     * onCreate passes each such non-null intent to onHandlePreloginResult.
     */
    public static String PRELOGIN_EXTENSIBILITY_BROADCAST = "PRELOGIN_RESULT";
    private BroadcastReceiver _preloginBroadcastReceiver;
    /**
     * Set once the prelogin page launch is attempted after EULA acceptance, whether or not a page
     * actually opened, so each fragment instance makes at most one attempt.
     */
    private boolean _launchPreloginOnce = false;
    /**
     * Duration in milliseconds shared by the fade and the height animation, so both run over the
     * same time span.
     */
    private static final int CONTENT_CHANGE_DURATION = 300;
    /**
     * True while the height animator runs; showLoginOption ignores every request until
     * onAnimationEnd clears it, so two quick switches cannot drive the container height at the
     * same time.
     */
    private boolean _animatingContent = false;

    /**
     * Use this to get an instance of this fragment
     */
    public static OrgFragment getInstance(@NonNull OrganizationLogin organizationLogin, boolean isFirst) {
        OrgFragment fragment = new OrgFragment();

        Bundle args = new Bundle();
        // Only the id goes into the bundle, as a string that survives fragment recreation; the
        // organization object itself is fetched from the model later.
        args.putString(KEY_ORG_ID, organizationLogin.getOrgId());
        args.putBoolean(KEY_FIRST_ORG, isFirst);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns false when arguments are missing or lack the key, so a fragment not built through
     * getInstance gets the non-first 4dp margin.
     */
    private boolean isFirstOrg() {
        if (getArguments() == null || !getArguments().containsKey(KEY_FIRST_ORG)) {
            return false;
        }

        return getArguments().getBoolean(KEY_FIRST_ORG);
    }

    /**
     * Resolves the stored id through the model on each call, so callers that call it several times
     * in a row see any change the model made in between. It returns null before onCreate set the
     * model or when the id argument is absent.
     */
    private OrganizationLogin getOrganization() {
        if (_loginModel == null) {
            return null;
        }

        if (getArguments() == null || !getArguments().containsKey(KEY_ORG_ID)) {
            return null;
        }

        return _loginModel.getOrganization(getArguments().getString(KEY_ORG_ID));
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);

        // The passcode dialog is shown on this fragment's child fragment manager, so after
        // recreation it is reattached here and needs this fragment as its listener again; without
        // this the success and out-of-attempts callbacks would not reach the card.
        if (childFragment instanceof EnterPasscodeDialogFragment) {
            EnterPasscodeDialogFragment enterPasscodeDialogFragment = (EnterPasscodeDialogFragment) childFragment;
            enterPasscodeDialogFragment.setOnPasscodeListener(this);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            _loginModel = ViewModelProviders.of(getActivity()).get(LoginLiveModel.class);
            // Observed with this fragment as lifecycle owner; each change to the list calls
            // onChanged, which rebuilds the views from the model.
            _loginModel.getOrganizations(getContext()).observe(this, this);

            if (getOrganization() != null) {
                // Subscribes to updates for this card's organization; onOrgUpdated still compares
                // ids before rebuilding.
                _loginModel.addListener(getOrganization(), this);
            }
        }

        // Without a context no receivers are created, and the null checks in onDestroy cover that
        // case.
        if (getContext() == null) {
            return;
        }

        // Both receivers are app-local and registered here, with the matching unregisterReceiver
        // calls in onDestroy.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());

        IntentFilter filter = new IntentFilter();
        // SAML results carry org id, username and token extras, which performSAMLLogin reads.
        filter.addAction(SAMLLoginActivity.ON_SAML_BROADCAST);

        _loginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@NonNull Context context, @Nullable Intent intent) {
                if (intent == null) {
                    return;
                }

                performSAMLLogin(intent);
            }
        };

        broadcastManager.registerReceiver(_loginBroadcastReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(PRELOGIN_EXTENSIBILITY_BROADCAST);

        // Receives the prelogin page's result; onHandlePreloginResult turns its flags into
        // auto-start requests stored in the model.
        _preloginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@NonNull Context context, @Nullable Intent intent) {
                if (intent == null) {
                    return;
                }

                onHandlePreloginResult(intent);
            }
        };

        broadcastManager.registerReceiver(_preloginBroadcastReceiver, filter);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View references are fetched before populating, since populateViews writes into every one
        // of them without null checks.
        View view = inflater.inflate(R.layout.wp_login_org, container, false);

        getViews(view);
        populateViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The method buttons are rebuilt on resume because their availability checks may give a
        // different answer after the pause; after that, an automatic biometric, passcode or
        // prelogin-requested start is tried again.
        if (getOrganization() != null) {
            populateLoginMethods(getOrganization());
            autoStartSecondaryLogin();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() == null) {
            return;
        }

        LocalBroadcastManager broadcastmanager = LocalBroadcastManager.getInstance(getContext());

        // Each receiver is checked for null because onCreate may have returned before creating it.
        if (_loginBroadcastReceiver != null) {
            broadcastmanager.unregisterReceiver(_loginBroadcastReceiver);
        }

        if (_preloginBroadcastReceiver != null) {
            broadcastmanager.unregisterReceiver(_preloginBroadcastReceiver);
        }

    }

    @Override
    public void onChanged(List<OrganizationLogin> organizations) {
        // The list argument is not used; populateViews re-reads this card's organization from the
        // model by id.
        populateViews();
    }

    /**
     * Use this to handle the result from the prelogin extensibility page
     */
    public void onHandlePreloginResult(Intent result) {
        OrganizationLogin org = getOrganization();
        if (org == null) {
            return;
        }

        // Only a result naming this card's org is acted on. At most one request is recorded, the
        // first that matches in the order passcode, biometric, username/password, custom method,
        // and each needs that method to be available (the custom one needs a URI extra instead).
        // Example: passcode and biometric flags both set on an org with passcode available record
        // only the passcode auto-start.
        if (result.hasExtra(PreloginInternalWebViewFragment.ORG_ID_KEY)) {
            String orgId = result.getStringExtra(PreloginInternalWebViewFragment.ORG_ID_KEY);

            if (orgId.equals(org.getOrgId())) {
                if (result.getBooleanExtra(PreloginInternalWebViewFragment.START_PASSCODE_KEY, false)
                        && org.getPhonebookEntry().isPasscodeLoginAvailable()) {
                    _loginModel.setShouldAutoStartPreloginPasscode(orgId);
                } else if (result.getBooleanExtra(PreloginInternalWebViewFragment.START_BIOMETRIC_KEY, false)
                        && org.getPhonebookEntry().isBiometricLoginAvailable(getContext())) {
                    _loginModel.setShouldAutoStartPreloginBiometics(orgId);
                } else if (result.getBooleanExtra(PreloginInternalWebViewFragment.START_USERNAME_PASSWORD_KEY, false)
                        && org.getPhonebookEntry().isUsernamePasswordLoginAvailable()) {
                    _loginModel.setShouldAutoStartPreloginUsernamePassword(orgId);
                } else if (result.getBooleanExtra(PreloginInternalWebViewFragment.START_CUSTOM_LOGIN_KEY, false)
                        && result.hasExtra(PreloginInternalWebViewFragment.START_CUSTOM_LOGIN_URI_KEY)) {
                    String uri = result.getStringExtra(PreloginInternalWebViewFragment.START_CUSTOM_LOGIN_URI_KEY);
                    // The stored URI is later matched against the org's login methods by
                    // autoStartSecondaryLogin.
                    _loginModel.setAutoStartLoginMethodUri(orgId, uri);
                }
            }
        }
    }

    /**
     * Use this to notify this fragment that the login methods changed
     */
    public void onLoginMethodsChanged() {
        // A stored secondary choice is dropped so populateViews picks the default again, since the
        // secondary list may now be empty; a stored username/password choice is kept.
        if (_showingLoginOption == LoginOption.SECONDARY) {
            _showingLoginOption = LoginOption.NOTSET;
        }

        populateViews();
    }

    @Override
    public void onOrgUpdated(@NonNull OrganizationLogin org) {
        if (getOrganization() == null) {
            return;
        }

        // Ids are compared ignoring case here, unlike the exact comparison in isCorrectOrgId.
        if (org.getOrgId().equalsIgnoreCase(getOrganization().getOrgId())) {
            populateViews();
        }
    }

    /**
     * Exact, case-sensitive id comparison; returns false when the organization cannot be resolved.
     */
    public boolean isCorrectOrgId(@NonNull String orgId) {
        OrganizationLogin organizationLogin = getOrganization();
        if (organizationLogin == null) {
            return false;
        }

        return organizationLogin.getOrgId().equals(orgId);
    }

    /**
     * Must run before populateViews, which uses all of these fields without null checks.
     */
    private void getViews(@NonNull View container) {
        _scrollView = container.findViewById(R.id.wp_org_scroll_view);
        _cardView = container.findViewById(R.id.wp_org_card);
        _bannerContainer = container.findViewById(R.id.wp_info_banner);
        _bannerTextView = container.findViewById(R.id.wp_info_banner_text);
        _bannerIcon = container.findViewById(R.id.wp_info_banner_icon);
        _headerImage = container.findViewById(R.id.wp_org_logo);
        _headerImageText = container.findViewById(R.id.wp_org_backup_name);
        _secondaryLoginContainer = container.findViewById(R.id.wp_secondary_login_group);
        _secondaryLoginList = container.findViewById(R.id.wp_secondary_login_list);
        _changeMode = container.findViewById(R.id.wp_change_modes);
        _methodContent = container.findViewById(R.id.wp_method_content);
        _loginWithUsernameContainer = container.findViewById(R.id.wp_username_password);
        _helpFeaturesContainer = container.findViewById(R.id.wp_help_container);
        _extraFeaturesContainer = container.findViewById(R.id.wp_feature_container);
    }

    public void populateViews() {
        // Nothing is shown until both a context and the organization exist; every later step
        // assumes a resolved org.
        if (getContext() == null || getOrganization() == null) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _cardView.getLayoutParams();
        // The first card gets a 12dp start margin, the others 4dp. Example: at a density of 2.0
        // that is 24px versus 8px, and the int cast truncates any fraction.
        if (isFirstOrg()) {
            params.setMarginStart((int) UiUtil.convertDpToPixel(getContext(), 12f));
        } else {
            params.setMarginStart((int) UiUtil.convertDpToPixel(getContext(), 4f));
        }
        _cardView.setLayoutParams(params);

        populateBanner(getOrganization());

        // The fallback listener is set before the image source, and the name text is hidden and
        // the logo shown first; this undoes a fallback left by an earlier rebuild before the new
        // load starts.
        _headerImage.setLoadingListener(() -> {
            //-- Show the backup name instead of the logo --//
            _headerImageText.setVisibility(View.VISIBLE);
            _headerImage.setVisibility(View.GONE);
        });
        _headerImageText.setText(getOrganization().getPhonebookEntry().getMyChartBrandName());
        _headerImageText.setVisibility(View.GONE);
        _headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _headerImage.setContentDescription(getOrganization().getPhonebookEntry().getMyChartBrandName());
        _headerImage.setVisibility(View.VISIBLE);
        _headerImage.setImageSource(getOrganization().getOrgLogo(getContext()), null, null, null, null, false);

        // Buttons are built before a panel is chosen, so showLoginOption can focus the first
        // secondary button when accessibility is on.
        populateLoginMethods(getOrganization());

        _loginWithUsernameContainer.bind(getOrganization());

        populateHelpFeatures(getOrganization());

        populateExtraFeatures(getOrganization());

        // A default panel is picked only while no choice is stored. Secondary wins when secondary
        // methods are available; otherwise custom methods count as secondary unless
        // username/password is both preferred and available. Example: custom methods present and
        // username/password preferred but unavailable gives SECONDARY; if it is available the
        // username/password panel is shown instead; with neither, HIDE_ALL.
        if (_showingLoginOption == LoginOption.NOTSET) {
            boolean secondaryAvailable = getOrganization().areSecondaryLoginMethodsAvailable(getContext());

            if (!secondaryAvailable) {
                secondaryAvailable = (getOrganization().areCustomLoginMethodsAvailable() && !(getOrganization().getPhonebookEntry().isUsernamePasswordLoginPreferred() && getOrganization().getPhonebookEntry().isUsernamePasswordLoginAvailable()));
            }

            if (secondaryAvailable) {
                // userSelected is false, so showLoginOption leaves _showingLoginOption at NOTSET
                // and the default is worked out again on the next rebuild.
                showLoginOption(LoginOption.SECONDARY, false, false);
            } else if (getOrganization().getPhonebookEntry().isUsernamePasswordLoginAvailable()) {
                showLoginOption(LoginOption.USERNAME_PASSWORD, false, false);
            } else {
                showLoginOption(LoginOption.HIDE_ALL, false, false);
            }
        }

        // When the prelogin page is opened, the model is marked through
        // markAutoStartSecondaryLogin before autoStartSecondaryLogin consults the model for this
        // org.
        if (launchPreLoginExtensibilityPage()) {
            _loginModel.markAutoStartSecondaryLogin();
        }

        // Sign-up is auto-started only when no automatic login flow started.
        if (autoStartSecondaryLogin()) {
            return;
        }

        autoStartSignUp();
    }

    /**
     * Returns true only when a prelogin deeplink was handed to PreloginDeeplinkManager.
     */
    private boolean launchPreLoginExtensibilityPage() {
        if (getOrganization() == null) {
            return false;
        }

        if (_launchPreloginOnce) {
            return false;
        }

        IAuthenticationComponentHostingApplication app = IAuthenticationComponentHostingApplication.getInstance();
        // Nothing is attempted, and the once-flag stays clear, until a hosting app exists and
        // reports the EULA accepted, so a rebuild after acceptance can still launch the page.
        if (app == null || !app.isEULAAccepted(getContext())) {
            return false;
        }

        //-- Mark as launched and launch prelogin --//
        _launchPreloginOnce = true;

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // The page opens only when the app's foreground org is this card's org and the org has a
        // non-empty prelogin URL; otherwise the method returns false with the once-flag already
        // set.
        if (applicationComponentAPI != null && applicationComponentAPI.hasForegroundOrg()) {
            String appForegroundOrgId = applicationComponentAPI.getForegroundOrgId(getContext());
            boolean isSameOrgForegrounded = appForegroundOrgId.equals(getOrganization().getOrgId());

            if (isSameOrgForegrounded && !StringUtils.isNullOrEmpty(getOrganization().getPhonebookEntry().getPreloginUrl())) {
                String organizationPreloginUrl = getOrganization().getPhonebookEntry().getPreloginUrl();
                // The org's prelogin URL is appended unchanged as the url parameter of the
                // deeplink.
                String preloginUri = "epichttp://preloginpage?url=" + organizationPreloginUrl;
                PreloginDeeplinkManager.handleDeeplink(getContext(), getOrganization(), preloginUri);

                return true;
            }
        }

        return false;
    }

    private void populateBanner(@NonNull OrganizationLogin organization) {
        // The icon and text are kept out of focus and accessibility so the container is read as a
        // single element with the content description set below.
        _bannerIcon.setFocusable(false);
        _bannerIcon.setFocusableInTouchMode(false);
        _bannerIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        _bannerTextView.setFocusable(false);
        _bannerTextView.setFocusableInTouchMode(false);
        _bannerTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        _bannerContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        if (organization.hasInfoBanner()) {
            Context context = getContext();

            _bannerContainer.setVisibility(View.VISIBLE);
            String formattedText = organization.getInfoBannerText(getContext());

            SpannableString spannableText;

            // With more info, the banner text is wrapped in the tap-for-more string. Formatting
            // that same string with an empty argument leaves only its fixed wording, and its
            // position in the full text gives the span range. If that wording is not found (start
            // is -1), the text stays unstyled but the banner is still clickable.
            if (organization.hasMoreInfo()) {
                formattedText = getResources().getString(R.string.wp_login_banner_tap_for_more, formattedText);
                String highlightedText = getResources().getString(R.string.wp_login_banner_tap_for_more, "");
                spannableText = new SpannableString(formattedText);
                int start = formattedText.indexOf(highlightedText);
                int end = start + highlightedText.length();

                if (start != -1) {
                    // The tap-for-more wording gets the theme's link color and bold style.
                    spannableText.setSpan(new ForegroundColorSpan(organization.getLoginTheme().getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                _bannerContainer.setOnClickListener(v -> onBannerSelected());
                _bannerContainer.setClickable(true);
            } else {
                spannableText = new SpannableString(formattedText);
                // The listener and clickability are cleared so a rebuild after more info is gone
                // leaves no stale tap action.
                _bannerContainer.setOnClickListener(null);
                _bannerContainer.setClickable(false);
            }

            _bannerTextView.setText(spannableText);

            // Warning banners use the warning background and icon; all others use the
            // informational ones.
            _bannerContainer.setBackgroundColor(organization.getLoginTheme().getBrandedColor(context, organization.isBannerWarning() ? IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR : IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
            _bannerIcon.setImageDrawable(getResources().getDrawable(organization.isBannerWarning() ? R.drawable.warning_banner_icon : R.drawable.wp_informationcircle_outline));

            if (organization.isBannerWarning()) {
                // Warning banners announce their text through the warning accessibility string;
                // informational ones read the text alone.
                _bannerContainer.setContentDescription(getResources().getString(R.string.wp_login_warning_banner_accessibility, spannableText));
            } else {
                _bannerContainer.setContentDescription(spannableText);
            }

            // Text direction is set explicitly from the app locale rather than left to the text's
            // own direction.
            if (LocaleUtil.isRightToLeft(getContext())) {
                _bannerTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                _bannerTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        } else {
            // A hidden banner still has its text and listener cleared, so a banner that reappears
            // later starts from a blank state.
            _bannerContainer.setVisibility(View.GONE);
            _bannerTextView.setText("");
            _bannerContainer.setOnClickListener(null);
        }
    }

    private void onBannerSelected() {
        if (getOrganization() == null) {
            return;
        }

        if (!getOrganization().hasMoreInfo()) {
            return;
        }

        // Opens the org's more-info link through the same deeplink manager used for login
        // features.
        PreloginDeeplinkManager.handleDeeplink(getContext(), getOrganization(), getOrganization().getMoreInfoEpicHttp());
    }

    private void populateExtraFeatures(@NonNull OrganizationLogin organizationLogin) {
        // The container is emptied first because populateViews runs many times; without this, rows
        // would be duplicated on every rebuild.
        _extraFeaturesContainer.removeAllViews();

        // The status row is added only when a prelogin status restricted-access token exists for
        // this org, the infection-control component API is registered, and it returns a view.
        if (RestrictedAccessTokenStore.hasToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, organizationLogin.getOrgId())) {
            LiveModel covidLiveModel = organizationLogin.getPreloginCovidLiveModel();

            //-- Infection control status --//
            IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
            View covidStatusView = null;
            if (infectionControlComponentAPI != null) {
                covidStatusView = infectionControlComponentAPI.getPreloginCovidStatusView(getContext(), getActivity(), organizationLogin.getPhonebookEntry(), organizationLogin.getLoginTheme(), covidLiveModel);
            }

            if (covidStatusView != null) {
                View divider = new View(getContext());
                // A full-width divider 2 pixels high separates the status row from the rest of the
                // list.
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                divider.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.wp_VeryLightGrey, null));

                _extraFeaturesContainer.addView(divider);

                addLoginFeatureButton(covidStatusView);

                // The live model from the first view built is cached on the organization, so later
                // rebuilds pass it back in instead of null.
                if (covidLiveModel == null && covidStatusView instanceof LiveModel.ILiveModelHolder) {
                    organizationLogin.setPreloginCovidLiveModel(((LiveModel.ILiveModelHolder) covidStatusView).getLiveModel());
                }
            }
        }

        for (LoginFeature feature : organizationLogin.getLoginFeatures()) {
            // Missing details are filled in before the name and icon are read.
            feature = LoginHelper.populateMissingInfo(getContext(), feature);

            View featureView;

            // An icon from the context-based getter is used when present; otherwise the feature's
            // other icon source is passed.
            if (feature.getIcon(requireContext()) != null) {
                featureView = createLoginFeatureView(feature.getName(), organizationLogin, feature.getIcon(requireContext()));
            } else {
                featureView = createLoginFeatureView(feature.getName(), organizationLogin, feature.getIcon());
            }

            addLoginFeatureButton(featureView);
            // A final copy is needed because the loop variable is reassigned above and the lambda
            // can only capture an effectively final value.
            LoginFeature finalFeature = feature;
            featureView.setOnClickListener(v -> handlePreloginDeeplink(finalFeature.getUri()));
        }

    }

    @NonNull
    private View createLoginFeatureView(String title, @NonNull OrganizationLogin organizationLogin, IImageDataSource icon) {
        // Inflated without a parent; addLoginFeatureButton supplies full-width, wrap-content
        // layout params when adding it.
        View featureView = LayoutInflater.from(getContext()).inflate(R.layout.wp_login_extra_features, null);

        ImageLoaderImageView iconView = featureView.findViewById(R.id.wp_feature_icon);
        iconView.setImageSource(icon, null, null, null, new ImageLoaderImageView.IImageProcessor() {
            @Override
            public Drawable processImage(BitmapDrawable drawable) {
                // Every loaded icon is tinted with the org theme's tint color before it is shown.
                UiUtil.tintDrawable(drawable, organizationLogin.getLoginTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                return drawable;
            }
        });

        TextView nameView = featureView.findViewById(R.id.wp_feature_name);
        nameView.setText(title);

        if (LocaleUtil.isRightToLeft(getContext())) {
            nameView.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            nameView.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        return featureView;
    }

    private void addLoginFeatureButton(@NonNull View button) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _extraFeaturesContainer.addView(button, params);
    }

    private void populateHelpFeatures(@NonNull OrganizationLogin organization) {
        // Emptied first so rebuilds do not stack duplicate buttons.
        _helpFeaturesContainer.removeAllViews();

        IAuthenticationComponentHostingApplication iAuthenticationComponentHostingApplication = IAuthenticationComponentHostingApplication.getInstance();

        // Without a hosting app neither button is shown, even when the org has support options.
        if (iAuthenticationComponentHostingApplication == null) {
            return;
        }


        if (organization.hasSupportOptions()) {
            // Need-help button appears when the org has support options.
            CoreButton linkButton = createLoginHelpView(getResources().getString(R.string.wp_login_need_help_button), new LocalImageDataSource(requireContext(), R.drawable.wp_circle_with_question_mark));
            addLoginHelpButton(linkButton);

            linkButton.setOnClickListener(v -> onNeedHelpSelected());
        }

        // Sign-up button appears when the hosting app says the sign-up workflow can run for this
        // org.
        if (iAuthenticationComponentHostingApplication.canLaunchSignUpWorkflow(organization.getPhonebookEntry())) {
            CoreButton linkButton = createLoginHelpView(getResources().getString(R.string.wp_login_sign_up), new LocalImageDataSource(requireContext(), R.drawable.wp_person_with_plus));
            addLoginHelpButton(linkButton);

            linkButton.setOnClickListener(v -> onSignUpSelected());
        }
    }

    private void addLoginHelpButton(@NonNull View button) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _helpFeaturesContainer.addView(button, params);
    }

    @NonNull
    private CoreButton createLoginHelpView(@NonNull String title, @NonNull IImageDataSource icon) {
        Context context = requireContext();
        CoreButton button = new CoreButton(context);
        // Help buttons use a fixed dark grey tone and icon with black text instead of the org
        // theme.
        @ColorInt int color = ContextCompat.getColor(context, R.color.wp_DarkGrey);
        button.setToneColorOverride(color);
        button.setIconColorOverride(color);
        button.setTextColorOverride(ContextCompat.getColor(context, R.color.wp_Black));

        button.setTone(ButtonTone.CUSTOM);
        button.setPriority(ButtonPriority.TERTIARY);
        button.setOrientation(ButtonOrientation.VERTICAL);
        button.setText(title);
        button.setIconImageSource(icon, true, null);

        return button;
    }

    private void onNeedHelpSelected() {
        if (getOrganization() == null) {
            return;
        }

        SupportOptionsFragment supportOptionsFragment = SupportOptionsFragment.getInstance(getOrganization().getOrgId(), null);
        // Shown on the activity's fragment manager, not this fragment's child manager.
        supportOptionsFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    private void onSignUpSelected() {
        if (getOrganization() == null) {
            return;
        }

        IAuthenticationComponentHostingApplication iAuthenticationComponentHostingApplication = IAuthenticationComponentHostingApplication.getInstance();

        if (iAuthenticationComponentHostingApplication == null) {
            return;
        }

        // The org's phonebook entry and login theme are handed to the hosting app's sign-up
        // workflow.
        iAuthenticationComponentHostingApplication.launchSignUpWorkflow(getActivity(), getOrganization().getPhonebookEntry(), getOrganization().getLoginTheme());
    }

    private void populateLoginMethods(@NonNull OrganizationLogin organization) {
        // Cleared on each rebuild, including from onResume, so buttons never accumulate.
        _secondaryLoginList.removeAllViews();

        // Biometric button comes first, passcode second, then the org's listed methods in list
        // order; the first two always get the primary tone.
        if (organization.getPhonebookEntry().isBiometricLoginAvailable(getContext())) {
            BitmapDrawable buttonIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.wp_icon_biometric);

            // mutate gives this drawable its own state, so the white tint does not spread to other
            // users of the same drawable resource.
            buttonIcon.mutate();
            buttonIcon.setTint(getResources().getColor(R.color.wp_White));

            CoreButton buttonView = createLoginMethodButton(organization, getResources().getString(R.string.wp_login_login_with_biometrics), new LocalImageDataSource(buttonIcon), true);
            buttonView.setOnClickListener(v -> onBiometricsSelected());

            addLoginMethodButton(buttonView);
        }

        if (organization.getPhonebookEntry().isPasscodeLoginAvailable()) {
            BitmapDrawable buttonIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.wp_icon_keypad);

            buttonIcon.mutate();
            buttonIcon.setTint(getResources().getColor(R.color.wp_White));

            View buttonView = createLoginMethodButton(organization, getResources().getString(R.string.wp_login_login_with_passcode), new LocalImageDataSource(buttonIcon), true);
            buttonView.setOnClickListener(v -> onPasscodeSelected());

            addLoginMethodButton(buttonView);
        }

        for (LoginMethod method : organization.getLoginMethods()) {
            // Some SAML methods are left out of the list entirely.
            if (SAMLLoginActivity.shouldHideSamlLoginMethod(method)) {
                continue;
            }

            // SAML methods and methods whose URI is an OIDC login get the positive tone; all
            // others are neutral.
            boolean primary = SAMLLoginActivity.isSamlLoginMethod(method) || SAMLLoginActivity.uriIsForOIDCLogin(method.getUri());

            View buttonView = createLoginMethodButton(organization, method.getName(), method.getIcon(requireContext()), primary);
            addLoginMethodButton(buttonView);

            // Each button opens its own method's URI through the prelogin deeplink handler.
            buttonView.setOnClickListener(v -> handlePreloginDeeplink(method.getUri()));
        }

    }

    @NonNull
    private CoreButton createLoginMethodButton(@NonNull OrganizationLogin organizationLogin, @NonNull String title, @NonNull IImageDataSource icon, boolean primary) {
        Context context = requireContext();

        CoreButton button = new CoreButton(context);
        button.setThemeOverride(organizationLogin.getLoginTheme());
        // Themed from the org's login theme; the positive tone marks primary methods.
        button.setTone(primary ? ButtonTone.POSITIVE : ButtonTone.NEUTRAL);
        button.setIconImageSource(icon, false, null);
        button.setText(title);

        return button;
    }

    private void addLoginMethodButton(@NonNull View button) {
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.wp_login_button_margin);
        int verticalMargin = getResources().getDimensionPixelSize(R.dimen.wp_login_button_spacing);

        // Top margin is added only between buttons: the first child gets 0. Example: with spacing
        // S, three buttons get top margins 0, S and S.
        if (_secondaryLoginList.getChildCount() == 0) {
            verticalMargin = 0;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);

        _secondaryLoginList.addView(button, layoutParams);
    }

    private void onPasscodeSelected() {
        OrganizationLogin organizationLogin = getOrganization();
        if (organizationLogin == null) {
            return;
        }

        // The dialog receives the theme's tint color and the org id.
        EnterPasscodeDialogFragment enterPasscodeDialogFragment = EnterPasscodeDialogFragment.getInstance(organizationLogin.getLoginTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR), organizationLogin.getOrgId());
        // Shown on the child fragment manager, which routes it through onAttachFragment for its
        // listener.
        enterPasscodeDialogFragment.show(getChildFragmentManager(), null);
    }

    @Override
    public void onPasscodeSuccess(@NonNull String passcode, @NonNull String encryptedKey) {
        // Passcode and key go to device-token login with a false final flag; the biometric path
        // passes true.
        LoginHelper.performDeviceTokenLogin(getOrganization(), passcode, encryptedKey, false);
    }

    @Override
    public void onPasscodeOutOfAttempts() {
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlert(getContext(), null, null,
                getResources().getString(R.string.wp_login_alert_passcode_wrong_no_more_tries), Boolean.TRUE);
        alert.setPositiveButton(getContext(), null);
        alert.show(getChildFragmentManager(), null);

        // Resetting the stored choice lets populateViews pick the default panel again from current
        // availability.
        _showingLoginOption = LoginOption.NOTSET;
        populateViews();
    }

    private void onBiometricsSelected() {
        OrganizationLogin organizationLogin = getOrganization();
        if (organizationLogin == null) {
            return;
        }

        // The org's brand name and id are passed to the prompt; the callbacks capture this
        // organizationLogin rather than re-reading it.
        BiometricUtils.showBiometricPrompt(this, organizationLogin.getPhonebookEntry().getMyChartBrandName(), new BiometricUtils.IOnBiometricLogin() {
            @Override
            public void onSuccess(@NonNull BiometricPrompt.AuthenticationResult result) {
                IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
                if (hostingApplication == null) {
                    return;
                }

                BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();

                // A success without a crypto object goes the same way as running out of attempts:
                // the hosting app is notified and the changed-biometric alert is shown.
                if (cryptoObject == null) {
                    onMaxAttempts();
                    return;
                }

                String orgId = organizationLogin.getOrgId();
                String username = hostingApplication.getDeviceTokenLoginUsername(orgId);
                // The stored biometric token is read with the cipher that the prompt unlocked.
                String token = hostingApplication.getDeviceBiometricLoginToken(orgId, cryptoObject.getCipher());

                LoginHelper.performDeviceTokenLogin(organizationLogin, username, token, true);
            }

            @Override
            public void onFailure() {
                Context context = getContext();

                // The alert needs a context, so nothing is shown once the fragment is detached.
                if (context == null) {
                    return;
                }

                AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlert(context, null, null,
                        getResources().getString(R.string.wp_login_biometric_unknown_error), Boolean.TRUE);
                alert.setPositiveButton(context, null);
                alert.show(getChildFragmentManager(), null);
            }

            @Override
            public void onMaxAttempts() {
                IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
                if (hostingApplication == null) {
                    return;
                }

                // The hosting app is told about the lockout before the alert appears.
                hostingApplication.onMaxAttemptsReachedForBiometrics(getActivity(), organizationLogin.getOrgId());

                AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlert(getContext(), null, null,
                        getResources().getString(R.string.wp_login_new_alert_biometric_changed_error), Boolean.TRUE);
                alert.setPositiveButton(getContext(), null);
                alert.show(getChildFragmentManager(), null);
                // The stored choice is reset so the rebuilt card can fall back to another panel.
                _showingLoginOption = LoginOption.NOTSET;
                populateViews();
            }
        }, organizationLogin.getOrgId());
    }

    /**
     * Switches the visible panel, updates the mode-switch button's text, visibility, theme and
     * click action, and stores the choice only in some cases.
     */
    private void showLoginOption(@NonNull final LoginOption loginOption, boolean animate, boolean userSelected) {
        if (_animatingContent) {
            return;
        }

        // Requests for the stored option do nothing; since NOTSET never equals a real option,
        // default picks from populateViews are applied again on every rebuild.
        if (_showingLoginOption == loginOption) {
            return;
        }

        int startHeight = 0;
        int endHeight = 0;
        String overrideText = "";

        if (loginOption == LoginOption.USERNAME_PASSWORD) {
            // Start height is read before visibility changes. getHeight returns the size from the
            // last layout pass, so the end height is the new panel's size from its last layout,
            // and 0 if it has never been laid out.
            startHeight = _secondaryLoginContainer.getHeight();
            _loginWithUsernameContainer.setVisibility(View.VISIBLE);
            _secondaryLoginContainer.setVisibility(View.GONE);
            endHeight = _loginWithUsernameContainer.getHeight();

            if (animate) {
                fadeView(_loginWithUsernameContainer, true);
            }

            overrideText = getResources().getString(R.string.wp_login_use_other_options);
            // The switch button is shown only when the org has other login methods to switch to.
            _changeMode.setVisibility(getOrganization() != null && getOrganization().areOtherLoginMethodsAvailable(getContext()) ? View.VISIBLE : View.GONE);

            // On a user switch with accessibility on, the username header receives a focus event.
            if (userSelected && AccessibilityUtil.isAccessibilityEnabled(getContext())) {
                _loginWithUsernameContainer.getUsernameHeaderTextField().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        } else if (loginOption == LoginOption.SECONDARY) {
            startHeight = _loginWithUsernameContainer.getHeight();
            _loginWithUsernameContainer.setVisibility(View.GONE);
            _secondaryLoginContainer.setVisibility(View.VISIBLE);
            endHeight = _secondaryLoginContainer.getHeight();

            if (animate) {
                fadeView(_secondaryLoginContainer, true);
            }

            if (getOrganization() != null) {
                // Button text names the org's own username and password labels.
                overrideText = getResources().getString(R.string.wp_login_use_username_or_password, getOrganization().getUsernameText(getContext()), getOrganization().getPasswordText(getContext()));
                _changeMode.setVisibility(getOrganization().getPhonebookEntry().isUsernamePasswordLoginAvailable() ? View.VISIBLE : View.GONE);
            }

            if (userSelected && AccessibilityUtil.isAccessibilityEnabled(getContext())) {
                // On a user switch with accessibility on, a focus event goes to the first button
                // in the secondary list.
                View firstButton = _secondaryLoginList.getChildAt(0);
                firstButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        } else if (loginOption == LoginOption.HIDE_ALL) {
            // HIDE_ALL leaves both heights 0 and the button text empty.
            _loginWithUsernameContainer.setVisibility(View.GONE);
            _secondaryLoginContainer.setVisibility(View.GONE);
            _changeMode.setVisibility(View.GONE);
        }

        if (animate) {
            // No size animation runs when either height is 0, for example on the first switch to a
            // panel that has never been laid out.
            if (startHeight != 0 && endHeight != 0) {
                animateMethodContentSize(startHeight, endHeight);
            }
        }

        _changeMode.setText(overrideText);

        if (getOrganization() != null) {
            _changeMode.setThemeOverride(getOrganization().getLoginTheme());
        }

        // The listener is rebuilt on each call and captures the option just shown: the
        // username/password panel switches to SECONDARY, any other option switches to
        // USERNAME_PASSWORD.
        _changeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboardIfOpen();

                showLoginOption(loginOption == LoginOption.USERNAME_PASSWORD ? LoginOption.SECONDARY : LoginOption.USERNAME_PASSWORD
                        , true, true);
            }
        });


        // Stored only when the user switched or a choice was already stored. Example: the first
        // rebuild shows SECONDARY with the field still NOTSET; a tap on the switch stores
        // USERNAME_PASSWORD, and later rebuilds skip the default pick.
        if (userSelected || _showingLoginOption != LoginOption.NOTSET) {
            _showingLoginOption = loginOption;
        }
    }

    private void closeKeyboardIfOpen() {

        // Uses the focused view's window token; without a focused view nothing is hidden.
        if (getActivity() != null && getActivity().getWindow().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * Makes the view visible first so a fade-in is seen; a fade-out hides it only when the
     * animation ends.
     */
    private void fadeView(@NonNull final View viewToAnimate, final boolean animateIn) {
        viewToAnimate.setVisibility(View.VISIBLE);
        Animation animation;
        if (animateIn) {
            animation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            animation = new AlphaAnimation(1.0f, 0.0f);
        }
        // The same duration as the height animation, so the fade and the resize end together.
        animation.setDuration(CONTENT_CHANGE_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!animateIn) {
                    viewToAnimate.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewToAnimate.startAnimation(animation);
    }

    private void animateMethodContentSize(int startHeight, int endHeight) {
        // Set before starting so showLoginOption is blocked from the first frame.
        _animatingContent = true;
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = _methodContent.getLayoutParams();
                // Each frame sets a fixed pixel height; after the last frame the container keeps
                // endHeight as a fixed height rather than wrapping its content.
                layoutParams.height = val;
                _methodContent.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag here lets showLoginOption accept switches again.
                _animatingContent = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.setDuration(CONTENT_CHANGE_DURATION);
        animator.start();
    }

    public void performSAMLLogin(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        if (getOrganization() == null) {
            return;
        }

        // The SAML result delivers org id, username and token as string extras.
        String orgId = intent.getStringExtra(SAMLLoginActivity.ON_SAML_BROADCAST_ORG_ID_KEY);
        String username = intent.getStringExtra(SAMLLoginActivity.ON_SAML_BROADCAST_USERNAME_KEY);
        String token = intent.getStringExtra(SAMLLoginActivity.ON_SAML_BROADCAST_TOKEN_KEY);

        // Needs a non-empty org id and token and a case-insensitive id match; the username may be
        // missing and is passed on as is. Each card registers its own receiver, so the id check
        // lets only the matching card log in.
        if (!StringUtils.isNullOrEmpty(orgId)
                && !StringUtils.isNullOrEmpty(token)
                && getOrganization().getOrgId().equalsIgnoreCase(orgId)) {
            LoginHelper.performTokenLogin(getOrganization(), username, token, false);
        }
    }


    private boolean autoStartSignUp() {
        if (getOrganization() == null) {
            return false;
        }

        // Organizations without branding data never auto-start sign-up.
        if (!getOrganization().hasBrandingData()) {
            return false;
        }

        // The model decides whether sign-up should start for this org.
        if (_loginModel.shouldAutoStartSignUp(getOrganization())) {
            onSignUpSelected();
            return true;
        }

        return false;
    }

    private boolean autoStartSecondaryLogin() {
        if (getOrganization() == null) {
            return false;
        }

        // Organizations without branding data never auto-start a login method.
        if (!getOrganization().hasBrandingData()) {
            return false;
        }

        // A model-requested start prefers biometrics over passcode; if neither is available, the
        // prelogin checks below still run.
        if (_loginModel.shouldAutoStartSecondaryLogin(getOrganization())) {
            if (getOrganization().getPhonebookEntry().isBiometricLoginAvailable(getContext())) {
                onBiometricsSelected();
                return true;
            }

            if (getOrganization().getPhonebookEntry().isPasscodeLoginAvailable()) {
                onPasscodeSelected();
                return true;
            }
        }

        // Prelogin-requested starts apply only to the org id the model recorded, checked in the
        // order biometric, passcode, username/password, then custom method URI.
        if (getOrganization().getOrgId().equalsIgnoreCase(_loginModel.getAutoStartPreloginOrgId())) {
            if (_loginModel.shouldAutoStartPreloginBiometrics()) {
                onBiometricsSelected();
                return true;
            } else if (_loginModel.shouldAutoStartPreloginPasscode()) {
                onPasscodeSelected();
                return true;
            } else if (_loginModel.shouldAutoStartPreloginUsernamePassword()) {
                if (getOrganization().getPhonebookEntry().isUsernamePasswordLoginAvailable()) {
                    showLoginOption(LoginOption.USERNAME_PASSWORD, true, true);
                }
                // Returns true even when username/password is unavailable, which still keeps
                // populateViews from auto-starting sign-up.
                return true;
            } else {
                String uri = _loginModel.getAutoStartPreloginLoginMethod();
                if (!StringUtils.isNullOrEmpty(uri)) {
                    // The stored URI is matched against the org's login methods, and the match's
                    // own URI is opened; no match returns false.
                    LoginMenuItem method = getOrganization().getLoginMethodMatch(uri);
                    if (method != null) {
                        handlePreloginDeeplink(method.getUri());
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Handles the prelogin deeplink
     */
    public void handlePreloginDeeplink(@NonNull String preloginDeeplink) {
        // Passes the activity and this card's organization to the shared deeplink manager.
        PreloginDeeplinkManager.handleDeeplink(getActivity(), getOrganization(), preloginDeeplink);
    }

    /**
     * Disables the secondary login method for the last attempt and refreshes the login methods if that changed them
     */
    public void disableSecondaryLoginMethodForLastAttempt() {
        OrganizationLogin org = getOrganization();
        if (org == null) {
            return;
        }

        // The organization reports whether disabling changed its methods; only then are the
        // buttons and panel choice refreshed.
        if (org.disableSecondaryLoginMethodForLastAttempt(getActivity())) {
            onLoginMethodsChanged();
        }
    }

    /**
     * Scrolls this fragment to the top
     */
    public void scrollToTop() {
        // FOCUS_UP scrolls the card's scroll view to its top edge.
        _scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Puts focus back before a login attempt
     */
    public void putFocusBackBeforeLoginAttempt() {
        // Delegates to the username/password panel, which owns its fields and their focus.
        _loginWithUsernameContainer.putFocusBackBeforeLoginAttempt();
    }
}
