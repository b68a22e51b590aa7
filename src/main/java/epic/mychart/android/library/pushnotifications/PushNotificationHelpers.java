/*
 * Declares a final class with no fields or methods.
 */
package epic.mychart.android.library.pushnotifications;

public final class PushNotificationHelpers
{
}
