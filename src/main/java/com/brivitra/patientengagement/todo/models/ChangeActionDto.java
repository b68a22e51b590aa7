package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A DTO to hold information about the action taken to condense the server model downloaded for changes
 * into the appropriate ToDoChangeActions.
 */
public class ChangeActionDto {
    @SerializedName("ChangeActionType")
    private int changeActionType;
    @SerializedName("TasksAdded")
    private List<Task> tasksAdded;
    @SerializedName("SingleRecipientInfoAvailable")
    private boolean singleRecipientInfoAvailable;
    @SerializedName("ProviderContacted")
    private EscalationProvider providerContacted;

    /* Creates the concrete change action for this type, or null if the type is unknown */
    public ToDoChangeAction createChangeAction() {
        // fromInt never returns null, so the switch cannot throw. A value of 0 or any unlisted
        // number becomes Unknown and falls through to return null.
        ToDoChangeAction.ChangeActionType type = ToDoChangeAction.ChangeActionType.fromInt(changeActionType);
        switch (type) {
            case TASKS_ADDED_CHANGE:
                // Each concrete action receives only the fields of its own type; the fields for
                // the other type are dropped.
                return new TasksAddedChangeAction(type, tasksAdded);
            case MESSAGE_SENT_CHANGE:
                return new MessageSentChangeAction(type, singleRecipientInfoAvailable, providerContacted);
            default:
                break;
        }
        return null;
    }
}
