/*
 * Groups a chapter's element tree for display and progress. Gson fills childElements from the
 * ChildEducationElements array. getSections and getAllPoints each build their list on the first
 * call and cache it in a field, so later changes to the children, or a different context, are not
 * reflected. Element types come from EducationElement.getElementType, which counts caret-separated
 * key parts: a two-part key is a Topic, and three or more parts make a Point. hasAnyProgress walks
 * the cached list from getAllPoints.
 */
package com.brivitra.patientengagement.education.models;

import android.content.Context;

import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationElementTypeEnum;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EducationChapter {
    @SerializedName("ChildEducationElements")
    private List<EducationElement> childElements;

    /**
     * Caches filled lazily by getAllPoints and getSections; null means the list has not been built
     * yet.
     */
    private List<EducationElement> points;
    private List<EducationElement> sections;

    /**
     * Returns the chapter's topics that have children, followed by an "other topics" section
     * holding the chapter's top-level points, if there are any.
     */
    public List<EducationElement> getSections(Context context) {
        // The header name is fixed on the first call; if that call passes a null context, the
        // cached section keeps an empty name for good.
        if (sections == null) {
            sections = new ArrayList<>();
            String headerName = "";
            if (context != null) {
                headerName = context.getString(R.string.wp_education_chapter_section_header_other_topics);
            }
            // This synthetic section has no element key, so its own type resolves to Title.
            EducationElement otherPointsSection = new EducationElement(headerName);
            if (getChildElements() != null) {
                for (EducationElement child : getChildElements()) {
                    // Title-typed children fall through the switch and are dropped, and a Topic
                    // with no children is skipped as well.
                    switch (child.getElementType()) {
                        case Point:
                            otherPointsSection.addChild(child);
                            break;
                        case Topic:
                            if (child.hasChildren()) {
                                sections.add(child);
                            }
                            break;
                    }
                }
                // The catch-all section is appended last, and only when at least one direct Point
                // exists.
                if (otherPointsSection.hasChildren()) {
                    sections.add(otherPointsSection);
                }
            }
        }

        return sections;
    }

    /**
     * Returns a list of points (leaf-level education elements that can be marked read/completed).
     */
    public List<EducationElement> getAllPoints() {
        if (points == null) {
            points = new ArrayList<>();

            // With no children, the empty list is cached and returned.
            if(getChildElements() == null) return points;

            List<EducationElement> childrenPoints = new ArrayList<>();

            for(EducationElement child : getChildElements()) {
                switch (child.getElementType()) {
                    case Point:
                        childrenPoints.add(child);
                        break;
                    case Topic:
                        // Only one level under a Topic is searched; points nested deeper are not
                        // flattened into the result.
                        if (child.getChildElements() != null) {
                            for (EducationElement grandChild : child.getChildElements()) {
                                if (grandChild.getElementType() == EducationElementTypeEnum.Point) {
                                    points.add(grandChild);
                                }
                            }
                        }
                        break;
                }
            }

            // Topic points come first and direct points after them: for children [Point p1, Topic
            // t holding p2] the result is [p2, p1].
            points.addAll(childrenPoints);
        }

        return points;
    }

    /**
     * Returns true as soon as any point has a status other than Unread; a chapter with no points
     * returns false.
     */
    public boolean hasAnyProgress() {
        for (EducationElement point : getAllPoints()) {
            if (point.getStatus() != EducationStatusEnum.Unread) return true;
        }

        return false;
    }

    public List<EducationElement> getChildElements() {
        return childElements;
    }

}
