/*
 * Builds the Intent for the pre-login web view that shows one of the server's account management
 * pages. The class has a private constructor and only this static factory, so it is never
 * instantiated.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.util.ArrayList;

/**
 * Opens an organization's account management pages (sign up, username / password recovery) in the pre-login web view.
 */
public final class AccountManagementWebViewActivity {
    public enum AcctManagementType {
        SignUp, UsernameRecovery, PasswordRecovery, ResetPasswordOnMaxPasswordAttemptsExceeded
    }

    private AccountManagementWebViewActivity() {
    }

    /**
     * The page is limited to the server's allowed hosts and themed from theme.
     */
    public static Intent makeIntent(Context context, WebServer server, AcctManagementType type, IPETheme theme) {
        String url;
        switch (type) {
            case SignUp:
                url = server.getSignupUrl();
                break;
            case UsernameRecovery:
                url = server.getUsernameRecoveryUrl();
                break;
            // Both PasswordRecovery and ResetPasswordOnMaxPasswordAttemptsExceeded land here and
            // open the same password recovery URL.
            default:
                url = server.getPasswordRecoveryUrl();
                break;
        }
        // The allowed hosts are copied into a list and then an array, the form the web view intent
        // takes.
        ArrayList<String> hosts = new ArrayList<>(server.getAllowedHosts());
        return PreloginInternalWebViewActivity.getWebViewIntent(context, url, hosts.toArray(new String[0]), true,
                server.getOrgId(), new LoginTheme(context, theme));
    }
}
