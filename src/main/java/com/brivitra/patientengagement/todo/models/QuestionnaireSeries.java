package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds information for the questionnaire series of the questionnaire
 */
public class QuestionnaireSeries implements Parcelable {
    public static final Creator<QuestionnaireSeries> CREATOR = new Creator<QuestionnaireSeries>() {
        @Override
        public QuestionnaireSeries createFromParcel(Parcel source) {
            return new QuestionnaireSeries(source);
        }

        @Override
        public QuestionnaireSeries[] newArray(int size) {
            return new QuestionnaireSeries[size];
        }
    };
    @SerializedName("SeriesAnswerID")
    private String seriesAnswerId;
    @SerializedName("QuestionnaireIDs")
    private List<String> questionnaireIds;
    @SerializedName("PersistentQuestionnaireType")
    private Category persistentQuestionnaireType;

    public QuestionnaireSeries() { }

    /**
     * Builds a questionnaire ID from the specified parameters within this series and the series ID.
     *
     * @param requestingContextId The ID for the context
     * @param requestingContextType The type for the context
     */
    public String buildQuestionnaireId(String requestingContextId, String requestingContextType) {
        // If the series ID is null or there are no questionnaire IDs to choose from, return empty string.
        if (seriesAnswerId == null || questionnaireIds == null || questionnaireIds.size() <= 0) {
            // The empty string means no questionnaire could be chosen. This happens when the
            // series ID is null or the ID list is null or empty.
            return "";
        }

        // Pick a questionnaire ID with a generator seeded from the context and series IDs.
        String randomString = requestingContextId + requestingContextType + seriesAnswerId;
        // Seeding Random with the hash of the joined IDs makes the pick deterministic. The same
        // context ID, context type and series ID always select the same questionnaire.
        // nextInt(size) returns a value from 0 to size-1, so the index is always in range. A null
        // argument is joined as the text "null" and does not throw.
        int randomHash = new Random(randomString.hashCode()).nextInt(questionnaireIds.size());
        String questionnaireIdLookup = questionnaireIds.get(randomHash);

        // The result is "<questionnaireId>_<seriesAnswerId>"; for example, "Q7" and "S1" give
        // "Q7_S1".
        return questionnaireIdLookup + '_' + seriesAnswerId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seriesAnswerId);
        dest.writeStringList(questionnaireIds);
        dest.writeParcelable(persistentQuestionnaireType, flags);
    }

    /**
     * questionnaireIds is created before readStringList because that call fills an existing list.
     * The reads mirror writeToParcel's order.
     */
    public QuestionnaireSeries(Parcel in) {
        seriesAnswerId = in.readString();
        questionnaireIds = new ArrayList<>();
        in.readStringList(questionnaireIds);
        persistentQuestionnaireType = in.readParcelable(Category.class.getClassLoader());
    }

    public PersistentQuestionnaireSeriesType getPersistentQuestionnaireSeriesType() {
        return PersistentQuestionnaireSeriesType.fromCategory(persistentQuestionnaireType);
    }

    /**
     * @return The questionnaire series answer ID for this series
     */
    public String getSeriesAnswerId() {
        // Never returns null; a missing series ID comes back as an empty string.
        return seriesAnswerId != null ? seriesAnswerId : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Series types keyed by category value. A null category, or a value with no matching entry,
     * maps to INVALID.
     */
    public enum PersistentQuestionnaireSeriesType {
        GENERAL(1),
        SYMPTOM_CHECK_IN(2),
        INVALID(-1);

        private final int _value;

        PersistentQuestionnaireSeriesType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        public static PersistentQuestionnaireSeriesType fromCategory(Category questionnaireType) {
            if (questionnaireType == null) {
                return PersistentQuestionnaireSeriesType.INVALID;
            }
            // A category value of -1 matches INVALID itself, which gives the same result as no
            // match.
            int questionnaireTypeId = questionnaireType.getValue();
            for (PersistentQuestionnaireSeriesType type : values()) {
                if (type._value == questionnaireTypeId) {
                    return type;
                }
            }

            return PersistentQuestionnaireSeriesType.INVALID;
        }
    }
}
