package com.brivitra.patientengagement.todo.component;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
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

public class GeneratedToDoWebServiceAPI {

	private static ToDoWebService instance;

	public static ToDoWebService getInstance() {
		// The instance is created on first use and the same object is returned by every later
		// call.
		if (instance == null) {
			instance = new ToDoWebServiceImpl();
		}

		return instance;
	}

	/**
	 * Holds no fields. Each method maps one task operation to a server method name and parameter
	 * names, with the response type chosen per method.
	 */
	private static class ToDoWebServiceImpl implements ToDoWebService {

		/** The service of the patient's To Do web request {PatientIndex}/ToDo/{method}, answered with a clazz. */
		private static <T> IWebService<T> create(PatientContext context, String method, Class<T> clazz) {
			IWebService<T> service = new WebService<>(false);

			Uri.Builder uriBuilder = new Uri.Builder();

			// The base URL is chosen in order: the patient's Interconnect URL, then the user's if
			// the patient gave none, then the app-wide UrlProvider value. A null or empty value at
			// one level falls through to the next.
			String baseUrl = null;
			if (context != null) {
				if (context.getPatient() != null) {
					baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}
				if (StringUtils.isNullOrEmpty(baseUrl) && context.getUser() != null) {
					baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
			}

			if (StringUtils.isNullOrEmpty(baseUrl)) {
				baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
			}

			// The whole base, scheme included, is set as the encoded path with _2019 appended.
			// Because the builder has no scheme or authority, toString returns this text unchanged
			// plus the appended segments.
			uriBuilder.encodedPath(baseUrl + "_2019");

			String urlString = "{PatientIndex}/ToDo/" + method;
			// The placeholder is replaced only when the patient implements IPEPatientIndex.
			// Otherwise {PatientIndex} stays in the path literally.
			if (context != null && context.getPatient() instanceof IPEPatientIndex) {
				urlString = urlString.replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "");
			}

			uriBuilder.appendEncodedPath(urlString);

			service.setUrl(uriBuilder.build().toString());
			service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
			// The user's MyChart token goes into the Authorization header after a fixed scheme
			// word, so a user must be present on the context at this point.
			service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
			// The locale and device ID come from the user and the website name from the
			// organization, so the context must carry both here.
			service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
			service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());

