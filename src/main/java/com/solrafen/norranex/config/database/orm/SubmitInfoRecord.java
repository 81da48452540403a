package com.solrafen.norranex.config.database.orm;

import com.j256.ormlite.field.DatabaseField;

/**
 * The app, user, subscription and branch state at the time a form was submitted, stored with the
 * queued submission so that it is sent later as it was then.
 */
public class SubmitInfoRecord {

	/**
	 * Left null until the row is inserted.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private Integer id;

	@DatabaseField(columnName = "processorUrl")
	private String processorUrl;

	@DatabaseField(columnName = "appDbId")
	private Integer appDbId;

	@DatabaseField(columnName = "appId")
	private String appId;

	@DatabaseField(columnName = "userId")
	private int userId;

	@DatabaseField(columnName = "subscriber")
	private boolean subscriber;

	@DatabaseField(columnName = "appVersion")
	private long appVersion;

	@DatabaseField(columnName = "branch")
	private int branch;

	/**
	 * The server requires an app state with each submission; "0" is the state of a forms app, kept
	 * when the config gives none.
	 */
	@DatabaseField(columnName = "appState")
	private String appState = "0";

	public Integer getId() {
		return id;
	}

	public String getProcessorUrl() {
		return processorUrl;
	}

	public void setProcessorUrl(String processorUrl) {
		this.processorUrl = processorUrl;
	}

	public Integer getAppDbId() {
		return appDbId;
	}

	public void setAppDbId(Integer appDbId) {
		this.appDbId = appDbId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isSubscriber() {
		return subscriber;
	}

	public void setSubscriber(boolean subscriber) {
		this.subscriber = subscriber;
	}

	public long getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(long appVersion) {
		this.appVersion = appVersion;
	}

	public int getBranch() {
		return branch;
	}

	public void setBranch(int branch) {
		this.branch = branch;
	}

	public String getAppState() {
		return appState;
	}

	public void setAppState(String appState) {
		this.appState = appState;
	}
}
