package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;
import com.brivitra.patientengagement.todo.models.NotificationPreferences;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.TaskStatusResult;
import com.brivitra.patientengagement.todo.models.service.NotificationSettingsResponse;
import com.brivitra.patientengagement.todo.models.service.PatientCreatedTasksResponse;
import com.brivitra.patientengagement.todo.models.service.SettingsResponse;
import com.brivitra.patientengagement.todo.models.service.SuccessResponse;
import com.brivitra.patientengagement.todo.models.service.TaskInstancesResponse;
import com.brivitra.patientengagement.todo.models.service.TaskProgressResponse;
import com.brivitra.patientengagement.todo.models.service.TasksResponse;
import com.brivitra.patientengagement.todo.models.service.TimeZonesResponse;
import com.brivitra.patientengagement.todo.models.service.ToDoChangesResponse;
import com.brivitra.patientengagement.todo.models.service.ToDoListResponse;

import java.util.List;

/**
 * Defines the MyChart To Do web service calls.
 */

public interface ToDoWebService {

    /**
     * Uses the web service api to update task status
     * @param patientContext The patient context
     * @param tasksJson the tasks to be updated
     * @return The web service.
     */

    @WebRequest
    IWebService<SuccessResponse> updateTaskInstanceLogs(@Context PatientContext patientContext,
                                                        @Parameter List<TaskInstanceLogInfo> tasksJson);
    /**
     * Uses the web service api to receive all the tasks
     * @param patientContext The patient context
     * @return The web service.
     */

    @WebRequest
    IWebService<TasksResponse> getTaskCategories(@Context PatientContext patientContext);

    /**
     * Uses the web service api to update a task
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<SuccessResponse> updateTask(@Context PatientContext patientContext,
                                            @Parameter String taskId,
                                            @Parameter String scheduleId,
                                            @Parameter boolean value);

    /**
     * Uses the web service api to receive task states
     * @param patientContext The patient context
     * @param taskStatusResults The task status
     * @return The web service.
     */

    @WebRequest
    IWebService<TaskInstancesResponse> getTaskStates(@Context PatientContext patientContext,
                                              @Parameter List<TaskStatusResult> taskStatusResults);

    /**
     * Uses the web service api to receive task details
     * @param patientContext The patient context
     * @param taskID The task id
     * @return The web service.
     */

    @WebRequest
    IWebService<SuccessResponse> getTaskDetails(@Context PatientContext patientContext,
                                                @Parameter String taskID);

    /**
     * Uses the web service api to receive task settings
     * @param patientContext The patient context
     * @return The web service.
     */

    @WebRequest
    IWebService<SettingsResponse> getTaskSettings(@Context PatientContext patientContext);

    /**
     * Uses the web service api to create a task
     * @param patientContext The patient context
     * @param patientCreatedTask patientCreatedTask
     * @return The web service.
     */
    @WebRequest
    IWebService<SuccessResponse> createTask(@Context PatientContext patientContext,
                                            @Parameter PatientCreatedTask patientCreatedTask);

    /**
     * Uses the web service api to get filters for the task
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<NotificationSettingsResponse> getTaskFilters(@Context PatientContext patientContext);

    /**
     * Uses the web service api to get the task options
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<TimeZonesResponse> getTaskOptions(@Context PatientContext patientContext);

    /**
     * Uses the web service api to get the task history
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<ToDoChangesResponse> getTaskHistory(@Context PatientContext patientContext,
                                                    @Parameter int pageIndex,
                                                    @Parameter int pageSize);

    /**
     * Uses the web service api to get task names
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<ToDoListResponse> getTaskNames(@Context PatientContext patientContext,
                                               @Parameter List<String> taskNames);

    /**
     * Uses the web service api to get the task summary list
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<PatientCreatedTasksResponse> getTaskSummaryList(@Context PatientContext patientContext);

    /**
     * Uses the web service api to get a page of tasks
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<TaskProgressResponse> getTaskPage(@Context PatientContext patientContext,
                                                  @Parameter int pageNumber,
                                                  @Parameter String pageType);

    /**
     * Submit a task
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<SuccessResponse> submitTask(@Context PatientContext patientContext,
                                            @Parameter PatientCreatedTask task);

    /**
     * Update a task schedule
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<SuccessResponse> updateTaskSchedule(@Context PatientContext patientContext,
                                                    @Parameter String taskId,
                                                    @Parameter String scheduleId,
                                                    @Parameter int mode,
                                                    @Parameter int controlValue);

    /**
     * Complete a task
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<SuccessResponse> completeTask(@Context PatientContext patientContext,
                                              @Parameter String taskId,
                                              @Parameter String scheduleId);

    /**
     * Query tasks
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<SuccessResponse> queryTasks(@Context PatientContext patientContext,
                                            @Parameter boolean myChartToDo,
                                            @Parameter boolean healthKitToDo,
                                            @Parameter String orgId,
                                            @Parameter NotificationPreferences notificationPreferences);

    /**
     * Get the task count
     * @param patientContext The patient context
     * @return The web service.
     */
    @WebRequest
    IWebService<SuccessResponse> getTaskCount(@Context PatientContext patientContext,
                                              @Parameter boolean isMobile);
}
