/*
 * Opens the "messages" web page after a web view login and chooses what it shows from Intent
 * extras. The two static configure methods fill those extras on the caller's Intent, and
 * parseIntent turns them into page parameters: mode, plus messageId and isEncrypted for one
 * message.
 */
package epic.mychart.android.library.messages;

import android.content.Intent;

import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * The patient's messages on the "messages" MyChart web page: the list, one message, or the ask-a-question start.
 */
public class MessagesActivity extends JavaScriptWebViewActivity {
    public static final String MESSAGE_ID_KEY = "messageid";
    private static final String EXTRA_MODE = "epic.mychart.android.library.messages.MessagesActivity#mode";
    private static final String EXTRA_ENCRYPTED = "epic.mychart.android.library.messages.MessagesActivity#encrypted";

    public static void configureAskQuestionIntent(Intent intent) {
        intent.putExtra(EXTRA_MODE, "compose");
    }

    public static void configureMessageDetailIntent(Intent intent, String messageId, boolean isEncrypted) {
        intent.putExtra(EXTRA_MODE, "details");
        intent.putExtra(MESSAGE_ID_KEY, messageId);
        intent.putExtra(EXTRA_ENCRYPTED, isEncrypted);
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        customTitle = BaseFeatureType.MESSAGES_LIST.getName(this);
        ArrayList<Parameter> params = new ArrayList<>();
        String mode = intent.getStringExtra(EXTRA_MODE);
        // No mode extra means the list. For example, configureMessageDetailIntent(intent, "42",
        // true) gives mode=details, messageId=42, isEncrypted=1, while the ask-question intent
        // gives only mode=compose.
        params.add(new Parameter("mode", mode == null ? "list" : mode));
        if (intent.hasExtra(MESSAGE_ID_KEY)) {
            params.add(new Parameter("messageId", intent.getStringExtra(MESSAGE_ID_KEY)));
            // isEncrypted is sent only when the flag is true, and only together with a message id.
            if (intent.getBooleanExtra(EXTRA_ENCRYPTED, false)) {
                params.add(new Parameter("isEncrypted", "1"));
            }
        }
        startWebViewLogin("messages", params, true);
    }
}
