/*
 * Holds static int identifiers for the library's XML resources, each distinct and rising by one
 * from image_share_filepaths at 2132082688.
 */
package epic.mychart.android.library;

public final class R$xml {
    public static final int image_share_filepaths = 2132082688;
    public static final int standalone_badge = 2132082689;
    public static final int standalone_badge_gravity_bottom_end = 2132082690;
    public static final int standalone_badge_gravity_bottom_start = 2132082691;
    public static final int standalone_badge_gravity_top_start = 2132082692;
    public static final int standalone_badge_offset = 2132082693;
    public static final int wp_network_security_config = 2132082694;
    public static final int wp_preferences = 2132082695;
    public static final int wp_provider_paths = 2132082696;

    /**
     * Private so that no instance is ever created.
     */
    private R$xml() {
    }
}
