/*
 * Models one link between a parent and a child data source: the two data source ids, the id and
 * label field on each side, an optional junction table id and the link type. Instances are built
 * either from a Gson JsonObject by ParceFromJson or from a Parcel through CREATOR, which calls
 * readFromParcel. writeToParcel must write the fields in exactly the order readFromParcel reads
 * them, and the type travels as its string value.
 */
package com.solrafen.norranex.config.database.relationship;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class Relationship implements Parcelable {
	/**
	 * Each unparcelled instance starts from the field defaults and then has all ten fields
	 * replaced by readFromParcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public Relationship createFromParcel(Parcel in) {
			Relationship relationship = new Relationship();
			relationship.readFromParcel(in);

			return relationship;
		}

		public Relationship[] newArray(int size) {
			return new Relationship[size];
		}
	};

	/**
	 * Null until set; the string fields below start empty and the ids start at 0.
	 */
	private Type type;
	private String id = "";
	private String name = "";
	private int parentDataSourceId;
	private int childDataSourceId;
	/**
	 * Stays 0 when the JSON has no junctionTableId key.
	 */
	private int junctionTableId;
	private String parentIdField = "";
	private String childIdField = "";
	private String parentLabelField = "";
	private String childLabelField = "";

	/**
	 * Maps the keys currentDsId, currentIdField and currentLabelField onto the parent side and the
	 * related* keys onto the child side. Every key other than junctionTableId is read without a
	 * null check, so each of those must be present.
	 */
	public static Relationship ParceFromJson(JsonObject ob) {
		final Relationship result = new Relationship();

		result.setId(ob.get("id").getAsString());
		// A type string that is not recognised, or is cased differently, falls back to ONE_TO_ONE.
		result.setType(Type.resolveType(ob.get("type").getAsString()));
		result.setName(ob.get("name").getAsString());
		result.setParentDataSourceId(ob.get("currentDsId").getAsInt());
		result.setParentIdField(ob.get("currentIdField").getAsString());
		result.setParentLabelField(ob.get("currentLabelField").getAsString());
		result.setChildDataSourceId(ob.get("relatedDsId").getAsInt());
		result.setChildIdField(ob.get("relatedIdField").getAsString());
		result.setChildLabelField(ob.get("relatedLabelField").getAsString());

		if ((ob.get("junctionTableId") != null))
			result.setJunctionTableId(ob.get("junctionTableId").getAsInt());

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getChildDataSourceId() {
		return this.childDataSourceId;
	}

	public String getChildIdField() {
		return this.childIdField;
	}

	public String getChildLabelField() {
		return this.childLabelField;
	}

	public String getId() {
		return this.id;
	}

	public int getJunctionTableId() {
		return this.junctionTableId;
	}

	public String getName() {
		return this.name;
	}

	public int getParentDataSourceId() {
		return this.parentDataSourceId;
	}

	public String getParentIdField() {
		return this.parentIdField;
	}

	public String getParentLabelField() {
		return this.parentLabelField;
	}

	public Type getType() {
		return this.type;
	}

	/**
	 * Changing the read order here without changing writeToParcel to match shifts every later
	 * value.
	 */
	public void readFromParcel(Parcel in) {
		this.id = in.readString();
		this.type = Type.resolveType(in.readString());
		this.parentDataSourceId = in.readInt();
		this.parentIdField = in.readString();
		this.childDataSourceId = in.readInt();
		this.childIdField = in.readString();
		this.parentLabelField = in.readString();
		this.childLabelField = in.readString();
		this.name = in.readString();
		this.junctionTableId = in.readInt();
	}

	public void setChildDataSourceId(int dataSourceId) {
		this.childDataSourceId = dataSourceId;
	}

	public void setChildIdField(String idField) {
		this.childIdField = idField;
	}

	public void setChildLabelField(String labelField) {
		this.childLabelField = labelField;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setJunctionTableId(int junctionTableId) {
		this.junctionTableId = junctionTableId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentDataSourceId(int dataSourceId) {
		this.parentDataSourceId = dataSourceId;
	}

	public void setParentIdField(String idField) {
		this.parentIdField = idField;
	}

	public void setParentLabelField(String labelField) {
		this.parentLabelField = labelField;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.type.value);
		dest.writeInt(this.parentDataSourceId);
		dest.writeString(this.parentIdField);
		dest.writeInt(this.childDataSourceId);
		dest.writeString(this.childIdField);
		dest.writeString(this.parentLabelField);
		dest.writeString(this.childLabelField);
		dest.writeString(this.name);
		dest.writeInt(this.junctionTableId);
	}

	public static enum Type {
		ONE_TO_ONE("OneToOne"), ONE_TO_MANY("OneToMany"), MANY_TO_MANY(
				"ManyToMany");

		private String value;

		private Type(String value) {
			this.value = value;
		}

		/**
		 * Matches the argument exactly and is case-sensitive. For example "OneToMany" gives
		 * ONE_TO_MANY, while "onetomany" or null gives ONE_TO_ONE.
		 */
		public static Type resolveType(String value) {
			for (Type type : Type.values()) {
				if (type.value.equals(value)) {
					return type;
				}
			}

			return Type.ONE_TO_ONE;
		}
	}
}
