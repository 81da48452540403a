/*
 * Static helpers that build, store, update and remove queued form submissions and the actions that
 * go with them. Each database method opens the FormSubmitTaskHelper, does one operation, logs any
 * caught error with Timber and closes the helper in a finally block, so callers never see the
 * caught exceptions. compileSubmitTask turns a SubmitFormData into an unfinished
 * FormSubmitTaskRecord, storing the universal form as JSON together with its type, and
 * getUniversalFormFromRecord reverses that step. getFormAction and clearActions decide which
 * actions a submission runs, and getSubmitInfo snapshots the app and user state that goes with it.
 */
package com.solrafen.norranex.utils;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.GsonBuilder;
import com.solrafen.norranex.application.AppInfo;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskHelper;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.iap.PurchaseHelper;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.json.jackson.NorranexObjectMapper;
import com.solrafen.norranex.submit.SubmitFormData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import timber.log.Timber;

public abstract class SubmitUtils {

	/**
	 * Deletes one submission task and, when it has one, its linked SubmitInfoRecord. The info id
	 * is read before the task row is deleted so the linked row can still be found and removed
	 * afterwards; any exception on the way is only logged.
	 */
	public static void removeFormSubmissionTask(Context context, Integer formSubmissionId) {
		FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
		try {
			final FormSubmitTaskRecord task = helper.selectFormSubmitOne(formSubmissionId);
			final SubmitInfoRecord submitInfo = task.getSubmitInfo();
			final Integer submitInfoId = submitInfo.getId();
			helper.removeFormSubmit(formSubmissionId);
			if (submitInfoId != null) {
				helper.removeSubmitInfo(submitInfoId);
			}
		} catch (Exception e) {
			Timber.e(e);
		} finally {
			helper.close();
		}
	}

	/**
	 * Writes the changed task back through the helper; failures are logged, not thrown.
	 */
	public static void updateFormSubmissionTask(Context context, FormSubmitTaskRecord task) {
		FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
		try {
			helper.update(task);
		} catch (Exception e) {
			Timber.e(e);
		} finally {
			helper.close();
		}
	}

	/**
	 * Only SQLException is caught here, so other runtime errors reach the caller, though the
	 * helper is still closed.
	 */
	public static void saveFormToOutgoing(Context context, FormSubmitTaskRecord record) {
		FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
		try {
			helper.add(record);
		} catch (SQLException e) {
			Timber.e(e);
		} finally {
			helper.close();
		}
	}

	/**
	 * Gathers processor URL, app ids, user id, subscription status, branch and app version from
	 * the global application state into a new record. A missing app module info gives version 0.
	 */
	public static SubmitInfoRecord getSubmitInfo() {
		final Config config = GlobalApplication.getInstance().getAppConfig();
		final String processorUrl = GlobalApplication.getInstance().getProcessorUrl();
		final int dbId = config.getAppDbId();
		final String appId = config.getAppId();
		final int userId = GlobalApplication.getInstance().getUserInfo().getID();
		final boolean usePayment = PurchaseHelper.isSubscriptionPurchased();
		final AppInfo appInfo = GlobalApplication.getInstance().getAppModuleInfo();
		final int branch = GlobalApplication.getInstance().getAppLoadRequest().getBranch();
		final long version = appInfo == null ? 0 : appInfo.getVersion();
		final String state = config.getAppState();

		final SubmitInfoRecord submitInfo = new SubmitInfoRecord();

		submitInfo.setProcessorUrl(processorUrl);
		submitInfo.setAppDbId(dbId);
		submitInfo.setAppId(appId);
		submitInfo.setUserId(userId);
		submitInfo.setSubscriber(usePayment);
		submitInfo.setAppVersion(version);
		submitInfo.setBranch(branch);
		// An empty app state is not stored, so the record keeps its default value for that field.
		if (state.length() > 0) {
			submitInfo.setAppState(state);
		}

		return submitInfo;
	}

	/**
	 * Serialises the form with the shared Jackson mapper and stores the JSON next to its control
	 * type, which getUniversalFormFromRecord needs to pick the class to read it back as.
	 */
	public static void addUniversalFormToRecord(FormSubmitTaskRecord record, UniversalForm universalForm) {
		String universalFormControlJson = null;
		try {
			universalFormControlJson = NorranexObjectMapper.getInstance().writeValueAsString(universalForm);
		} catch (IllegalArgumentException e) {
			// On this failure the JSON stays null, but the control type is still set on the
			// record.
			Timber.e(e, "toJson: " + e.getMessage());
		}
		FormSubmitTaskRecord.UniversalFormControlType universalFormControlType =
				FormSubmitTaskRecord.UniversalFormControlType.getControlType(universalForm);
		record.setUniversalFormControl(universalFormControlJson);
		record.setUniversalFormControlType(universalFormControlType);
	}

