// Stand-in for the camera VIN OCR (com.ocr.activity.CaptureActivity) that the app started for a result.
// With no camera it recognises nothing and finishes with RESULT_CANCELED; a test hands a VIN back itself
// (a result Intent with the String extra "result").
package com.ocr.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
