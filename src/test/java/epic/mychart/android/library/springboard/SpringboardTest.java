package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.utilities.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.Session;

/** The springboard tiles a patient sees: only features their security points allow, in springboard order, with badges. */
@RunWith(RobolectricTestRunner.class)
public class SpringboardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The tiles built for a logged-in patient whose access grants the security points. */
    private List<SpringboardItem> tiles(Map<String, Integer> alertCounts, List<String> filtered, String... securityPoints) {
        Session.clearValues(); // session state is process-wide: start from no login
        AuthenticateResponse user = GsonUtil.getGson().fromJson("{\"IsPatient\":true,\"AccountID\":\"WPR0\"}", AuthenticateResponse.class);
        Session.putValue("keep_user", new epic.mychart.android.library.general.AuthenticateResponse(user));
        WebServer server = new WebServer();
        server.setOrgId("ORG1");
        Session.putValue("keep_.utilities.Session#KEY_SERVER", server);
        String json = "{\"AccountID\":\"WPR0\",\"FeatureInformation\":{\"EnabledFeatures\":" + GsonUtil.getGson().toJson(securityPoints) + "}}";
        Session.setPatientAccesses(List.of(GsonUtil.getGson().fromJson(json,
                com.brivitra.patientengagement.authentication.login.models.PatientAccess.class)));
        PatientAccess patient = Session.getPatientAccess(0);
        SpringboardBuilder builder = new SpringboardBuilder();
        builder.setPatient(patient);
        List<SpringboardItem> tiles = new ArrayList<>();
        builder.addStandardFeatures(context, tiles, alertCounts, filtered);
        return tiles;
    }

    private static List<BaseFeatureType> typesOf(List<SpringboardItem> tiles, BaseFeatureType... wanted) {
        List<BaseFeatureType> result = new ArrayList<>();
        for (SpringboardItem tile : tiles) {
            BaseFeatureType type = tile instanceof SpringboardFeatureEntry ? ((SpringboardFeatureEntry) tile).getFeatureType() : null;
            for (BaseFeatureType w : wanted) {
                if (w == type) {
                    result.add(type);
                }
            }
        }
        return result;
    }

    @Test
    public void securityPointsDecideTilesInOrderWithBadges() {
        Map<String, Integer> counts = new HashMap<>();
        counts.put("NEW_MESSAGE", 3);
        counts.put("NEW_LABS", 9);
        List<SpringboardItem> tiles = tiles(counts, null, "MEDSREVIEW", "INBOX");
        assertEquals(List.of(BaseFeatureType.MESSAGES_LIST, BaseFeatureType.MEDICATIONS_LIST),
                typesOf(tiles, BaseFeatureType.MEDICATIONS_LIST, BaseFeatureType.MESSAGES_LIST, BaseFeatureType.TEST_RESULTS_LIST));
        for (SpringboardItem tile : tiles) {
            if (typesOf(List.of(tile), BaseFeatureType.MESSAGES_LIST).size() == 1) {
                assertEquals(3, ((BaseSpringboardItem) tile).getBadgeCount());
            }
        }

        // Without the points (or with the tile filtered out by its descriptor) the tile is not shown.
        assertEquals(List.of(BaseFeatureType.TEST_RESULTS_LIST),
                typesOf(tiles(counts, null, "LABS"), BaseFeatureType.MEDICATIONS_LIST, BaseFeatureType.MESSAGES_LIST, BaseFeatureType.TEST_RESULTS_LIST));
        assertEquals(List.of(BaseFeatureType.MEDICATIONS_LIST),
                typesOf(tiles(counts, List.of("WB_MESSAGES"), "MEDSREVIEW", "INBOX"), BaseFeatureType.MEDICATIONS_LIST, BaseFeatureType.MESSAGES_LIST));
    }
}
