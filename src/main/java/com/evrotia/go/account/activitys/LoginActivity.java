/*
 * Login screen. onCreate binds the form views, prefills the last used account, wires the submit,
 * link, focus and text-change listeners, and fills the account field's suggestions from saved
 * history. checkEmail and checkPassword return a localized error message or null and switch the
 * field icons, while showError puts a message in a given error box.
 */
package com.evrotia.go.account.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrotia.go.account.exception.FileIOError;
import com.evrotia.go.account.exception.FileNotFound;
import com.evrotia.go.account.token.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginActivity extends GAccountLoginBaseActivity {
	EditText				accountInput			= null;
	EditText				passwordInput			= null;
	
	ImageView				emailErrorIcon			= null;
	ImageView				passwordErrorIcon		= null;
	
	TextView				emailErrorBox			= null;
	TextView				passwordErrorBox		= null;
	private ImageView		emailRightIcon			= null;
	private TextView		topRightButton			= null;
	
	Handler					handler					= null;
	ScrollView				scrollView				= null;
	
	public List				accountHistory			= null;
	
	/**
	 * Both are built during field initialization, before onCreate binds any view, so the view
	 * fields are still null when they are constructed.
	 */
	private View.OnClickListener	clickListener			= new LoginClickListener(this);
	private View.OnFocusChangeListener focusListener		= new LoginFocusListener(this);
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getLayoutResId("go_account_login_view"));
		
		// The same view is fetched again as an AutoCompleteTextView in setupAccountInput.
		accountInput = (EditText) findViewById(getIdResId("go_account_accountInput"));
		accountInput.setBackgroundResource(getDrawableResId("go_account_edittext_light"));
		passwordInput = (EditText) findViewById(getIdResId("go_account_passwordInput"));
		emailErrorIcon = (ImageView) findViewById(getIdResId("go_account_login_email_error"));
		passwordErrorIcon = (ImageView) findViewById(getIdResId("go_account_login_password_error"));
		emailErrorBox = (TextView) findViewById(getIdResId("go_account_login_email_errorbox"));
		passwordErrorBox = (TextView) findViewById(getIdResId("go_account_login_password_errorbox"));
		emailRightIcon = (ImageView) findViewById(getIdResId("go_account_login_email_right"));
		topRightButton = (TextView) findViewById(getIdResId("go_account_login_top_right_button"));
		
		handler = new Handler();
		
		scrollView = (ScrollView) findViewById(getIdResId("go_account_user_scrollview_login"));
		String lastAccount = StorageUtil
				.getLastAccount(getApplicationContext());
		// An empty stored value leaves the field as the layout set it.
		if (!lastAccount.equals("")) {
			accountInput.setText(lastAccount);
		}
		findViewById(getIdResId("go_account_loginBtn")).setOnClickListener(new LoginSubmitListener(this));
		
		findViewById(getIdResId("go_account_toForgetPassword")).setOnClickListener(clickListener);
		
		topRightButton.setOnClickListener(clickListener);
		
		accountInput.setOnFocusChangeListener(focusListener);
		passwordInput.setOnFocusChangeListener(focusListener);
		
		setupAccountInput();
		
		accountInput.addTextChangedListener(new LoginAccountWatcher(this));
		passwordInput.addTextChangedListener(new LoginPasswordWatcher(this));
	}
	
	final String checkEmail(String value) {
		
		// Returns null only for a matching address. The error box is not touched here; callers
		// pass the result to showError.
		String errorMsg = null;
		if (TextUtils.isEmpty(value)) {
			emailErrorIcon.setVisibility(View.VISIBLE);
			errorMsg = getString(getStringResId("go_account_email_null"));
		} else if (value.matches("^([a-z0-9A-Z]+[-|\\.\\_]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
			emailErrorIcon.setVisibility(View.GONE);
			emailRightIcon.setVisibility(View.VISIBLE);
		} else {
			emailErrorIcon.setVisibility(View.VISIBLE);
			errorMsg = getString(getStringResId("go_account_email_incorrect"));
		}
		return errorMsg;
	}
	
	final String checkPassword(String value) {
		if (TextUtils.isEmpty(value)) {
			passwordErrorIcon.setVisibility(View.VISIBLE);
			// Any non-empty password passes here, because no length rule applies at login.
			return getString(getStringResId("go_account_password_null"));
		} else {
			passwordErrorIcon.setVisibility(View.GONE);
			return null;
		}
	}
	
	Runnable createDelayedRunnable(final int scrollY) {
		// The runnable keeps this activity and the target scroll offset.
		return new LoginScrollRunnable(this, scrollY);
	}
	
	/**
	 * Adds the value once, skipping duplicates, and rewrites the whole list as a JSON array under
	 * ACCOUNT_GOACCOUNT_INPUT. A failed write is only logged. The value is also kept as the last
	 * account that the next login screen prefills.
	 */
	final void saveAccountHistory(String value) {
		// This is the list the autocomplete adapter was built on in setupAccountInput.
		if (accountHistory == null) {
			accountHistory = new ArrayList<String>();
		}
		if ((!accountHistory.contains(value))) {
			accountHistory.add(value);
		}
		// commit writes the preference synchronously, before the file write below.
		getSharedPreferences("account_name", MODE_PRIVATE).edit().putString("name", value).commit();
		JSONArray jsonArray = new JSONArray();
		// The whole list is serialized each time, so the file holds the full history in insertion
		// order.
		for (String str : (List<String>) accountHistory) {
			jsonArray.put(str);
		}
		
		try {
			StorageUtil.writeFile(this, jsonArray.toString(), "ACCOUNT_GOACCOUNT_INPUT");
		} catch (FileIOError e) {
			e.printStackTrace();
		}
	}
	
	private void loadAccountHistory() {
		if (accountHistory == null) {
			accountHistory = new ArrayList<String>();
		}
		// The file is read only while the list is still empty, so a second call does not duplicate
		// entries.
		if (accountHistory.size() <= 0) {
			try {
				String jsonStr = StorageUtil.readFile(this,
						"ACCOUNT_GOACCOUNT_INPUT");
				if (jsonStr != null) {
					JSONArray jsonArray = new JSONArray(jsonStr);
					for (int index = 0; index < jsonArray.length(); index++) {
						try {
							// A bad element is skipped, and the remaining elements are still read.
							accountHistory.add(jsonArray.getString(index));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						;
					}
				}
			} catch (JSONException e1) {
				// history stays empty
			} catch (FileNotFound e1) {
				// history stays empty
			} catch (FileIOError e1) {
				// history stays empty
			}
		}
		
	}
	
	private void setupAccountInput() {
		loadAccountHistory();
		// Must run after loadAccountHistory, because the adapter is built on that list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				getLayoutResId("go_account_filter_item"), accountHistory);
		AutoCompleteTextView actextView = (AutoCompleteTextView) findViewById(getIdResId("go_account_accountInput"));
		// Suggestions start after one typed character.
		actextView.setThreshold(1);
		actextView.setAdapter(adapter);
	}
	
	final void showError(TextView errorBox, String msg) {
		// A null box is ignored.
		if (errorBox != null) {
			errorBox.setVisibility(View.VISIBLE);
			errorBox.setText(msg);
		}
	}
}
