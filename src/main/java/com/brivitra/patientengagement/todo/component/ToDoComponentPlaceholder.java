package com.brivitra.patientengagement.todo.component;

/**********
 A placeholder class for the ToDo Component
 **********/

public final class ToDoComponentPlaceholder {
}
