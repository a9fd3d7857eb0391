/*
 * Turns typed text into full email suggestions built from EmailDomains.domains in
 * performFiltering, then swaps them into the owning adapter in publishResults. The last trimmed
 * text is kept in the activity's lastFilteredEmail, shared between filter runs, so that repeated
 * text is not expanded again.
 */
package com.evrotia.go.account.activitys;

import android.widget.Filter;

import com.evrotia.go.account.net.EmailDomains;

import java.util.ArrayList;

class EmailSuggestFilter extends Filter {
	final EmailSuggestAdapter adapter;

	EmailSuggestFilter(EmailSuggestAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {

		FilterResults filterResults = new FilterResults();
		if ((constraint != null) && (constraint.length() != 0)) {
			ArrayList<String> filterList = new ArrayList<String>();
			String str = constraint.toString();
			// Text equal to the last filtered value produces an empty list, which publishResults
			// treats as no match and clears the adapter.
			if (!str.equals(adapter.activity.lastFilteredEmail)) {
				String trimStr = str.trim();
				// append each known domain, or only those matching the typed part after "@"
				for (int i = 0; i < EmailDomains.domains.length; i++) {
					if (trimStr.indexOf("@") == -1) {
						filterList.add(trimStr + EmailDomains.domains[i]);
					}
					else {
						// For "ab@g" the suffix is "g", so only domains starting with "@g" are
						// kept, each joined to "ab".
						String suffixStr = trimStr.substring(
								trimStr.indexOf("@") + 1, trimStr.length());
						if (EmailDomains.domains[i].startsWith("@" + suffixStr)) {
							filterList
									.add(trimStr.substring(0,
											trimStr.indexOf("@"))
											+ EmailDomains.domains[i]);
						}
					}
				}
				adapter.activity.lastFilteredEmail = trimStr;
			}

			filterResults.values = filterList;
			filterResults.count = filterList.size();
		}
		return filterResults;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint,
			FilterResults results) {
		adapter.clear();
		if (results.count > 0) {
			ArrayList<String> filterList = (ArrayList<String>) results.values;
			for (String filterStr : filterList) {
				adapter.add(filterStr);
			}
			adapter.notifyDataSetChanged();
		}
		else {
			adapter.notifyDataSetInvalidated();
		}
	}

}
