package epic.mychart.android.library.alerts;

/**
 * The types of alerts the server sends, by their integer code (in declaration order) and name.
 */
public enum AlertType
{
    NONE,
    NEW_MESSAGE,
    UPCOMING_APPOINTMENT,
    RECENT_ENCOUNTER,
    NEW_LABS,
    NEW_OUTPATIENT_LAB,
    NEW_INPATIENT_LAB,
    HEALTH_REMINDERS,
    QUESTIONNAIRE_REMINDER,
    NEW_LETTER,
    NEW_RELEASED_DOCUMENT,
    NEW_BILLING_STATEMENT,
    NEW_BILLING_LETTER,
    NEW_FINANCIAL_ASSISTANCE_LETTER,
    NEW_INSURANCE_INVOICE,
    NEW_ESTIMATES,
    BILLING_BALANCE_DUE,
    BILLING_AUTOPAY_ERROR,
    PAPERLESS_SIGNUP,
    RX_REFILL_DUE,
    RX_REFILL_READY,
    RX_REFILL_READY_FOR_PICKUP,
    RX_REFILL_DELIVERED,
    FAST_PASS_OFFER,
    SCHEDULING_TICKET,
    TELEMEDICINE,
    TODO_TASKS,
    TODO_CHANGE_TASKS,
    WEB_ONLY,
    PUSH_NOTIFICATION_REGISTRATION,
    FAST_PASS_OFFER_EXPIRED,
    RESEARCH_STUDIES;

    public int getTypeInt()
    {
        return ordinal();
    }

    /** The key of this type in alert-count maps. */
    public String getTypeString()
    {
        return name();
    }

    public static AlertType fromInt(int value)
    {
        return value >= 0 && value < values().length ? values()[value] : NONE;
    }

    /**
     * Parses a type name such as "NewMessage" or "NEW_MESSAGE" (or a number); NONE when unknown.
     */
    public static AlertType fromString(String value)
    {
        if (value == null)
        {
            return NONE;
        }
        String wanted = value.trim().replace("_", "");
        for (AlertType type : values())
        {
            if (type.name().replace("_", "").equalsIgnoreCase(wanted))
            {
                return type;
            }
        }
        try
        {
            return fromInt(Integer.parseInt(wanted));
        }
        catch (NumberFormatException e)
        {
            return NONE;
        }
    }
}
