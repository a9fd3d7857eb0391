/*
 * Loads packages through the script, replaces script.packages only on a non-null result, then
 * always calls onResult.
 */
package com.evrotia.go.account.usercenter;

import org.json.JSONArray;

class LoadDataThread extends Thread {

	final UserCenterJavaScript script;

	@Override
	public void run() {

		JSONArray pkgs = script.getGoAccountPackages(script.context);

		if (pkgs != null) {

			script.packages = pkgs;

		}

		script.onResult();

	}

	LoadDataThread(UserCenterJavaScript script) {

		this.script = script;

	}

}
