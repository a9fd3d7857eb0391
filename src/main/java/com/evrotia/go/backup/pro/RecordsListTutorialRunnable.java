/*
 * Measures the smart merge button's on-screen bounds and opens TutorialActivity with the merge
 * tutorial layout and that rectangle as a spotlight, asking for a result with request code 0x3001.
 */
package com.evrotia.go.backup.pro;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.ImageButton;

class RecordsListTutorialRunnable implements Runnable {
    final RecordsListActivity activity;
    
    RecordsListTutorialRunnable(RecordsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int[] pos = new int[2];
        // The button is looked up on first use and cached on the activity for later runs.
        if (activity.smartMergeButton == null) {
            activity.smartMergeButton = (ImageButton) activity.findViewById(R.id.smart_merge_btn);
        }
        activity.smartMergeButton.getLocationOnScreen(pos);
        // getLocationOnScreen gives the top-left corner, and adding the size gives the right and
        // bottom edges. For example, (40,300) with an 80x60 button gives the rect
        // (40,300,120,360).
        Rect rect = new Rect(pos[0], pos[1], pos[0] + activity.smartMergeButton.getWidth(), pos[1] + activity.smartMergeButton.getHeight());
        
        Intent intent = new Intent(activity, TutorialActivity.class);
        intent.putExtra("key_layout_id", R.layout.layout_tutorial_merge);
        intent.putExtra("key_spotlight_rect", rect);
        activity.startActivityForResult(intent, 0x3001);
    }
}
