/*
 * Declares a final class with no fields or methods, so nothing can extend it.
 */
package epic.mychart.android.library.alerts;

public final class AlertConstantsHolder
{
}
