package epic.mychart.android.library.springboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the campaign, community and care team refresh broadcasts and marks the springboard for rebuilding.
 */
public class SpringboardBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SpringboardHelper.requestRefresh();
    }
}
