/*
 * Declares an empty final class in the utilities package, without members.
 */
package epic.mychart.android.library.utilities;

public final class UnusedUtilityH {
}
