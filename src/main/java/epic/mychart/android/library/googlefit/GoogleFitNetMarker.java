/*
 * Declares an empty public final class with no declared members.
 */
package epic.mychart.android.library.googlefit;

public final class GoogleFitNetMarker {
}
