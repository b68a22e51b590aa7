/*
 * Immutable JSON model of one context entry, holding a type, name, value and encryption flag,
 * serialized by Gson under the keys "Type", "Name", "Value" and "IsEncrypted".
 */
package com.brivitra.patientengagement.core.extensibility.models;

import com.google.gson.annotations.SerializedName;

public class ExtensibilityContextItem {

	@SerializedName("Type")
	private final String type;

	@SerializedName("Name")
	private final String name;

	@SerializedName("Value")
	private final String value;

	@SerializedName("IsEncrypted")
	private final boolean isEncrypted;

	public ExtensibilityContextItem(String type, String name, String value, boolean isEncrypted) {
		this.type = type;
		this.name = name;
		this.value = value;
		this.isEncrypted = isEncrypted;
	}
}
