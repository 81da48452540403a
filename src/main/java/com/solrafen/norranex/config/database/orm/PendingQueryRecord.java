/*
 * Holds one queued data query together with a DataSourceOperationResult, a creation time used for
 * ordering, and a finished flag. The query and the result are both stored with Java serialization.
 */
package com.solrafen.norranex.config.database.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.solrafen.norranex.config.database.query.DataQueryBase;
import com.solrafen.norranex.config.database.query.DataSourceOperationResult;

import java.util.Calendar;
import java.util.Date;

public class PendingQueryRecord {

	/**
	 * ORMLite builds the records it reads with this.
	 */
	PendingQueryRecord() {
	}

	/**
	 * Stamps the current time so getUnfinished can order the record, and finished starts false.
	 */
	public PendingQueryRecord(DataQueryBase query, DataSourceOperationResult shadowResult) {
		setQuery(query);
		setShadowResult(shadowResult);
		setCreatedAt(Calendar.getInstance().getTime());
	}

	public DataQueryBase getQuery() {
		return query;
	}

	public DataSourceOperationResult getShadowResult() {
		return shadowResult;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setQuery(DataQueryBase query) {
		this.query = query;
	}

	public void setShadowResult(DataSourceOperationResult shadowResult) {
		this.shadowResult = shadowResult;
	}

	@DatabaseField(columnName = "id", generatedId = true)
	private Integer id;

	@DatabaseField(columnName = "createdAt")
	private Date createdAt;

	@DatabaseField(columnName = "finished")
	private boolean finished = false;

	/**
	 * No columnName is given, so ORMLite names the column after the field, "query". Both
	 * serialized types must implement Serializable.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private DataQueryBase query;

	@DatabaseField(columnName = "shadowResult", dataType = DataType.SERIALIZABLE)
	private DataSourceOperationResult shadowResult;
}
