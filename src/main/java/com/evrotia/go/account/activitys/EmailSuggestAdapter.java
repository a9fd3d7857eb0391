/*
 * Supplies email address suggestions to a RegisterActivity drop-down, handing out one lazily built
 * EmailSuggestFilter whose results refill this adapter's items.
 */
package com.evrotia.go.account.activitys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

class EmailSuggestAdapter extends ArrayAdapter implements Filterable {
	private EmailSuggestFilter filter;
	final RegisterActivity activity;

	public EmailSuggestAdapter(RegisterActivity activity, Context context,
			int textViewResId) {
		super(context, textViewResId);
		this.activity = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public Filter getFilter() {
		// The same filter instance is returned on every later call, so all filtering results land
		// in this one adapter.
		if (this.filter == null) {
			this.filter = new EmailSuggestFilter(this);
		}
		return this.filter;
	}

}
