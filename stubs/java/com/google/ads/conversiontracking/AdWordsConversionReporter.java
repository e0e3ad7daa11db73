// Stand-in for Google's AdWords conversion reporter
// (com.google.ads.conversiontracking.AdWordsConversionReporter): keeps each report it gets.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {

	/** Each report as {conversionId, label, value, repeatable}. */
	public static final List<String[]> REPORTS = new ArrayList<String[]>();

	public static void reportWithConversionId(Context context, String conversionId, String label,
			String value, boolean isRepeatable) {
		// Only recorded; Google's reporter sends a conversion ping.
		REPORTS.add(new String[] { conversionId, label, value, String.valueOf(isRepeatable) });
	}
}
