/*
 * Opens the "messages" web page in compose mode, turning the intent's extras into query
 * parameters. The static configure methods write recipient or subject extras, and parseIntent
 * reads them back, skipping any that are absent.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Composes a new message on the "messages" MyChart web page, to a provider or with a given subject.
 */
public class ComposeActivity extends JavaScriptWebViewActivity {
    private static final String EXTRA_RECIPIENT_ID = "epic.mychart.android.library.messages.ComposeActivity#recipientid";
    private static final String EXTRA_RECIPIENT_NAME = "epic.mychart.android.library.messages.ComposeActivity#recipientname";
    private static final String EXTRA_SUBJECT = "epic.mychart.android.library.messages.ComposeActivity#subject";
    private static final String EXTRA_FROM = "epic.mychart.android.library.messages.ComposeActivity#from";

    /** @return True if a patient is logged in to send messages from. */
    public static boolean isComposeAvailable() {
        return Session.getCurrentPatientAccess() != null;
    }

    public static Intent makeIntent(Context context, IMessagingComponentAPI.IMessageProvider provider) {
        Intent intent = new Intent(context, ComposeActivity.class);
        configureProviderIntent(intent, provider);
        return intent;
    }

    /**
     * Changes the given intent in place; makeIntent uses it for the provider case.
     */
    public static void configureProviderIntent(Intent intent, IMessagingComponentAPI.IMessageProvider provider) {
        intent.putExtra(EXTRA_RECIPIENT_ID, provider.getId());
        intent.putExtra(EXTRA_RECIPIENT_NAME, provider.getName());
    }

    /**
     * fromActivity is stored as an int, and parseIntent turns it into a decimal string parameter.
     */
    public static void configureSubjectIntent(Intent intent, String subject, int fromActivity) {
        intent.putExtra(EXTRA_SUBJECT, subject);
        intent.putExtra(EXTRA_FROM, fromActivity);
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("mode", "compose"));
        // No builder in this class sets "extras_messagetype", so this parameter is added only when
        // the launching intent already carries that extra.
        addIfPresent(params, "messageType", intent.getStringExtra("extras_messagetype"));
        addIfPresent(params, "recipientId", intent.getStringExtra(EXTRA_RECIPIENT_ID));
        addIfPresent(params, "recipientName", intent.getStringExtra(EXTRA_RECIPIENT_NAME));
        addIfPresent(params, "subject", intent.getStringExtra(EXTRA_SUBJECT));
        // hasExtra is checked first because getIntExtra cannot tell a stored 0 from a missing
        // extra. Example: configureSubjectIntent(intent, "Refill", 3) yields mode=compose,
        // subject=Refill, fromActivity=3.
        if (intent.hasExtra(EXTRA_FROM)) {
            params.add(new Parameter("fromActivity", Integer.toString(intent.getIntExtra(EXTRA_FROM, 0))));
        }
        startWebViewLogin("messages", params, true);
    }

    /**
     * A null value adds no parameter for a missing extra, while an empty string is still added.
     */
    private static void addIfPresent(ArrayList<Parameter> params, String name, String value) {
        if (value != null) {
            params.add(new Parameter(name, value));
        }
    }
}
