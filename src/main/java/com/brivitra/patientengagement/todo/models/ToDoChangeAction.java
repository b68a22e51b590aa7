package com.brivitra.patientengagement.todo.models;

/**
 * ToDoChangeAction are the base class for the various action classes. The action contains the information
 * regarding the change such as Message Sent and Task Added.
 */
public abstract class ToDoChangeAction {
    protected ChangeActionType changeActionType; // Type of change action

    public ToDoChangeAction(ChangeActionType changeActionType) {
        this.changeActionType = changeActionType;
    }

    public ToDoChangeAction() { }

    /* Change Action types */
    public enum ChangeActionType {
        /**
         * These ints are the values read from the server data and written to parcels, so
         * renumbering breaks both.
         */
        Unknown(0), // Action type is not set or not recognized
        TASKS_ADDED_CHANGE(1),
        MESSAGE_SENT_CHANGE(2);

        private final int value;

        ChangeActionType(final int value) {
            this.value = value;
        }

        // Gets the associated change action type from an int
        public static ChangeActionType fromInt(int value) {
            // Any unmatched value, including negatives, returns Unknown and never null.
            for (ChangeActionType changeActionType : ChangeActionType.values()) {
                if (changeActionType.getValue() == value) {
                    return changeActionType;
                }
            }
            return Unknown;
        }

        public int getValue() {
            return value;
        }
    }
}
