/*
 * A final class with no members; it holds no constants.
 */
package epic.mychart.android.library.location.models;

public final class LocationConstants
{
}
