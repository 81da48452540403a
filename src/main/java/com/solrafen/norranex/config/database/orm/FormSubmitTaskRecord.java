/*
 * Describes one stored form-submission task as an ORMLite row. The submitted form value and its
 * actions are kept as serialized blobs, and the linked SubmitInfoRecord is kept as a foreign row.
 * Around them sit a request id, timestamps, a finished flag, a preparation flag and the report
 * format picked by the user. The nested UniversalFormControlType records which kind of form
 * control produced the task: getControlType maps a live control to a constant that fits in a
 * column, and getClazz maps the stored constant back to the control's class.
 */
package com.solrafen.norranex.config.database.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.solrafen.norranex.config.controls.LoginControl;
import com.solrafen.norranex.config.controls.PaymentControl;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.SignUpControl;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.config.controls.dynamic.AdvancedControlCustomForm;
import com.solrafen.norranex.config.controls.dynamic.AdvancedControlDefaultForm;
import com.solrafen.norranex.config.controls.dynamic.AdvancedControlDetailWrapper;
import com.solrafen.norranex.config.controls.dynamic.ListInputAddEditForm;
import com.solrafen.norranex.config.database.Actions;
import com.solrafen.norranex.config.values.SFormValue;

import java.util.Date;

public class FormSubmitTaskRecord {

	public enum UniversalFormControlType {
		ADVANCED_CONTROL_CUSTOM_FORM, ADVANCED_CONTROL_DEFAULT_FORM, ADVANCED_CONTROL_DETAIL_WRAPPER, LIST_INPUT_ADD_EDIT_FORM, LOGIN_CONTROL, SIGN_UP_CONTROL, PAYMENT_CONTROL, PDF_FORM_CONTROL, UNIVERSAL_FORM_CONTROL;

		/**
		 * Maps each constant to its control class. The default branch leaves null, and a null type
		 * throws NullPointerException from the switch itself.
		 */
		public static Class<? extends UniversalForm> getClazz(UniversalFormControlType type) {
			Class<? extends UniversalForm> clazz = null;
			switch (type) {
				case ADVANCED_CONTROL_CUSTOM_FORM:
					clazz = AdvancedControlCustomForm.class;
					break;
				case ADVANCED_CONTROL_DEFAULT_FORM:
					clazz = AdvancedControlDefaultForm.class;
					break;
				case ADVANCED_CONTROL_DETAIL_WRAPPER:
					clazz = AdvancedControlDetailWrapper.class;
					break;
				case LIST_INPUT_ADD_EDIT_FORM:
					clazz = ListInputAddEditForm.class;
					break;
				case LOGIN_CONTROL:
					clazz = LoginControl.class;
					break;
				case SIGN_UP_CONTROL:
					clazz = SignUpControl.class;
					break;
				case PAYMENT_CONTROL:
					clazz = PaymentControl.class;
					break;
				case PDF_FORM_CONTROL:
					clazz = PdfFormControl.class;
					break;
				case UNIVERSAL_FORM_CONTROL:
					clazz = UniversalFormControl.class;
					break;
				default:
			}
			return clazz;
		}

		/**
		 * The tests run top to bottom and the first instanceof match wins, so a control that is an
		 * instance of several listed classes gets the earliest of them. SignUpControl is tested
		 * before LoginControl here, which is not the order of the enum constants. A null control,
		 * or one that matches none of the classes, yields null.
		 */
		public static UniversalFormControlType getControlType(UniversalForm control) {
			return control instanceof AdvancedControlCustomForm ? ADVANCED_CONTROL_CUSTOM_FORM :
					control instanceof AdvancedControlDefaultForm ? ADVANCED_CONTROL_DEFAULT_FORM :
							control instanceof AdvancedControlDetailWrapper ? ADVANCED_CONTROL_DETAIL_WRAPPER :
									control instanceof ListInputAddEditForm ? LIST_INPUT_ADD_EDIT_FORM :
											control instanceof SignUpControl ? SIGN_UP_CONTROL :
													control instanceof LoginControl ? LOGIN_CONTROL :
															control instanceof PaymentControl ? PAYMENT_CONTROL :
																	control instanceof PdfFormControl ? PDF_FORM_CONTROL :
																			control instanceof UniversalFormControl ?
																					UNIVERSAL_FORM_CONTROL : null;
		}
	}

