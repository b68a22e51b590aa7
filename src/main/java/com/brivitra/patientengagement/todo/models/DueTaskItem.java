package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import java.util.Date;

/**
 *
 * The priority level and due date of a due task item.
 *
 */
public class DueTaskItem implements Matchable{
    /**
     * Nothing in this class assigns either field, so a new instance has priority 0 and a null due
     * date.
     */
    private int priorityLevel;
    private Date dueDate;

    public Date getDueDate() {
        return dueDate;
    }
    @Override
    public boolean matches(Matchable other){
        return false;
    }
    public String getDisplayText(Context context){
        return null;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }
}
