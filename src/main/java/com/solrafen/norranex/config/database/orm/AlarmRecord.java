package com.solrafen.norranex.config.database.orm;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A reminder set from a form: what the alarm screen shows and how it rings. Serializable, as it
 * travels to that screen in the intent extra "alarm".
 */
public class AlarmRecord implements Serializable {

	/**
	 * A one-shot alarm is switched off once stopped; a repeating one stays on.
	 */
	public enum Type {
		ONE_SHOT, REPEATBLE, ALARM
	}

	/**
	 * Also the id of the alarm's notification.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "description")
	private String description;

	@DatabaseField(columnName = "appName")
	private String appName;

	@DatabaseField(columnName = "ringtoneUri")
	private String ringtoneUri;

	@DatabaseField(columnName = "vibrate")
	private boolean vibrate;

	@DatabaseField(columnName = "active")
	private boolean active;

	@DatabaseField(columnName = "type")
	private Type type;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAppName() {
		return appName;
	}

	public String getRingtoneUri() {
		return ringtoneUri;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Type getType() {
		return type;
	}
}
