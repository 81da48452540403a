package com.solrafen.norranex.gcm;

/**
 * The notification channels of the app; the value is the channel id.
 */
public enum NotificationChannelType {
	DEFAULT("default_channel"),
	SERVICE("service_channel"),
	PUSH("push_channel"),
	OFFLINE_SUBMIT("offline_submit_channel"),
	// Reminders and report notices post to the default channel (NotificationHelper builds the
	// DEFAULT channel for every type without a channel of its own).
	REMINDER("default_channel"),
	REPORTS("default_channel");

	private final String value;

	NotificationChannelType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
