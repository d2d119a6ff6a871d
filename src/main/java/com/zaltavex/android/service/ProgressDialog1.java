/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.zaltavex.android.service;

public class ProgressDialog1 {
}