	/**
	 * Each constant carries an int code that fromValue turns back into the constant.
	 */
	public enum UserChosenReportType {
		DEFAULT(0),
		XLS(1),
		PDF(2),
		BOTH(3);

		private final int value;

		private UserChosenReportType(int value) {
			this.value = value;
		}

		/**
		 * Scans the constants in order, and any code with no match falls back to DEFAULT:
		 * fromValue(2) gives PDF, while fromValue(7) or fromValue(-1) gives DEFAULT.
		 */
		public static UserChosenReportType fromValue(int value) {
			for (UserChosenReportType reportType : UserChosenReportType.values()) {
				if (reportType.value == value) {
					return reportType;
				}
			}
			return DEFAULT;
		}
	}

	public Actions getActions() {
		return actions;
	}

	public String getFormRequestId() {
		return formRequestId;
	}

	public SFormValue getFormValue() {
		return formValue;
	}

	public Integer getId() {
		return id;
	}

	public SubmitInfoRecord getSubmitInfo() {
		return submitInfo;
	}

	public String getUniversalFormControl() {
		return universalFormControl;
	}

	public UniversalFormControlType getUniversalFormControlType() {
		return universalFormControlType;
	}

	public UserChosenReportType getUserChosenReportType() {
		return userChosenReportType;
	}

	public boolean isSuccessfullyPrepared() {
		return isSuccessfullyPrepared;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setFormRequestId(String formRequestId) {
		this.formRequestId = formRequestId;
	}

	public void setFormValue(SFormValue formValue) {
		this.formValue = formValue;
	}

	public void setLastUpdateAt(Date lastUpdateAt) {
		this.lastUpdateAt = lastUpdateAt;
	}

	public void setSubmitInfo(SubmitInfoRecord submitInfo) {
		this.submitInfo = submitInfo;
	}

	public void setSuccessfullyPrepared(boolean isSuccessfullyPrepared) {
		this.isSuccessfullyPrepared = isSuccessfullyPrepared;
	}

	public void setUniversalFormControl(String universalFormControl) {
		this.universalFormControl = universalFormControl;
	}

	public void setUniversalFormControlType(UniversalFormControlType universalFormControlType) {
		this.universalFormControlType = universalFormControlType;
	}

	public void setUserChosenReportType(UserChosenReportType userChosenReportType) {
		this.userChosenReportType = userChosenReportType;
	}

	/**
	 * The database fills this in when the row is first created, so it is null on a record that has
	 * not been stored yet.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private Integer id;

	@DatabaseField(columnName = "createdAt")
	private Date createdAt;
	@DatabaseField(columnName = "lastUpdateAt")
	private Date lastUpdateAt;
	/**
	 * A new task starts unfinished until a record with setFinished(true) is written back.
	 */
	@DatabaseField(columnName = "finished")
	private boolean finished = false;

	/**
	 * DataType.SERIALIZABLE stores the object with Java serialization in one byte column, so
	 * SFormValue and Actions must implement Serializable.
	 */
	@DatabaseField(columnName = "formValue", dataType = DataType.SERIALIZABLE)
	private SFormValue formValue;
	/**
	 * Starts as an empty Actions, so getActions on a fresh record returns an object rather than
	 * null.
	 */
	@DatabaseField(columnName = "actions", dataType = DataType.SERIALIZABLE)
	private Actions actions = new Actions();
	@DatabaseField(columnName = "formRequestId")
	private String formRequestId;

	/**
	 * Stored next to universalFormControlType, but only the enum type converts back to a class,
	 * through getClazz.
	 */
	@DatabaseField(columnName = "universalFormControl")
	private String universalFormControl;
	@DatabaseField(columnName = "universalFormControlType")
	private UniversalFormControlType universalFormControlType;

	@DatabaseField(columnName = "isSuccessfullyPrepared")
	private boolean isSuccessfullyPrepared;

	/**
	 * foreignAutoCreate makes ORMLite insert the SubmitInfoRecord when this row is created and the
	 * submit info has no id yet. foreignAutoRefresh loads its full contents whenever this row is
	 * read, so this column holds only its id.
	 */
	@DatabaseField(columnName = "submitInfo", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	private SubmitInfoRecord submitInfo;

	/**
	 * The column name differs from the field name, so queries must use user_format. A new record
	 * defaults to DEFAULT.
	 */
	@DatabaseField(columnName = "user_format")
	private UserChosenReportType userChosenReportType = UserChosenReportType.DEFAULT;
}
