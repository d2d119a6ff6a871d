package com.zaltavex.android.model;

/**
 * A section of a form: the same shape as the form, so sections nest.
 */
public class SectionData extends FormData {
}
