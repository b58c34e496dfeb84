// Stand-in for the camera QR scanner (com.scan.activity.ScannerActivity) that the app started for a result.
// With no camera it scans nothing and finishes with RESULT_CANCELED; a test hands a scan back itself
// (a result Intent with the String extra "result" = "ATHMDEALER_" + code).
package com.scan.activity;

import android.app.Activity;
import android.os.Bundle;

public class ScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
