/*
 * Logs the user out from the browser screen when its logout control is tapped. It reads both
 * stored credentials, then either tells the user there is no session or asks the activity's
 * AccountManager to log out, with the activity receiving the result.
 */
package com.evrotia.go.account.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evrotia.go.account.data.OAuthToken;
import com.evrotia.go.account.token.AccessTokenStore;
import com.evrotia.go.account.token.TokenStore;

class BrowerLogoutClickListener implements View.OnClickListener {
	
	final BrowerActivity activity;

	BrowerLogoutClickListener(BrowerActivity browerActivity) {
		this.activity = browerActivity;
	}

	@Override
	public void onClick(View view) {
		
		OAuthToken oauthToken = new OAuthToken(
				AccessTokenStore.loadAccessToken(activity.getApplicationContext()));
		String accessToken = oauthToken.getAccessToken();
		String token = TokenStore.getToken(activity.getApplicationContext());
		// The logout request is skipped only when both values are empty; one non-empty value is
		// enough to send it.
		if (TextUtils.isEmpty(accessToken)
				&& TextUtils.isEmpty(token)) {
			Toast.makeText(activity.getApplicationContext(),
					"账号已经注销", Toast.LENGTH_LONG).show();
		} else {
			activity.accountManager.logOut(accessToken, activity.appKey,
					activity.requestCode, activity.consumerSecret, activity);
		}
	}

}
