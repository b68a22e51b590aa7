package com.brivitra.patientengagement.todo.models;

/**
 * An interface for a class that indicates whether another object matches it.
 */
public interface Matchable {
    /**
     * The argument is typed only as Matchable, so it may be another implementing class.
     */
    boolean matches(Matchable other);
}
