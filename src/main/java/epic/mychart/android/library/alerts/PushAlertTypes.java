package epic.mychart.android.library.alerts;

import java.util.EnumSet;
import java.util.Set;

/**
 * The alert types that can be delivered as push notifications.
 */
public final class PushAlertTypes
{
    private PushAlertTypes()
    {
    }

    public static Set<AlertType> getAll()
    {
        return EnumSet.complementOf(EnumSet.of(AlertType.NONE));
    }
}
