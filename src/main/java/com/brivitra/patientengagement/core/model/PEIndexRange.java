package com.brivitra.patientengagement.core.model;

/**
 * A range of list indexes: from start (inclusive) to end (exclusive).
 */
public final class PEIndexRange {
    private final int start;
    private final int end;

    public PEIndexRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isEmpty() {
        return end <= start;
    }
}
