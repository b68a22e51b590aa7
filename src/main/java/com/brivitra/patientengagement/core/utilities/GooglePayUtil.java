package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Whether Google Pay can be offered on this device. */
public final class GooglePayUtil {
    private static final String GOOGLE_WALLET_PACKAGE = "com.google.android.apps.walletnfcrel";

    public interface IReadyToPayListener {
        void onReadyToPayResult(boolean isReadyToPay);
    }

    private GooglePayUtil() {
    }

    /** Answers (on the calling thread) whether the Google Wallet app is installed to pay with. */
    public static void checkIsReadyToPay(Activity activity, IReadyToPayListener listener) {
        boolean ready;
        try {
            activity.getPackageManager().getPackageInfo(GOOGLE_WALLET_PACKAGE, 0);
            ready = true;
        } catch (PackageManager.NameNotFoundException e) {
            ready = false;
        }
        listener.onReadyToPayResult(ready);
    }
}
