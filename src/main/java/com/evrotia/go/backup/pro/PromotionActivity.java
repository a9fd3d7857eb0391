/*
 * Shows the promotion page in an RGBA_8888 window and hands clicks on its download view to
 * PromotionClickListener.
 */
package com.evrotia.go.backup.pro;

import android.graphics.PixelFormat;
import android.os.Bundle;

public class PromotionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.promotion_page);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		findViewById(R.id.download_new_version).setOnClickListener(new PromotionClickListener(this));

	}
}