	/**
	 * The stored control type selects the concrete class, so the JSON is read back as that subtype
	 * rather than as the base type.
	 */
	public static UniversalForm getUniversalFormFromRecord(FormSubmitTaskRecord task) {
		FormSubmitTaskRecord.UniversalFormControlType universalFormControlType = task.getUniversalFormControlType();
		String universalFormControlJson = task.getUniversalFormControl();
		@SuppressWarnings("unchecked")
		Class<UniversalForm> clazz = (Class<UniversalForm>) FormSubmitTaskRecord.UniversalFormControlType
				.getClazz(universalFormControlType);
		return NorranexObjectMapper.getInstance().readValue(universalFormControlJson, clazz);
	}

	/**
	 * The helper returns a long count, which is narrowed to int before it is stored through Utils.
	 */
	public static void updateUnfinishedCount(Context context, int appDbId, int branch) {
		FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
		try {
			long unfinishedCount = helper.getUnfinishedCount(appDbId, branch);
			Utils.setUnfinishedSubmissions((int) unfinishedCount);
		} catch (Exception e) {
			Timber.e(e);
		} finally {
			helper.close();
		}
	}

	/**
	 * Builds a fresh default Gson on each call and maps the JSON straight onto SubmitInfoRecord.
	 */
	public static SubmitInfoRecord submitInfoFromJson(String submitInfoJson) {
		com.google.gson.Gson gson = new GsonBuilder().create();

		return gson.fromJson(submitInfoJson, SubmitInfoRecord.class);
	}

	/**
	 * Returns the actions of a UniversalForm, or null for any other control. A control that is not
	 * itself a UniversalForm but is a PDF form wrapper is first swapped for its PDF control, so
	 * such wrappers also yield actions.
	 */
	public static List<FormAction> getFormAction(Control control) {
		// a PDF form wrapper is resolved to its PDF control
		if (!(control instanceof UniversalForm) && PdfFormControl.isPdfFormControl(control)) {
			control = PdfFormControl.getPdfControl(control);
		}
		final List<FormAction> formActions;
		if (control instanceof UniversalForm) {
			final UniversalForm universalControl = (UniversalForm) control;
			formActions = universalControl.getActions();
			final boolean isFormReportSharingEnabled = universalControl.isEnableFormReportSharing();
			final FormAction emailAction = universalControl.getEmailAction();
			// For example, with report sharing enabled, no email action configured and a non-PDF
			// form, one FormAction of type "email" is appended to the list returned by
			// getActions().
			if (isFormReportSharingEnabled && emailAction == null && !PdfFormControl.isPdfFormControl(universalControl)) {
				final FormAction action = new FormAction();
				action.setActionType("email");
				formActions.add(action);
			}
		} else {
			formActions = null;
		}
		return formActions;
	}

	/**
	 * Builds a new, unfinished task from the prepared form data. Creation and last-update times
	 * share one Date, so a new task starts with both equal.
	 */
	public static FormSubmitTaskRecord compileSubmitTask(SubmitFormData formData) {
		final FormSubmitTaskRecord formSubmitTask = new FormSubmitTaskRecord();

		final Date currentDate = Calendar.getInstance().getTime();

		addUniversalFormToRecord(formSubmitTask, formData.getUniversalForm());

		formSubmitTask.setSubmitInfo(formData.getSubmitInfo());
		formSubmitTask.setFinished(false);
		formSubmitTask.setCreatedAt(currentDate);
		formSubmitTask.setLastUpdateAt(currentDate);
		formSubmitTask.setUserChosenReportType(formData.getReportType());
		formSubmitTask.setFormValue(formData.getFormValue());
		formSubmitTask.setSuccessfullyPrepared(formData.isSuccessfullyPrepared());
		formSubmitTask.setFormRequestId(formData.getFormRequestId());

		// Actions are appended to the record's own action list only when the form data has some;
		// otherwise that list is left as the record created it.
		if (formData.getActions() != null) {
			//noinspection ConstantConditions
			formSubmitTask.getActions().getList().addAll(formData.getActions());
		}
		return formSubmitTask;
	}

	/**
	 * Returns a filtered copy, so the caller's list is never changed. Data-source actions are
	 * dropped only when the form is not a PdfFormControl and the value is in edit mode without a
	 * data-source item. For example, [email, dataSource] in edit mode with no item becomes
	 * [email]; in any other mode both stay.
	 */
	public static List<FormAction> clearActions(List<FormAction> actions, UniversalForm universalForm,
			SFormValue formValue) {
		final List<FormAction> updatedActions = new ArrayList<>(actions);
		final boolean havePdfEmailAction = universalForm instanceof PdfFormControl;
		// mode 2 is the EDIT mode
		final boolean invalidEditMode = formValue.getMode() == SFormValue.MODE_EDIT && formValue.getDatasourceItem() == null;

		if (!havePdfEmailAction && invalidEditMode) {
			// The iterator's own remove is used so entries can be deleted while looping without a
			// ConcurrentModificationException.
			final ListIterator<FormAction> actionListIterator = updatedActions.listIterator();
			while (actionListIterator.hasNext()) {
				final FormAction action = actionListIterator.next();
				if (action.isDataSourceAction()) {
					actionListIterator.remove();
					Timber.i("Refuse to submit to " + "dataSource. Have not proper dataSource item with EDIT mode.");
				}
			}
		}
		return updatedActions;
	}
}
