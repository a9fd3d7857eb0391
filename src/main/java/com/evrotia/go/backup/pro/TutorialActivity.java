/*
 * Shows a tutorial overlay built from a layout id and an optional spotlight rectangle taken from
 * the starting intent. It attaches listeners to the spotlight view and to the OK button.
 */
package com.evrotia.go.backup.pro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.Button;

import com.evrotia.go.backup.pro.selfdef.ui.TutorialView;

public class TutorialActivity extends Activity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		Intent intent = getIntent();
		int layoutId = intent.getIntExtra( "key_layout_id", -1 );
		Rect spotlightRect = (Rect) intent.getParcelableExtra( "key_spotlight_rect" );
		// 没有资源文件ID返回
		if ( layoutId == -1 ) {
			finish();
			return;
		}
		TutorialView tutorialView = new TutorialView( this, layoutId, spotlightRect );
		tutorialView.setClickListener( new TutorialSpotlightListener( this ) );
		setContentView( tutorialView );
		getWindow().setFormat( PixelFormat.RGBA_8888 );
		// The given layout must contain tutorial_merge_ok; otherwise findViewById returns null and
		// setting the listener throws.
		Button button = (Button) findViewById( R.id.tutorial_merge_ok );
		button.setOnClickListener( new TutorialCloseListener(this) );
	}

	
	@Override
	public void onBackPressed() {
		finish();
	}
}
