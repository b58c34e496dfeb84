/*
 * Full-screen viewer that decodes the image file named by the images_url extra into a centered
 * ImageView on black, closes on any tap and plays a custom exit animation.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.volley.entry.Response;

/**
 * 查看大图（发票照片）
 */
public class BigImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("images_url");

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// decodeFile reads a local path, so the extra must be a file path rather than a remote
		// address; an unreadable path gives a null bitmap and a plain black screen.
		image.setImageBitmap(BitmapFactory.decodeFile(path));
		layout.addView(image, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Both the frame and the image listen, so a tap on the picture or on the black border
		// closes the viewer.
		layout.setOnClickListener(this);
		image.setOnClickListener(this);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so this transition replaces the default closing animation.
		overridePendingTransition(R.anim.search_activity_none_anim, R.anim.search_activity_hide);
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {

	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {

	}
}
