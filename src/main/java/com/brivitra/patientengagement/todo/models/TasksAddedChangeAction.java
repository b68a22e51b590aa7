/*
 * A change action that carries a list of added tasks, built from the server DTO or rebuilt from a
 * Parcel; writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TasksAddedChangeAction extends ToDoChangeAction implements Parcelable {
    private List<Task> tasks;                      // List of tasks added

    // Constructors
    public TasksAddedChangeAction() {}
    public TasksAddedChangeAction(ChangeActionType changeActionType, List<Task> tasks) {
        super(changeActionType);
        this.tasks = tasks;
    }

    // Parcelable methods
    public TasksAddedChangeAction(Parcel toDoChangeActionParcel) {
        // Reads in the order writeToParcel wrote: the type's int first, then the task list; an
        // unrecognized int becomes Unknown.
        changeActionType = ChangeActionType.fromInt(toDoChangeActionParcel.readInt());
        // The list must exist before readTypedList fills it in place.
        tasks = new ArrayList<>();
        toDoChangeActionParcel.readTypedList(tasks, Task.CREATOR);
    }

    public static final Creator<TasksAddedChangeAction> CREATOR = new Creator<TasksAddedChangeAction>() {
        @Override
        public TasksAddedChangeAction createFromParcel(Parcel toDoChangeActionParcel) {
            return new TasksAddedChangeAction(toDoChangeActionParcel);
        }

        @Override
        public TasksAddedChangeAction[] newArray(int size) {
            return new TasksAddedChangeAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Requires changeActionType to be non-null, since getValue is called on it; the
        // no-argument constructor leaves it unset.
        dest.writeInt(changeActionType.getValue());
        dest.writeTypedList(tasks);
    }

    /* Getters - Class Properties */
    public List<Task> getTasks() {
        return tasks;
    }

}
