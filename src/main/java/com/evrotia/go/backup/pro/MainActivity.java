/*
 * Home screen that gathers saved backups and storage figures and shows them. onStart fills
 * backupList from BackupManager's plain and merged backups, reads the storage path and space, then
 * refreshUi draws the action buttons' summaries and the space panel; the mount and unmount
 * callbacks repeat that with the list rebuilt or cleared. onCreate chooses between a one-time root
 * alert and checkRootAndLoad, and uiHandler carries the timed show and hide of the root prompt.
 * The summary methods treat a null backupList as having no backups.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.go.account.AccountManager;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.BackupItem;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.net.version.UpdateNotifier;
import com.evrotia.go.backup.pro.statistics.StatisticsReporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 程序主界面
 */
public class MainActivity extends BaseActivity {

	private final String appId = "YOUR_APP_ID";

	private final int updateRequestCode = 1003;
	
	private ProgressBar sdCardUsageProgress;
	private TextView sdCardUsageDesc;
	private Dialog loadingDialog = null;
	private ProgressDialog oldBackupDialog = null;
	
	private List backupList;
	private String sdCardPath;

	private long totalSpace;
	private long usedSpace;

	private AccountManager accountHelper = null;
	
	private ViewGroup operationFrame;
	private ViewGroup promptFrame;
	private ViewGroup newBackupButton;
	private ViewGroup restoreButton;

	private TextView backupPathText;

	private ImageButton scheduleButton;
	private ImageButton settingsButton;
	
	View rootPromptView;

	private boolean rooted;
	
	private final String pendingTag = null;

	private final int resultRequestCode = 1006;

	private String pendingPath = null;
	
	private TextView newBackupSummary;
	private TextView restoreSummary;

	Handler uiHandler = new MainHandler(this);

	BackupManager backupManager;
	PreferenceStore preferences;
	boolean rootAvailable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		
		rooted = AppUtils.isRooted(this);
		
		// A saved state means the activity is being recreated, for example after rotation, so the
		// report runs only on a fresh launch.
		if(savedInstanceState == null){
    		StatisticsReporter.reportAsync(this);
		}

		if (UpdateNotifier.getInstance().isUpdateAvailable(this)) {
			UpdateNotifier.getInstance().showUpdateNotice(this, true);
		}
		
		backupManager = BackupManager.getInstance();
		preferences = PreferenceStore.getInstance();
		
		// The flag defaults to true, so the alert shows until false is stored; when it is false,
		// loading starts right away, and when it is true, loading is not started from here.
		boolean showRootAlert = preferences.getBoolean2(this, 
				"should_show_root_alert_dialog", 
				true);
		
		if(showRootAlert){
			showRootAlert(rooted);
		} else {
			checkRootAndLoad();
		}

