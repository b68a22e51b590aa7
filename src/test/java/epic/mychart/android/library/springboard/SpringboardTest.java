/*
 * Builds springboard tiles directly with SpringboardBuilder for patients of the logged-in account
 * and checks which feature types appear, in what order, and what badge the messages tile carries.
 * typesOf reduces a tile list to the types of interest in tile order, so the assertions check
 * order as well as presence. The tile builds read patients from Session, so login must come first.
 */
package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.evtato.mybch.Portal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.utilities.Session;

/** The springboard tiles a patient sees: only features their security points allow, in springboard order, with badges. */
@RunWith(RobolectricTestRunner.class)
public class SpringboardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The tiles built for one of the logged-in account's patients. */
    private List<SpringboardItem> tiles(int patientIndex, Map<String, Integer> alertCounts, List<String> filtered) {
        SpringboardBuilder builder = new SpringboardBuilder();
        builder.setPatient(Session.getPatientAccess(patientIndex));
        List<SpringboardItem> tiles = new ArrayList<>();
        builder.addStandardFeatures(context, tiles, alertCounts, filtered);
        return tiles;
    }

    /**
     * Non-feature tiles map to null and never match; results follow the tiles' order, not the
     * order of wanted.
     */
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
    public void securityPointsDecideTilesInOrderWithBadges() throws Exception {
        Session.clearValues();
        Portal.loginToHome(context, "arivera", "Blue-Kite-42"); // Alex's access has LABS and INBOX, Sam's LABS only
        Map<String, Integer> counts = new HashMap<>();
        // A NEW_MESSAGE count of 3 is expected as the messages tile's badge.
        counts.put("NEW_MESSAGE", 3);
        List<SpringboardItem> tiles = tiles(0, counts, null);
        // The types are asked for as messages then test results, but the expected list has them
        // the other way round, so the assertion checks springboard order.
        assertEquals(List.of(BaseFeatureType.TEST_RESULTS_LIST, BaseFeatureType.MESSAGES_LIST),
                typesOf(tiles, BaseFeatureType.MESSAGES_LIST, BaseFeatureType.TEST_RESULTS_LIST));
        for (SpringboardItem tile : tiles) {
            // Wrapping one tile in a list lets typesOf tell whether it is the messages tile.
            if (typesOf(List.of(tile), BaseFeatureType.MESSAGES_LIST).size() == 1) {
                assertEquals(3, ((BaseSpringboardItem) tile).getBadgeCount());
            }
        }

        // Without the points (or with the tile filtered out by its descriptor) the tile is not shown.
        assertEquals(List.of(BaseFeatureType.TEST_RESULTS_LIST),
                typesOf(tiles(1, counts, null), BaseFeatureType.MESSAGES_LIST, BaseFeatureType.TEST_RESULTS_LIST));
        // Passing "WB_MESSAGES" as a filtered descriptor removes the messages tile for patient 0,
        // although that patient's access allows it.
        assertEquals(List.of(BaseFeatureType.TEST_RESULTS_LIST),
                typesOf(tiles(0, counts, List.of("WB_MESSAGES")), BaseFeatureType.MESSAGES_LIST, BaseFeatureType.TEST_RESULTS_LIST));
    }
}
