/*
 * Registration form with email, nickname and password fields. onCreate picks the Chinese or
 * English layout by locale, binds the views, attaches email suggestions, starts with the password
 * shown in plain text, and wires the click, focus and text-change listeners. checkEmail,
 * checkPetname and checkPassword each return a localized error message or null and switch the
 * field's icons. startTimer runs a one-shot delayed task, and stopTimer cancels it together with
 * the pending scroll runnable.
 */
package com.evrotia.go.account.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.exception.FileIOError;
import com.evrotia.go.account.token.StorageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class RegisterActivity extends GAccountRegisterBaseActivity {
	private ImageView			showPasswordCheckbox	= null;
	EditText					passwordInput			= null;
	EditText					petnameInput			= null;
	AutoCompleteTextView		emailInput				= null;
	ScrollView					scrollView				= null;
	ImageView					emailErrorIcon			= null;
	ImageView					petnameErrorIcon		= null;
	ImageView					passwordErrorIcon		= null;
	
	private ImageView			emailRightIcon			= null;
	private ImageView			petnameRightIcon		= null;
	private ImageView			passwordRightIcon		= null;
	
	TextView					emailErrorBox			= null;
	TextView					petnameErrorBox			= null;
	TextView					passwordErrorBox		= null;
	private TextView			topRightButton			= null;
	
	final int					interval				= 100;
	/**
	 * Starts true, so the form opens with the password visible. togglePasswordVisibility flips it,
	 * and updatePasswordVisibility draws a given state.
	 */
	private boolean				passwordVisible			= true;
	/**
	 * Removed from handler in stopTimer.
	 */
	Runnable					pendingRunnable			= null;
	Timer						timer					= null;
	/**
	 * Created lazily by createTimerTask and cleared by stopTimer.
	 */
	private TimerTask			timerTask				= null;
	int							startTime				= 0;
	int							submitTime				= 0;
	Handler						handler					= null;
	private EmailSuggestAdapter	emailAdapter			= null;
	
	/**
	 * Null until the first saveEmailHistory call.
	 */
	public List					emailHistory			= null;
	
	/**
	 * Built during field initialization, before onCreate binds the views.
	 */
	private View.OnFocusChangeListener focusListener			= new RegisterFocusListener(this);
	private View.OnClickListener	clickListener		= new RegisterClickListener(this);
	String							lastFilteredEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String locale = AppInfo.getLocale();
		// Any locale other than zh-CN gets the English layout.
		if (locale.equals("zh-CN")) {
			setContentView(getLayoutResId("go_account_register_cn"));
		} else {
			setContentView(getLayoutResId("go_account_register_en"));
		}
		startTime = (int) System.currentTimeMillis();
		
		showPasswordCheckbox = (ImageView) findViewById(getIdResId("go_account_shows_password_checkbox"));
		emailInput = (AutoCompleteTextView) findViewById(getIdResId("go_account_register_email_edittext"));
		emailInput.setBackgroundResource(getDrawableResId("go_account_edittext_light"));
		emailAdapter = new EmailSuggestAdapter(this, getApplicationContext(), getLayoutResId("go_account_filter_item"));
		emailInput.setAdapter(emailAdapter);
		
		petnameInput = (EditText) findViewById(getIdResId("go_account_register_petname_edittext"));
		
		passwordInput = (EditText) findViewById(getIdResId("go_account_register_password_edittext"));
		scrollView = (ScrollView) findViewById(getIdResId("go_account_user_scrollview"));
		
		emailErrorIcon = (ImageView) findViewById(getIdResId("go_account_email_error"));
		petnameErrorIcon = (ImageView) findViewById(getIdResId("go_account_petname_error"));
		passwordErrorIcon = (ImageView) findViewById(getIdResId("go_account_password_error"));
		emailRightIcon = (ImageView) findViewById(getIdResId("go_account_email_right"));
		petnameRightIcon = (ImageView) findViewById(getIdResId("go_account_petname_right"));
		passwordRightIcon = (ImageView) findViewById(getIdResId("go_account_password_right"));
		
		emailErrorBox = (TextView) findViewById(getIdResId("go_account_register_email_errorbox"));
		petnameErrorBox = (TextView) findViewById(getIdResId("go_account_register_petname_errorbox"));
		passwordErrorBox = (TextView) findViewById(getIdResId("go_account_register_password_errorbox"));
		topRightButton = (TextView) findViewById(getIdResId("go_account_register_top_right_button"));
		
		scrollView = (ScrollView) findViewById(getIdResId("go_account_user_scrollview"));
		
		handler = new Handler();
		
		// Applies the starting state to the checkbox image and to the password field.
		updatePasswordVisibility(passwordVisible);
		
		TextView registerBtn = (TextView) findViewById(getIdResId("go_account_register_button"));
		registerBtn.setOnClickListener(new RegisterSubmitListener(this));
		
		TextView userAgreement = (TextView) findViewById(getIdResId("go_account_shows_password_brower_user_textview"));
		// Wrapping the text in u tags underlines the link text.
		userAgreement.setText(Html.fromHtml("<u>" + getString(getStringResId("go_account_brower_user")) + "</u>"));
		
		TextView privacyPolicy = (TextView) findViewById(getIdResId("go_account_shows_password_brower_privacy_textview"));
		privacyPolicy.setText(Html.fromHtml("<u>" + getString(getStringResId("go_account_brower_privacy")) + "</u>"));
		TextView showPasswordText = (TextView) findViewById(getIdResId("go_account_shows_password_textview"));

		// One click listener is shared by five views: both links, the checkbox, its label and the
		// top-right button.
		privacyPolicy.setOnClickListener(clickListener);
		showPasswordCheckbox.setOnClickListener(clickListener);
		userAgreement.setOnClickListener(clickListener);
		showPasswordText.setOnClickListener(clickListener);
		topRightButton.setOnClickListener(clickListener);
		
		emailInput.setOnFocusChangeListener(focusListener);
		petnameInput.setOnFocusChangeListener(focusListener);
		passwordInput.setOnFocusChangeListener(focusListener);
		
		emailInput.addTextChangedListener(new RegisterEmailWatcher(this));
		petnameInput.addTextChangedListener(new RegisterPetnameWatcher(this));
		passwordInput.addTextChangedListener(new RegisterPasswordWatcher(this));
	}
	
	/**
	 * checkbox1 with the password transformation means hidden, and checkboxlight with
	 * HideReturnsTransformationMethod means shown in plain text. The flag is updated after the
	 * views, so both end in the same state.
	 */
	final void togglePasswordVisibility() {
		if (passwordVisible) {
			showPasswordCheckbox.setBackgroundResource(getDrawableResId("go_account_checkbox1"));
			passwordInput.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			passwordVisible = false;
		} else {
			showPasswordCheckbox.setBackgroundResource(getDrawableResId("go_account_checkboxlight"));
			passwordInput
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			passwordVisible = true;
		}
	}
	
	/**
	 * Unlike togglePasswordVisibility, this leaves the flag unchanged; the parameter shadows the
	 * field.
	 */
	private void updatePasswordVisibility(boolean passwordVisible) {
		if (passwordVisible) {
			showPasswordCheckbox.setBackgroundResource(getDrawableResId("go_account_checkboxlight"));
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			showPasswordCheckbox.setBackgroundResource(getDrawableResId("go_account_checkbox1"));
			passwordInput.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}
	
	final String checkEmail(String value) {
		String errorMsg = null;
		if (TextUtils.isEmpty(value)) {
			emailErrorIcon.setVisibility(View.VISIBLE);
			errorMsg = getString(getStringResId("go_account_email_null"));
		} else {
			if (value.matches("^([a-z0-9A-Z]+[-|\\.\\_]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
				emailErrorIcon.setVisibility(View.GONE);
				emailRightIcon.setVisibility(View.VISIBLE);
			} else {
				emailErrorIcon.setVisibility(View.VISIBLE);
				errorMsg = getString(getStringResId("go_account_email_incorrect"));
			}
		}
		return errorMsg;
	}
	
	final String checkPetname(String value) {
		String errorMsg = null;
		if (TextUtils.isEmpty(value)) {
			petnameErrorIcon.setVisibility(View.VISIBLE);
			errorMsg = getString(getStringResId("go_account_register_petname_null"));
		} else if (value.length() > 24) {
			petnameErrorIcon.setVisibility(View.VISIBLE);
			errorMsg = getString(getStringResId("go_account_register_petname_long_than_limit"));
		} else {
			petnameErrorIcon.setVisibility(View.GONE);
			petnameRightIcon.setVisibility(View.VISIBLE);
		}
		return errorMsg;
	}
	
	final String checkPassword(String value) {
		String errorMsg = null;
		if (TextUtils.isEmpty(value)) {
			passwordErrorIcon.setVisibility(View.VISIBLE);
			errorMsg = getString(getStringResId("go_account_register_password_null"));
		} else if (value.length() > 16) {
			passwordErrorIcon.setVisibility(View.VISIBLE);
			errorMsg = getString(getStringResId("go_account_register_password_lang_than_limit"));
		} else if (value.length() < 6) {
			passwordErrorIcon.setVisibility(View.VISIBLE);
			errorMsg = getString(getStringResId("go_account_register_password_less_than_six"));
		} else {
			passwordErrorIcon.setVisibility(View.GONE);
			passwordRightIcon.setVisibility(View.VISIBLE);
		}
		return errorMsg;
	}
	
	Runnable createDelayedRunnable(final int scrollY) {
		// The runnable keeps this activity and the target scroll offset.
		return new RegisterScrollRunnable(this, scrollY);
	}
	
	private void createTimerTask() {
		// An existing task is reused. stopTimer nulls it after cancelling, so a cancelled one is
		// not reused.
		if (timerTask == null) {
			timerTask = new RegisterFocusTask(this);
		}
	}
	
	final void startTimer() {
		timer = new Timer();
		createTimerTask();
		// Runs the task once, 250 ms from now, on the Timer's background thread. A TimerTask can
		// be scheduled only once, so calling startTimer again without stopTimer in between makes
		// schedule throw IllegalStateException.
		timer.schedule(timerTask, 250);
	}
	
	/**
	 * Cancels and clears both, so startTimer builds fresh ones, and removes the scroll runnable
	 * that the cancelled task would have removed.
	 */
	final void stopTimer() {
		handler.removeCallbacks(pendingRunnable);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	final void showError(TextView errorBox, String msg) {
		// A null box is ignored.
		if (errorBox != null) {
			errorBox.setVisibility(View.VISIBLE);
			errorBox.setText(msg);
		}
	}
	
	final void saveEmailHistory(String email) {
		// Created lazily. Duplicates are skipped, so each address appears once, in the order it
		// was first saved.
		if (emailHistory == null) {
			emailHistory = new ArrayList<String>();
		}
		if ((!emailHistory.contains(email))) {
			emailHistory.add(email);
		}
		
		JSONArray jsonArray = new JSONArray();
		// The full list is written each time and replaces the file's content.
		for (String str : (List<String>) emailHistory) {
			jsonArray.put(str);
		}
		
		try {
			// LoginActivity reads its account suggestions from this same file name, so the saved
			// emails become the login screen's history. A failed write is only logged.
			StorageUtil.writeFile(this, jsonArray.toString(), "ACCOUNT_GOACCOUNT_INPUT");
		} catch (FileIOError e) {
			e.printStackTrace();
		}
	}
}
