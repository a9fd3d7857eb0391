/*
 * Shows the scheduled backup plans and when the next one runs. Views are bound once in onCreate.
 * Each onStart disables expired plans, reloads all plans into a new cursor adapter, shows either
 * the empty prompt or the list, and refreshes the next-plan text. onStop drops the cursor and
 * adapter, and onDestroy closes the schedule manager. Helper methods show a time-conflict dialog
 * and a toast with the time left before a plan runs.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.go.backup.pro.schedules.BackupPlan;
import com.evrotia.go.backup.pro.schedules.ScheduleManager;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.util.Calendar;

public class ScheduledPlanListActivity extends BaseActivity {

	private TextView nextPlanInfo;
	private ViewGroup promptFrame;
	private ViewGroup schedulesListFrame;
	private ListView planList;
	private Button newPlanButton;

	CursorAdapter adapter;
	ScheduleManager scheduler;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		initViews();
		
		// The manager is first used in onStart, which runs after onCreate, so it is set before
		// refreshPlans needs it.
		scheduler = ScheduleManager.getInstance( this );		
	}

	/**
	 * 初始化各Views
	 */
	private void initViews() {		
		setContentView( R.layout.layout_backup_plans_list );
		getWindow().setFormat( PixelFormat.RGBA_8888 );

		nextPlanInfo = (TextView) findViewById( R.id.next_plan_info );
		promptFrame = (ViewGroup) findViewById( R.id.prompt_frame );
		schedulesListFrame = (ViewGroup) findViewById( R.id.schedules_list_frame );
		planList = (ListView) findViewById( R.id.plan_list );
		if ( planList != null ) {
			planList.setOnItemClickListener( new ScheduledPlanItemClickListener( this ) );
		}

		newPlanButton = (Button) findViewById( R.id.btn_new_plan );
		if ( newPlanButton != null ) {
			newPlanButton.setOnClickListener( new ScheduledPlanAddClickListener( this ) );
		}
	}

	private void refreshPlans() {
		// Expired plans are disabled before the query, so the cursor is read after those changes.
		scheduler.disableExpiredPlans();
		Cursor cursor = scheduler.loadAllPlansCursor();
		
		// A new adapter is built on every refresh. When the cursor is empty only the prompt is
		// shown, and the list keeps whatever adapter it had before.
		adapter = new ScheduledPlanCursorAdapter(this, this, cursor, true);
		if ( adapter.isEmpty() ) {
			showEmptyView();
		} else {
			if ( planList != null ) {
				planList.setAdapter( adapter );
			}
			showListView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshPlans();
		updateNextPlanInfo();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		((ScheduledPlanCursorAdapter) adapter).clearCursor();
		adapter = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is closed here rather than in onStop because onStart can run again after
		// onStop and still needs it.
		scheduler.close();
	}
	
	private void showEmptyView() {
		if ( promptFrame != null ) {
			promptFrame.setVisibility( View.VISIBLE );
		}
		if ( schedulesListFrame != null ) {
			schedulesListFrame.setVisibility( View.GONE );
		}		
	}
	
	private void showListView() {
		if ( schedulesListFrame != null ) {
			schedulesListFrame.setVisibility( View.VISIBLE );
		}
		if ( promptFrame != null ) {
			promptFrame.setVisibility( View.GONE );
		}		
	}
	
	/**
	 * 更新下次执行的备份计划信息
	 */
	final void updateNextPlanInfo() {
		// With no next plan the text reports that nothing is active; otherwise the localized
		// prefix is followed by the formatted time.
		if ( nextPlanInfo != null ) {
			BackupPlan plan = scheduler.findNextPlan();
			if ( plan == null ) {
				nextPlanInfo.setText( getString( R.string.msg_no_active_action ) );
			} else {
				nextPlanInfo.setText( getString( R.string.msg_next_backup_time ) + formatNextBackupTime( plan ) );
			}
		}
	}
	
	final String formatNextBackupTime( BackupPlan plan ) {
		String nextBackupTime = null;
		if ( plan != null ) {
			// Calendar months start at zero, so a time in March reads 2 and is passed as "3". The
			// result is null when the plan is null.
			long ms = ScheduleManager.computeNextTime( plan );
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis( ms );
			nextBackupTime = getString( R.string.scheduled_plan_full_date_format,
					Integer.toString( cal.get( Calendar.YEAR ) ),				
					Integer.toString( cal.get( Calendar.MONTH ) + 1 ),
					Integer.toString( cal.get( Calendar.DAY_OF_MONTH ) ),
					Integer.toString( cal.get( Calendar.HOUR_OF_DAY ) ),
					AppUtils.formatMinutes( cal.get( Calendar.MINUTE ) ) );			
		}
		return nextBackupTime;
	}
	
	/**
	 * Nothing is shown for a null plan, and the OK button hands the plan to an edit listener.
	 */
	final void showConflictDialog( BackupPlan plan ) {
		if ( plan != null ) {
			new AlertDialog.Builder( this )
				.setTitle( R.string.attention )
				.setMessage( R.string.msg_plan_time_conflict )
				.setPositiveButton( R.string.ok, new ScheduledPlanEditClickListener( this, plan ) )
				.show();
		}
	}
	
	final void showPlanToast( BackupPlan plan ) {
		if ( plan != null ) {
			// The toast text is the time remaining until the plan's next run, as formatted by the
			// schedule manager.
			String msg = ScheduleManager.formatRemainingTime(this, ScheduleManager.computeNextTime( plan ) );
			Toast.makeText( this, msg, Toast.LENGTH_LONG ).show();
		}
	}
}
