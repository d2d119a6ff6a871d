/*
 * Read-only pair of label and value; with no setters, both stay null unless filled by reflection.
 */
package com.zaltavex.android.model;

/**
 * One field of a form: {"text":...,"value":...}.
 */
public class FieldData {

	private String text;
	private String value;

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
