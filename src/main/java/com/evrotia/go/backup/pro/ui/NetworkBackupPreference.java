/*
 * Renders the Dropbox account row in settings. Each bind reads the stored account preferences and
 * shows one of two states: the account name with a visible logout button, or a not-logged-in
 * summary with the button hidden. A click on the logout button goes to a LogoutClickListener that
 * holds this preference.
 */
package com.evrotia.go.backup.pro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrotia.go.backup.pro.R;

import java.util.Map;
import java.util.Set;

public class NetworkBackupPreference extends Preference {

	Button logoutButton = null;
	TextView dropboxSummary = null;

	public NetworkBackupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.layout_network_backup_preference);
	}

	public NetworkBackupPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.layout_network_backup_preference);
	}

	@Override
	protected void onBindView(View view) {
		logoutButton = (Button) view.findViewById(R.id.LogoutBtn);
		dropboxSummary = (TextView) view.findViewById(R.id.DropboxSummary);
		// Code 1 is the only value loadAccountPrefs answers to, and an empty map means no account
		// is stored.
		Map<?, ?> dropbox = loadAccountPrefs(getContext(), 1);
		if (dropbox != null && !dropbox.isEmpty()) {
			Set<?> keys = dropbox.keySet();
			String name = null;
			// When several keys start with pref_account_name, the last one the loop reaches wins,
			// and the map's iteration order decides which one that is.
			for (Object k : keys) {
				String key = (String) k;
				name = key.startsWith("pref_account_name")
						? dropbox.get(k).toString()
						: name;
			}
			dropboxSummary.setText(getContext().getString(
					R.string.entry_summary_currentAccount_dropbox)
					+ name);
			logoutButton.setVisibility(View.VISIBLE);
			logoutButton.setOnClickListener(new LogoutClickListener(this));
		} else {
			String summary = getContext().getString(
					R.string.entry_summary_unlogin_dropbox);
			dropboxSummary.setText(summary);
			// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
			// shift between the two states.
			logoutButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.layout_network_backup_preference, parent, false);
	}

	/**
	 * Returns the whole preference file for code 1 with a non-null context, and null for anything
	 * else.
	 */
	@SuppressWarnings({ "unchecked", "null" })
	private Map loadAccountPrefs(Context context, int pref) {
		if (context != null && pref == 1) {
			SharedPreferences prefs = context.getSharedPreferences(
					"dropbox_account_prefs", Context.MODE_PRIVATE);
			return prefs.getAll();
		}
		return null;
	}
}
