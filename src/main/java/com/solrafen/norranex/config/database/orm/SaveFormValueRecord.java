package com.solrafen.norranex.config.database.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.solrafen.norranex.config.values.SFormValue;

/**
 * A form's values saved as a draft, under the form id and the key of the data source item being
 * edited (empty for a form that edits no item). The value is stored as a Java-serialized blob.
 */
public class SaveFormValueRecord {

	@DatabaseField(columnName = "id", generatedId = true)
	private Integer id;

	@DatabaseField(columnName = "formId")
	private String formId;

	@DatabaseField(columnName = "dataSourceItemPrimaryKey")
	private String dataSourceItemPrimaryKey;

	@DatabaseField(columnName = "formValue", dataType = DataType.SERIALIZABLE)
	private SFormValue formValue;

	public Integer getId() {
		return id;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getDataSourceItemPrimaryKey() {
		return dataSourceItemPrimaryKey;
	}

	public void setDataSourceItemPrimaryKey(String dataSourceItemPrimaryKey) {
		this.dataSourceItemPrimaryKey = dataSourceItemPrimaryKey;
	}

	public SFormValue getFormValue() {
		return formValue;
	}

	public void setFormValue(SFormValue formValue) {
		this.formValue = formValue;
	}
}
