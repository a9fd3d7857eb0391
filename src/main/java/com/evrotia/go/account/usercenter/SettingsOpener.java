/*
 * Opens the system settings screen from the bridge's context; FLAG_ACTIVITY_CLEAR_TOP replaces any
 * other flags on the intent.
 */
package com.evrotia.go.account.usercenter;

import android.content.Intent;
import android.provider.Settings;

/**
 * 打开系统设置
 */
class SettingsOpener implements Runnable {

	final NetworkSettingJS settingJs;

	SettingsOpener(NetworkSettingJS settingJs) {
		this.settingJs = settingJs;
	}

	@Override
	public void run() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		settingJs.context.startActivity(intent);
	}

}
