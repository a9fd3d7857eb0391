/*
 * Supplies the view-recycling skeleton for record adapters. getView reuses the supplied view when
 * there is one, otherwise calls newView, then binds the view through bindView with the context
 * saved at construction.
 */
package com.evrotia.go.backup.pro.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrotia.go.backup.pro.data.BackupItem;

import java.util.List;

public abstract class RecordAdapterBase extends BaseAdapter {

	private Context context;

	public RecordAdapterBase(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("invalid argument");
		}

		this.context = context;
	}

	public abstract BackupItem getRecord(int idx);

	public abstract boolean addRecords(List records);

	/**
	 * The default returns null and bindView does nothing, so subclasses must override both for
	 * rows to appear.
	 */
	protected View newView(Context context, int idx, ViewGroup parent) {
		return null;
	}

	protected void bindView(View view, Context context, int idx) {
	}

	@Override
	public View getView(int idx, View reusable, ViewGroup parent) {
		View view = reusable;

		if (view == null) {
			view = newView(context, idx, parent);
		}

		bindView(view, context, idx);
		return view;
	}

	public abstract void clear();
}
