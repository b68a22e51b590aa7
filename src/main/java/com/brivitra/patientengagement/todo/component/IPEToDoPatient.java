package com.brivitra.patientengagement.todo.component;

/**
 * A patient whose To Do tasks the To Do component can show.
 */
public interface IPEToDoPatient {
    boolean isCareCompanionEnrolled();
}
