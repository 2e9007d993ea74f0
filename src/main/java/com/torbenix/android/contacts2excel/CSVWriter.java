/*
 * Adds to opencsv's writer the one fixed heading row of the CSV export.
 */
package com.torbenix.android.contacts2excel;

import java.io.Writer;

/**
 * The CSV writer of WriteCsvExport: opencsv's writer, plus the heading row that names the three
 * columns every line holds.
 */
public class CSVWriter extends com.opencsv.CSVWriter {

	public CSVWriter(Writer writer) {
		super(writer);
	}

	/**
	 * Call this before any contact line, because ReadCSVImport discards the first line unread.
	 */
	public void writeColumnNames() {
		writeNext(new String[] { "Contact Name", "Phone Number", "Email Address" });
	}
}
