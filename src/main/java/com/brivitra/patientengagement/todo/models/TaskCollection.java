package com.brivitra.patientengagement.todo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Each query builds a new result list, so callers get a fresh list every time and cannot change
 * the stored tasks through it.
 */
public class TaskCollection {
    private List<Task> tasks;

    public TaskCollection() {
        tasks = new ArrayList<>();
    }

    /**
     * Filters the tasks to only include questionnaires that belong to a series.
     * @return The filtered questionnaire tasks.
     */
    public List<Task> getQuestionnaireTasks() {
        // Only questionnaires with a non-null series pass. This lets getTasksOfSeriesType read the
        // series without its own null check.
        List<Task> filteredTasks = new ArrayList<>();
        for (Task task : tasks) {
            if ((task.getDocType() == Task.TaskDocType.QUESTIONNAIRE) && (task.getTaskInfo().getQuestionnaireSeries() != null)) {
                filteredTasks.add(task);
            }
        }
        return filteredTasks;
    }

    /**
     * Filters the questionnaires to only include those that are contained by a series of the specified type.
     * @param persistentQuestionnaireSeriesType The series type of the desired questionnaires.
     * @return The filtered questionnaire tasks.
     */
    public List<Task> getTasksOfSeriesType(QuestionnaireSeries.PersistentQuestionnaireSeriesType persistentQuestionnaireSeriesType) {
        List<Task> filteredTasks = new ArrayList<>();

        for (Task task : getQuestionnaireTasks()) {
            if (task.getTaskInfo().getQuestionnaireSeries().getPersistentQuestionnaireSeriesType() == persistentQuestionnaireSeriesType) {
                filteredTasks.add(task);
            }
        }
        return filteredTasks;
    }

    /**
     * Checks if the given series type has tasks.
     * @param persistentQuestionnaireSeriesType The series type of the desired questionnaire.
     * @return Whether or not there is at least 1 task.
     */
    public boolean hasTasksOfSeriesType(QuestionnaireSeries.PersistentQuestionnaireSeriesType persistentQuestionnaireSeriesType) {
        return countTasksOfSeriesType(persistentQuestionnaireSeriesType) > 0;
    }

    /**
     * Gets the count of tasks matching the given series type.
     * @param persistentQuestionnaireSeriesType The series type of the desired questionnaire.
     * @return The number of tasks that match the given criteria.
     */
    public int countTasksOfSeriesType(QuestionnaireSeries.PersistentQuestionnaireSeriesType persistentQuestionnaireSeriesType) {
        // Counts by building the filtered list; an empty collection or no matches gives 0.
        return getTasksOfSeriesType(persistentQuestionnaireSeriesType).size();
    }

    public void setTasks(List<Task> tasks) {
        // Keeps the caller's list itself, so later changes to it show up in queries. A null list
        // makes every query throw.
        this.tasks = tasks;
    }
}
