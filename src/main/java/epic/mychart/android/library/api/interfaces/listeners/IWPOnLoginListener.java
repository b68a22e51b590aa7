/*
 * Login screen contract: it supplies its context, fragment and activity, and is given back the
 * activity result together with an IWPDeepLink.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;

/**
 * The screen logging in through WPAPIAuthentication; receives the login result.
 */
public interface IWPOnLoginListener {
    Context getContext();

    Fragment getFragment();

    FragmentActivity getFragmentActivity();

    void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink);
}
