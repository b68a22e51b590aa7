package com.brivitra.patientengagement.education.enums;

import com.brivitra.patientengagement.education.models.EducationElement;

/**
 * Represents the type of an education element, which is determined by the number of parts
 * in its element key.
 */
public enum EducationElementTypeEnum {
    /**
     * Only the first three constants are ever returned by fromElement; Unknown is never produced
     * by it.
     */
    Title,
    Topic,
    Point,
    Unknown;

    /**
     * Returns the element type for the given {@link EducationElement}. The element type is determined
     * by looking at the element's key: if the key has more than 2 parts, then the element is a Point;
     * if the key has 2 parts, the element is a Topic; if the key has 1 (or fewer) part, then the
     * element is a Title.
     */
    public static EducationElementTypeEnum fromElement(EducationElement element) {
        // Parts are split on '^'. A null key counts as zero parts and an empty key as one, so both
        // give Title.
        String key = element.getElementKey();
        int keyPartCount = 0;

        if (key != null) {
            // String.split drops trailing empty parts, so "A^B^" counts as 2 parts (Topic), not 3.
            // "A^B^C" counts as 3 (Point).
            keyPartCount = key.split("\\^").length;
        }

        if (keyPartCount > 2) return Point;
        if (keyPartCount > 1) return Topic;
        return Title;
    }
}
