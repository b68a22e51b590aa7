/*
 * Declares a final class with no members, which no other class may extend.
 */
package epic.mychart.android.library.alerts;

public final class AlertLimitsHolder
{
}
