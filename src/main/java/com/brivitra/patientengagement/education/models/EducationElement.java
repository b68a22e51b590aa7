/*
 * Models one node of an education tree and derives its type, status and progress from deserialized
 * fields. The type is recomputed on every call from the caret-separated elementKey, and
 * isComplete, countPoints and countCompletedPoints all branch on it. getStatus reads the last
 * status entry, falling back to the title flag or Unread when the list is empty. getProgress
 * counts only direct Point children, so an element whose points sit under Topics reports zero.
 * EducationChapter builds synthetic sections through the package-private constructor and addChild.
 */
package com.brivitra.patientengagement.education.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.education.enums.EducationElementTypeEnum;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a node in the tree that makes up the content of an education title.
 * The "point" element is the leaf node of this tree, while Title/Topic elements
 * are grouping nodes. The last entry of an element's status list gives its read/completion state.
 */
public class EducationElement {

    @SerializedName("ElementId")
    private String elementId = "";

    @SerializedName("EncryptedElementId")
    private String encryptedElementId = "";

    @SerializedName("DisplayName")
    private String displayName = "";

    /**
     * Initialised empty so getStatus can check its size when the JSON omits StatusList.
     */
    @SerializedName("StatusList")
    private List<EducationStatusEntry> statusList = new ArrayList<>();

    // True when this title has been completed
    @SerializedName("IsTitleComplete")
    private boolean isTitleComplete;

    @SerializedName("ChildEducationElements")
    private List<EducationElement> childElements;

    @SerializedName("ElementKey")
    private String elementKey;

    /**
     * No-argument constructor that Gson can use to instantiate elements, keeping the field
     * defaults above.
     */
    EducationElement() {
    }

    /**
     * Builds a keyless grouping node, whose type therefore resolves to Title.
     */
    EducationElement(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gives the ratio of completed to total direct Point children, from 0 to 1: with 4 points of
     * which 3 are Done it returns 0.75, and with no points it returns 0 instead of dividing by
     * zero.
     */
    public float getProgress() {
        int totalPointCount = countPoints();

        if (totalPointCount == 0) {
            return 0;
        }

        int completedPointCount = countCompletedPoints();
        return ((float)completedPointCount) / totalPointCount;
    }

    /**
     * An element with entries takes the status of its last entry; with none, a completed Title
     * reports Done and anything else reports Unread.
     */
    public EducationStatusEnum getStatus() {
        if (statusList.size() == 0) {
            if (getElementType() == EducationElementTypeEnum.Title && isTitleComplete) {
                return EducationStatusEnum.Done;
            }

            return EducationStatusEnum.Unread;
        } else {
            return statusList.get(statusList.size() - 1).getStatus();
        }
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }

    @NonNull
    public String getElementId() {
        return elementId;
    }

    @Nullable
    public List<EducationElement> getChildElements() {
        return childElements;
    }

    @NonNull
    public EducationElementTypeEnum getElementType() {
        return EducationElementTypeEnum.fromElement(this);
    }

    @Nullable
    public String getElementKey() {
        return elementKey;
    }

    @NonNull
    public List<EducationStatusEntry> getStatusList() {
        return statusList;
    }

    boolean hasChildren() {
        return childElements != null && childElements.size() > 0;
    }

    void addChild(EducationElement child) {
        if (childElements == null) {
            childElements = new ArrayList<>();
        }

        childElements.add(child);
    }

    /**
     * A Point is complete when its status is Done, and a Title by its flag alone. The default
     * branch only sees Topic, since fromElement never yields Unknown. It requires every child to
     * be complete, recursively, or falls back to the element's own Done status when it has no
     * children.
     */
    private boolean isComplete() {
        switch (getElementType()) {
            case Point:
                return getStatus() == EducationStatusEnum.Done;
            case Title:
                return isTitleComplete;
            default:
                if (childElements != null && childElements.size() != 0) {
                    for (EducationElement element : childElements) {
                        if (!element.isComplete()) {
                            return false;
                        }
                    }

                    return true;
                } else {
                    return getStatus() == EducationStatusEnum.Done;
                }
        }
    }

    private int countCompletedPoints() {
        int completedPointCount = 0;

        // Non-Point children, including Topics that hold points, are not counted here or in
        // countPoints.
        if (childElements != null && childElements.size() != 0) {
            for (EducationElement element: childElements) {
                if (element.getElementType() == EducationElementTypeEnum.Point && element.isComplete()) {
                    completedPointCount++;
                }
            }
        }

        return completedPointCount;
    }

    private int countPoints() {
        int pointCount = 0;

        if (childElements != null && childElements.size() != 0) {
            for (EducationElement element: childElements) {
                if (element.getElementType() == EducationElementTypeEnum.Point) {
                    pointCount++;
                }
            }
        }

        return pointCount;
    }
}
