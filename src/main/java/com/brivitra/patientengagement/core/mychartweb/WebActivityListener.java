package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

/**
 * Web page activity reported by a MyChart web screen.
 */
interface WebActivityListener {
    void onExternalLinkOpened(Uri link);

    void onPageTitleChangedStub();
}