		GoBackupApplication application = (GoBackupApplication)getApplication();
		// The flag is reset after launching the page, so this screen does not open the promotion
		// again while the flag stays false.
		if(application != null && application.showPromotion){
			startActivity(new Intent(this, PromotionActivity.class));
			application.showPromotion = false;
		}
	}


	/**
	 * Builds a fresh list on each call: plain backups first, then merged ones. Null or empty
	 * sources add nothing and entries are not de-duplicated, so the count and total size cover
	 * both sources.
	 */
	private void loadBackupList() {
		backupList = new ArrayList();
		List backups = backupManager.getBackups();
		if (backups != null && backups.size() > 0) {
			backupList.addAll(backups);
		}
		List mergedBackups = backupManager.getMergedBackups();
		if (mergedBackups != null && mergedBackups.size() > 0) {
			backupList.addAll(mergedBackups);
		}
	}

	private void initViews() {
		setContentView(R.layout.layout_main);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		rootPromptView = findViewById(R.id.root_tab_prompt);
		
		rootPromptView.setOnClickListener(new MainOpenRootIntroListener(this));

		// Both frame backgrounds get the same treatment: if the background is a LayerDrawable
		// whose top-most layer is a bitmap, that bitmap is tiled in both directions instead of
		// stretched; any other drawable is left as is.
		Drawable bgDrawable = ((ViewGroup) findViewById(R.id.upper_frame)).getBackground();
		if(bgDrawable instanceof LayerDrawable){
			LayerDrawable upperLayerDrawable = (LayerDrawable) bgDrawable;
			Drawable drawable = upperLayerDrawable.getDrawable(upperLayerDrawable.getNumberOfLayers() - 1);
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
		
		bgDrawable = ((ViewGroup) findViewById(R.id.lower_frame)).getBackground();
		if(bgDrawable instanceof LayerDrawable){
			LayerDrawable lowerLayerDrawable = (LayerDrawable) bgDrawable;
			Drawable drawable = lowerLayerDrawable.getDrawable(lowerLayerDrawable.getNumberOfLayers() - 1);
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
		
		operationFrame = (ViewGroup) findViewById(R.id.operation_frame);
		promptFrame = (ViewGroup) findViewById(R.id.prompt_frame);
		
		scheduleButton = (ImageButton) findViewById(R.id.schedule_btn);
		scheduleButton.setOnClickListener(new MainOpenScheduledPlansListener(this));

		settingsButton = (ImageButton) findViewById(R.id.setting);
		settingsButton.setOnClickListener(new MainOpenSettingsListener(this));
		
		// The two action buttons share one child layout with drawable, title and summary views,
		// which are filled here; the summary views are kept for later updates.
		newBackupButton = (ViewGroup) findViewById(R.id.new_backup_btn);
		newBackupButton.setOnClickListener(new MainNewBackupClickListener(this));
		
		ImageView imageView = (ImageView) newBackupButton.findViewById(R.id.drawable);
		imageView.setImageResource(R.drawable.new_backup_btn_drawable);
		TextView textView = (TextView) newBackupButton.findViewById(R.id.title);
		textView.setText(R.string.btn_new_backup);

		newBackupSummary = (TextView) newBackupButton.findViewById(R.id.summary);
		
		restoreButton = (ViewGroup) findViewById(R.id.restore_btn);
		restoreButton.setOnClickListener(new MainRestoreClickListener(this));
		
		imageView = (ImageView) restoreButton.findViewById(R.id.drawable);
		imageView.setImageResource(R.drawable.restore_btn_drawable);
		textView = (TextView) restoreButton.findViewById(R.id.title);
		textView.setText(R.string.btn_restore);
		
		restoreSummary = (TextView) restoreButton.findViewById(R.id.summary);
		
		backupPathText = (TextView) findViewById(R.id.backup_path);
		
		sdCardUsageProgress = (ProgressBar) findViewById(R.id.sd_card_space_usage_progress);
		sdCardUsageDesc = (TextView) findViewById(R.id.sd_card_usage_desc);
	}
	
	/**
	 * The dialog is built once and reused on later calls.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			((ProgressDialog) loadingDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog) loadingDialog).setMessage(getString(R.string.msg_loading));
			((ProgressDialog) loadingDialog).setIndeterminate(true);
		}
		loadingDialog.show();
	}
	
	final void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// Any exception from dismiss is swallowed so callers can carry on.
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {}
		}
	}

	// 打开备份页
	final void openBackupPage() {
		// When storage is not mounted the tap does nothing; the prompt frame shown by
		// refreshOperationPanel is the only hint.
		if (isSdCardReady()) {
			Intent intent = new Intent(this, BackupActivity.class);
			startActivity(intent);
		}
	}

	// 打开备份记录页
	final void openRecordsPage() {
		if (isSdCardReady()) {
			Intent intent = new Intent(this, RecordsListActivity.class);
			startActivity(intent);
		}
	}
	
	private boolean isSdCardReady() {
		return AppUtils.isStorageMounted();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Order matters here: refreshUi reads backupList, usedSpace and totalSpace, so both loads
		// must run first. Doing this in onStart refreshes the screen each time it comes back into
		// view.
		loadBackupList();
		loadStorageInfo();
		
		refreshUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// If the prompt is still showing on resume, a new ten-second hide is posted.
		rescheduleRootPromptHide();
		
		checkSdCardDataAsync();
	}
	
	private void checkSdCardDataAsync() {
	    // MainLoadTask runs only when BackupManager reports at least one valid backup.
	    if (!AppUtils.isEmpty(backupManager.getValidBackups())) {
			new MainLoadTask(this).execute();
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		clearBackupList();
	}
	
	private void updateLastBackupTime() {
		// A null or empty list shows the no-backups text. If there are backups but BackupManager
		// returns no latest record, the previous text is left untouched.
		if (backupList == null || backupList.size() <= 0) {
			newBackupSummary.setText(R.string.msg_no_backups);
		} else {
			BackupRecord record = backupManager.getLatestBackup();
			if (record != null) {
				// Only year-month-day is shown after the localized prefix.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String time = dateFormat.format(record.getDate());
				newBackupSummary.setText(getString(R.string.msg_last_backup_time) + time);
			}
		}
	}
	
	private void updateBackupCount() {
		if (backupList == null || backupList.size() <= 0) {
			restoreSummary.setText(R.string.msg_no_backups);
		} else {
			int number = backupList.size();
			// The text is the count, the localized label, two spaces and the summed size; for
			// example, three backups of 10, 20 and 30 MB give count 3 and the formatted 60 MB.
			restoreSummary.setText(number + getString(R.string.msg_backup_nums) + "  " +
					AppUtils.formatSize(getTotalBackupSize()));
		}
	}
	
	private long getTotalBackupSize() {
		long size = 0;
		if (backupList != null && backupList.size() > 0) {
			Iterator it = backupList.iterator();
			while (it.hasNext()) {
				// Every element must be a BackupItem or the cast throws; sizes are summed as a
				// long.
				BackupItem backupItem = (BackupItem) it.next();
				size += backupItem.getSize();
			}
		}
		return size;
	}
	
	private String getDisplayPath() {
		// With no path, the localized unavailable text is shown. Otherwise the app folder name and
		// a slash are appended to the path as is, with no separator added between them.
		return TextUtils.isEmpty(sdCardPath) ? getString(R.string.unavailable) : sdCardPath + BackupConstants.appName + "/";
	}
	
	/**
	 * The path is read first because both space queries use it; an empty path leaves both values
	 * at 0.
	 */
	private void loadStorageInfo() {
		sdCardPath = AppUtils.getSdCardPath();
		totalSpace = getTotalSpace();
		usedSpace = getUsedSpace();
	}
	
	private void updateUsageProgress() {
		
		// The percentage is truncated toward zero: 3 GB used of 8 GB gives 37.5, stored as 37.
		// When both values are 0, as with an empty path, 0/0 gives NaN, which casts to 0.
		int progress = (int)(100 * ((float)usedSpace / (float)totalSpace));
		
		// The drawable is swapped only when the percentage changes.
		if (progress != sdCardUsageProgress.getProgress()) {
			
			Resources res = getResources();
			Drawable progressDrawable;
			
			// Up to half used picks the sufficient drawable, under 85 percent picks the fine one,
			// and anything above picks the insufficient one; 3 GB of 8 GB is below the 4 GB half
			// mark, so it gets the sufficient drawable.
			if(usedSpace <= (long) (totalSpace * 0.5)){
				progressDrawable = res.getDrawable(R.drawable.sd_card_usage_sufficient_progress);
			} else if(usedSpace < (long) (totalSpace * 0.85)){
				progressDrawable = res.getDrawable(R.drawable.sd_card_usage_fine_progress);
			} else {
				progressDrawable = res.getDrawable(R.drawable.sd_card_usage_insufficient_progress);
			}
			
			// The new drawable takes the old one's bounds so it draws at the same size straight
			// away.
			Drawable oldDrawable = sdCardUsageProgress.getProgressDrawable();
			if(oldDrawable != null){
				Rect bounds = oldDrawable.getBounds();
				if(bounds != null){
					progressDrawable.setBounds(bounds);
				}
			}
			sdCardUsageProgress.setProgressDrawable(progressDrawable);
			sdCardUsageProgress.setProgress(progress);
		}
	}
	
	/**
	 * Bytes are block size times block count; for example, 4096-byte blocks times 1,000,000 blocks
	 * give 4,096,000,000. An empty path or a failing StatFs yields 0.
	 */
	private long getTotalSpace() {
		long size = 0;
		StatFs fs;
		if (!TextUtils.isEmpty(sdCardPath)) {
			try {
				fs = new StatFs(sdCardPath);
			} catch (Exception e) {
				e.printStackTrace();
				return size;
			}
			long blockSize = fs.getBlockSize();
			long blockCount = fs.getBlockCount();
			size = blockSize * blockCount;
		}
		return size;
	}
	
	private long getUsedSpace() {
		long size = 0;
		if (!TextUtils.isEmpty(sdCardPath)) {
			StatFs fs;
			try {
				fs = new StatFs(sdCardPath);
			} catch (Exception e) {
				e.printStackTrace();
				return size;
			}
			long blockSize = fs.getBlockSize();
			long blockCount = fs.getBlockCount();
			long availableBlockCount = fs.getAvailableBlocks();
			// Used blocks are total blocks minus blocks available to the app, so 1,000,000 total
			// and 250,000 available give 750,000 used, which is then multiplied by the block size.
			long usedBlockCount = blockCount - availableBlockCount;
			size = blockSize * usedBlockCount;
		}
		return size;
	}
	
	private void showOperationFrame(){
		operationFrame.setVisibility(View.VISIBLE);
		promptFrame.setVisibility(View.GONE);
	}
	
	private void showPromptFrame(){
		operationFrame.setVisibility(View.GONE);
		promptFrame.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Summaries are refreshed whether storage is ready or not, so they must cope with a null
	 * backupList.
	 */
	final void refreshOperationPanel(){
		if(isSdCardReady()){
			showOperationFrame();
		} else {
			showPromptFrame();
		}
		updateLastBackupTime();
		updateBackupCount();
	}

	private void updateSdCardState() {
		TextView unavailableView = (TextView) findViewById(R.id.sd_card_unmounted);
		ViewGroup sdInfoView = (ViewGroup) findViewById(R.id.sd_card_state);

		if (isSdCardReady()) {
			unavailableView.setVisibility(View.GONE);
			sdInfoView.setVisibility(View.VISIBLE);

		} else {
			unavailableView.setVisibility(View.VISIBLE);
			sdInfoView.setVisibility(View.GONE);
		}

		// Path, usage text and bar are set in both states from whatever loadStorageInfo last read.
		backupPathText.setText(getDisplayPath());

		String label = AppUtils.formatSize(usedSpace) + "/" + AppUtils.formatSize(totalSpace);
		sdCardUsageDesc.setText(label);

		updateUsageProgress();
	}

	private void refreshUi() {
		refreshOperationPanel();
		updateSdCardState();
	}
	
	private void reloadAndRefresh() {
		loadStorageInfo();
		refreshUi();
	}
	
	@Override
	protected void onSdCardUnmounted() {
		super.onSdCardUnmounted();
		// The list is cleared before the refresh so the summaries switch to the no-backups text.
		clearBackupList();

		reloadAndRefresh();
	}
	
	@Override
	protected void onSdCardMounted() {
		super.onSdCardMounted();
		// The list is rebuilt before the refresh so the summaries reflect the newly mounted
		// storage.
		loadBackupList();
		
		reloadAndRefresh();
	}
	
	private void showRootAlert(boolean rooted){
		String label;
		String message;
		if(rooted){
			label = getString(R.string.root);
			// The localized label is passed as a format argument into the message.
			message = getString(R.string.msg_root_user_alert, label);
		} else {
			label = getString(R.string.unroot);
			message = getString(R.string.msg_unroot_user_alert, label);
		}
		
		// The dialog cannot be cancelled, so only its OK button closes it.
		new AlertDialog.Builder(this)
		.setTitle(R.string.attention)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.ok, new MainRootAlertDismissListener(this)).show();
	}
	
	/**
	 * Check root when load backups from storage
	 * 
	 */
	final void checkRootAndLoad() {
		// Rooted devices load on a worker thread behind the loading dialog. Otherwise the root prompt
		// is posted straight to the UI handler.
		if (rooted) {
			showLoadingDialog();

			// The work runs on a plain Thread rather than the UI thread; the dialog is shown first
			// so it is already up when the thread starts.
			new Thread(new MainStartupTask(this)).start();

		} else {
			postShowRootPrompt();
		}
	}

	final void postShowRootPrompt(){
		// The flag is cleared before posting, so it is already false when the prompt runnable
		// runs.
		rootAvailable = false;
		uiHandler.post(new MainShowRootPromptRunnable(this));
	}
	
	final void showRootPrompt(){
		rootPromptView.setVisibility(View.VISIBLE);
		scheduleRootPromptHide();
	}
	
	final void hideRootPrompt(){
		rootPromptView.setVisibility(View.GONE);
	}
	
	private void scheduleRootPromptHide(){
		Runnable r = new MainHideRootPromptRunnable(this);
		// Hides the prompt 10 seconds (10 × 1000 ms) after posting.
		uiHandler.postDelayed(r, 10*1000);
	}
	
	private void rescheduleRootPromptHide(){
		if (rootPromptView.getVisibility() == View.VISIBLE) {
			scheduleRootPromptHide();
		}
	}
	
	/**
	 * Clears and then drops the list; null is the state that the summary and size methods read as
	 * no backups.
	 */
	public void clearBackupList() {
		if (backupList != null) {
			backupList.clear();
		}
		backupList = null;
	}
	
	void showOldBackupDialog(int max) {
		// The dialog is created once and max is set only then, so later calls reuse it with its
		// first max.
		if (oldBackupDialog == null) {
			oldBackupDialog = new ProgressDialog(this);
			oldBackupDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			oldBackupDialog.setTitle(R.string.alert_dialog_title);
			oldBackupDialog.setMessage(getString(R.string.msg_update_old_backup));
			oldBackupDialog.setIndeterminate(false);
			oldBackupDialog.setCancelable(false);
			oldBackupDialog.setMax(max);
		}
		oldBackupDialog.show();
	}

	final void updateOldBackupProgress(int progress) {
		// Ignored until showOldBackupDialog has created the dialog.
		if (oldBackupDialog != null) {
			oldBackupDialog.setProgress(progress);
		}
	}

	final void dismissOldBackupDialog() {
		if (oldBackupDialog != null && oldBackupDialog.isShowing()) {
			oldBackupDialog.dismiss();
		}
	}
}
