/*
 * Parses GetExtensibleLink JSON with the app's shared Gson and checks the launch type the response
 * reports. A web Url with launchMode 1 and its host listed in allowedHosts opens inside the app. A
 * different host or mode opens in an external browser, a package= Url opens another app, and an
 * empty object gives UNKNOWN.
 */
package com.brivitra.patientengagement.core.extensibility;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.core.extensibility.models.ExtensibilityLaunchTypeEnum;
import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.utilities.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a GetExtensibleLink answer is opened: in the app only for an allowed host asked to launch inside. */
@RunWith(RobolectricTestRunner.class)
public class ExtensibleLinkResponseTest {
    /**
     * Parses the JSON and returns the launch type the parsed response gives for it.
     */
    private static ExtensibilityLaunchTypeEnum type(String json) {
        return GsonUtil.getGson().fromJson(json, GetExtensibleLinkResponse.class).getLaunchType();
    }

    @Test
    public void launchTypeFollowsUrlModeAndHosts() {
        String page = "\"Url\":\"https://care.example.org/compass\"";
        // The host care.example.org is listed and launchMode is 1, the only combination here that
        // gives WEB_INTERNAL. Changing the listed host or setting the mode to 2 gives
        // WEB_EXTERNAL.
        assertEquals(ExtensibilityLaunchTypeEnum.WEB_INTERNAL, type("{" + page + ",\"launchMode\":1,\"allowedHosts\":[\"care.example.org\"]}"));
        assertEquals(ExtensibilityLaunchTypeEnum.WEB_EXTERNAL, type("{" + page + ",\"launchMode\":1,\"allowedHosts\":[\"other.example.org\"]}"));
        assertEquals(ExtensibilityLaunchTypeEnum.WEB_EXTERNAL, type("{" + page + ",\"launchMode\":2,\"allowedHosts\":[\"care.example.org\"]}"));
        // A Url of the form package=… with no mode or hosts gives APP_EXTERNAL.
        assertEquals(ExtensibilityLaunchTypeEnum.APP_EXTERNAL, type("{\"Url\":\"package=org.example.compass\"}"));
        assertEquals(ExtensibilityLaunchTypeEnum.UNKNOWN, type("{}")); // the answer to an unknown FDI
    }
}
