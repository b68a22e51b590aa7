package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ToDoChanges are the changes indicated by the server through the ToDo List.
 * Each ToDoChange holds ToDoChangeActions describing these changes.
 */
public class ToDoChange implements Parcelable {
    @SerializedName("ChangeReason")
    private List<String> changeReasons;                        // List of reasons for the change
    @SerializedName("ChangeInstant")
    private Date changeInstant;                                // Time of the event
    @SerializedName("ChangeDAT")
    private String changeDate;                                 // Date of the event
    @SerializedName("ChangeID")
    private String changeId;                                   // Change ID
    @SerializedName("ViewedByUser")
    private boolean viewedByUser;                         // Whether the user has viewed the change or not.
    @SerializedName("ChangeActions")
    private List<ChangeActionDto> changeActions;               // List of change actions (changes) associated with the ToDoChange
    /**
     * Filled only by buildActions or the parcel constructor. Before that it is null, and
     * getActionsOfType and writeToParcel then throw.
     */
    private List<ToDoChangeAction> actions;                    // Concrete list of change actions (changes) instead of the dto model

    /* Getters/Setters - Class Properties */
    public List<ToDoChangeAction> getActions() {
        return actions;
    }
    public String getChangeDate() {
        return changeDate;
    }
    public String getChangeId() {
        return changeId;
    }
    public boolean isViewedByUser() {
        return viewedByUser;
    }
    public void setViewedByUser(boolean viewedByUser) {
        this.viewedByUser = viewedByUser;
    }
    public Date getChangeInstant() {
        return changeInstant;
    }

    /* Constructors and Parcelable */
    public ToDoChange() {}
    public ToDoChange(Parcel parcel) {
        // Reads must follow writeToParcel's order exactly: id, date, viewed flag, instant,
        // reasons, added-task actions, then message actions.
        changeId = parcel.readString();
        changeDate = parcel.readString();

        // The flag travels as a one-element boolean array, so the array read here must have length
        // 1.
        boolean[] data = new boolean[1];
        parcel.readBooleanArray(data);
        viewedByUser = data[0];
        changeInstant = new Date(parcel.readLong());
        changeReasons = new ArrayList<>();
        // changeActions is not parceled and stays null here, so calling buildActions on an
        // unparceled object would throw.
        parcel.readStringList(changeReasons);

        ArrayList<TasksAddedChangeAction> addedTaskActions = new ArrayList<>();
        ArrayList<MessageSentChangeAction> messageActions = new ArrayList<>();

        parcel.readTypedList(addedTaskActions, TasksAddedChangeAction.CREATOR);
        parcel.readTypedList(messageActions, MessageSentChangeAction.CREATOR);

        actions = new ArrayList<>();

        // Actions come back grouped by type, with all added-task actions before the message
        // actions, whatever their order before parceling.
        actions.addAll(addedTaskActions);
        actions.addAll(messageActions);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(changeId);
        dest.writeString(changeDate);
        dest.writeBooleanArray(new boolean[]{viewedByUser});
        // changeInstant must be non-null, since only its epoch millis are written.
        dest.writeLong(changeInstant.getTime());
        dest.writeStringList(changeReasons);

        // Split up actions by type to properly write their data to a parcel
        List<TasksAddedChangeAction> addedTaskActions = getActionsOfType(TasksAddedChangeAction.class);
        List<MessageSentChangeAction> messageActions = getActionsOfType(MessageSentChangeAction.class);

        // Actions of any other type, and null entries, are not written and are lost on the round
        // trip.
        dest.writeTypedList(addedTaskActions);
        dest.writeTypedList(messageActions);
    }
    public static final Creator<ToDoChange> CREATOR = new Creator<ToDoChange>() {
        @Override
        public ToDoChange createFromParcel(Parcel parcel) {
            return new ToDoChange(parcel);
        }
        @Override
        public ToDoChange[] newArray(int size) {
            return new ToDoChange[size];
        }
    };

    /* Gets the change reasons as text, one reason per line */
    public String getReasonText() {
        StringBuilder reasonText = new StringBuilder();
        // Example: reasons "A" and "B" give "A\nB". An empty list gives an empty string, and a
        // null list throws.
        for (String reason: changeReasons) {
            if (reasonText.length() > 0) {
                reasonText.append("\n");
            }
            reasonText.append(reason);
        }
        return reasonText.toString();
    }

    // Return only actions of a specific type
    public <T extends ToDoChangeAction> List<T> getActionsOfType(Class<T> type){
        List<T> actionsOfType = new ArrayList<>();
        for (int actionIndex = 0; actionIndex < actions.size(); actionIndex++){
            // isInstance is false for null, so null entries are skipped. It also guarantees that
            // the unchecked cast below holds.
            if (type.isInstance(actions.get(actionIndex))) {
                actionsOfType.add((T) actions.get(actionIndex));
            }
        }
        return actionsOfType;
    }

    // Builds the list of ToDoChangeActions for this ToDoChange instance from the deserialized change action data.
    // All actions for the change are stored in one list.
    public void buildActions() {
        actions = new ArrayList<>();
        ToDoChangeAction action;
        // Requires changeActions from deserialization; a null list throws. An Unknown type adds a
        // null entry at its position.
        for (int i = 0; i < changeActions.size(); i++) {
            action = changeActions.get(i).createChangeAction();
            actions.add(action);
        }
    }
}