			service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
			// Parameters are serialized as JSON, and the JSON response is parsed into clazz, with
			// the context also handed to the response processor.
			service.setRequestProcessor(WebProcessorProvider.createRequestProcessor(RequestFormat.JSON));
			service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, clazz, context));
			return service;
		}

		@Override
		public IWebService<SuccessResponse> updateTaskInstanceLogs(PatientContext patientContext, List<TaskInstanceLogInfo> tasksJson) {
			// Each method returns the service from create with its parameters added under the
			// given names, in chain order.
			return create(patientContext, "UpdateTaskInstanceLogs", SuccessResponse.class).addParameter("tasksJson", tasksJson);
		}

		@Override
		public IWebService<TasksResponse> getTaskCategories(PatientContext patientContext) {
			// This request carries no parameters beyond what create sets up.
			return create(patientContext, "GetTaskCategories", TasksResponse.class);
		}

		@Override
		public IWebService<SuccessResponse> updateTask(PatientContext patientContext, String taskId, String scheduleId, boolean value) {
			// Sends the task and schedule ids together with the boolean value, in that order.
			return create(patientContext, "UpdateTask", SuccessResponse.class).addParameter("taskId", taskId)
					.addParameter("scheduleId", scheduleId).addParameter("value", value);
		}

		@Override
		public IWebService<TaskInstancesResponse> getTaskStates(PatientContext patientContext, List<TaskStatusResult> taskStatusResults) {
			// The whole list of status results is added as one parameter, not one parameter per
			// item.
			return create(patientContext, "GetTaskStates", TaskInstancesResponse.class).addParameter("taskStatusResults", taskStatusResults);
		}

		@Override
		public IWebService<SuccessResponse> getTaskDetails(PatientContext patientContext, String taskID) {
			return create(patientContext, "GetTaskDetails", SuccessResponse.class).addParameter("taskID", taskID);
		}

		@Override
		public IWebService<SettingsResponse> getTaskSettings(PatientContext patientContext) {
			return create(patientContext, "GetTaskSettings", SettingsResponse.class);
		}

		@Override
		public IWebService<SuccessResponse> createTask(PatientContext patientContext, PatientCreatedTask patientCreatedTask) {
			return create(patientContext, "CreateTask", SuccessResponse.class).addParameter("patientCreatedTask", patientCreatedTask);
		}

		@Override
		public IWebService<NotificationSettingsResponse> getTaskFilters(PatientContext patientContext) {
			return create(patientContext, "GetTaskFilters", NotificationSettingsResponse.class);
		}

		@Override
		public IWebService<TimeZonesResponse> getTaskOptions(PatientContext patientContext) {
			return create(patientContext, "GetTaskOptions", TimeZonesResponse.class);
		}

		@Override
		public IWebService<ToDoChangesResponse> getTaskHistory(PatientContext patientContext, int pageIndex, int pageSize) {
			// Paged history: pageIndex and pageSize are passed through as given, and their meaning
			// and ranges are decided by the server.
			return create(patientContext, "GetTaskHistory", ToDoChangesResponse.class).addParameter("pageIndex", pageIndex)
					.addParameter("pageSize", pageSize);
		}

		@Override
		public IWebService<ToDoListResponse> getTaskNames(PatientContext patientContext, List<String> taskNames) {
			return create(patientContext, "GetTaskNames", ToDoListResponse.class).addParameter("taskNames", taskNames);
		}

		@Override
		public IWebService<PatientCreatedTasksResponse> getTaskSummaryList(PatientContext patientContext) {
			return create(patientContext, "GetTaskSummaryList", PatientCreatedTasksResponse.class);
		}

		@Override
		public IWebService<TaskProgressResponse> getTaskPage(PatientContext patientContext, int pageNumber, String pageType) {
			// pageNumber and pageType together select the page, and the response is read as a
			// TaskProgressResponse.
			return create(patientContext, "GetTaskPage", TaskProgressResponse.class).addParameter("pageNumber", pageNumber)
					.addParameter("pageType", pageType);
		}

		@Override
		public IWebService<SuccessResponse> submitTask(PatientContext patientContext, PatientCreatedTask task) {
			return create(patientContext, "SubmitTask", SuccessResponse.class).addParameter("task", task);
		}

		@Override
		public IWebService<SuccessResponse> updateTaskSchedule(PatientContext patientContext, String taskId, String scheduleId, int mode, int controlValue) {
			// mode and controlValue are sent as plain ints after the task and schedule ids.
			return create(patientContext, "UpdateTaskSchedule", SuccessResponse.class).addParameter("taskId", taskId)
					.addParameter("scheduleId", scheduleId).addParameter("mode", mode).addParameter("controlValue", controlValue);
		}

		@Override
		public IWebService<SuccessResponse> completeTask(PatientContext patientContext, String taskId, String scheduleId) {
			return create(patientContext, "CompleteTask", SuccessResponse.class).addParameter("taskId", taskId)
					.addParameter("scheduleId", scheduleId);
		}

		@Override
		public IWebService<SuccessResponse> queryTasks(PatientContext patientContext, boolean myChartToDo, boolean healthKitToDo, String orgId, NotificationPreferences notificationPreferences) {
			// Four parameters: the two source flags, the organization id and the notification
			// preferences object.
			return create(patientContext, "QueryTasks", SuccessResponse.class).addParameter("myChartToDo", myChartToDo)
					.addParameter("healthKitToDo", healthKitToDo).addParameter("orgId", orgId)
					.addParameter("notificationPreferences", notificationPreferences);
		}

		@Override
		public IWebService<SuccessResponse> getTaskCount(PatientContext patientContext, boolean isMobile) {
			// isMobile is the only parameter, and the answer is parsed as a SuccessResponse.
			return create(patientContext, "GetTaskCount", SuccessResponse.class).addParameter("isMobile", isMobile);
		}
	}

}
