/*
 * Holds one location fix as an ORMLite row. It carries UTC time, latitude, longitude, accuracy and
 * speed, a serialized string map, and ids for the session, data source and user. It also holds the
 * dynamoTableName that GeotrackingLocationHelper uses to group rows. Values are written through
 * setters, and userId and dataSourceId have no getters in this class.
 */
package com.solrafen.norranex.config.database.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.HashMap;

public class GeotrackingLocationRecord {

	/**
	 * The database assigns this on insert, and the helper's remove deletes records by it.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private Long id;

	/**
	 * The field utcTime is stored in the column named "time".
	 */
	@DatabaseField(columnName = "time")
	private long utcTime;

	@DatabaseField(columnName = "latitude")
	private double latitude;

	@DatabaseField(columnName = "longitude")
	private double longitude;

	@DatabaseField(columnName = "accuracy")
	private double accuracy;

	@DatabaseField(columnName = "speed")
	private double speed;

	/**
	 * Serialized with Java serialization into one byte column, so it must stay a HashMap of
	 * Strings. getDataMapping returns it raw.
	 */
	@DatabaseField(columnName = "dataMapping", dataType = DataType.SERIALIZABLE)
	private HashMap<String, String> dataMapping;

	@DatabaseField(columnName = "sessionId")
	private String sessionId;

	@DatabaseField(columnName = "dataSourceId")
	private String dataSourceId;

	@DatabaseField(columnName = "userId")
	private String userId;

	@DatabaseField(columnName = "dynamoTableName")
	private String dynamoTableName;

	public double getAccuracy() {
		return accuracy;
	}

	public HashMap getDataMapping() {
		return dataMapping;
	}

	public String getDynamoTableName() {
		return dynamoTableName;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getSessionId() {
		return sessionId;
	}

	public double getSpeed() {
		return speed;
	}

	public long getUtcTime() {
		return utcTime;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public void setDataMapping(HashMap dataMapping) {
		this.dataMapping = dataMapping;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public void setDynamoTableName(String dynamoTableName) {
		this.dynamoTableName = dynamoTableName;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUtcTime(long utcTime) {
		this.utcTime = utcTime;
	}
}
