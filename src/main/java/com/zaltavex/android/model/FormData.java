/*
 * Two lists with getters only; each stays null unless filled by reflection, and SectionData reuses
 * this shape so that sections nest.
 */
package com.zaltavex.android.model;

import java.util.List;

/**
 * The stored JSON form: {"sections":[...],"fields":[...]}.
 */
public class FormData {

	private List<SectionData> sections;
	private List<FieldData> fields;

	public List<SectionData> getSections() {
		return sections;
	}

	public List<FieldData> getFields() {
		return fields;
	}
}
