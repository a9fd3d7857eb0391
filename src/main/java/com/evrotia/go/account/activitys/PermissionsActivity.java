package com.evrotia.go.account.activitys;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrotia.go.account.data.GPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the requested permissions by name and wires the submit and cancel buttons.
 */
public class PermissionsActivity extends GAccountPermissionsBaseActivity {
	List		permissions	= new ArrayList();
	private ListView		listView		= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId("go_account_auth_view"));
		
		// permissions must be set before getPermissionNames builds the list for the adapter.
		this.permissions = getPermissions();
		this.listView = (ListView) findViewById(getIdResId("go_account_authority_listview"));
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1,
				getPermissionNames());
		this.listView.setAdapter(arrayAdapter);
		findViewById(getIdResId("go_account_submit")).setOnClickListener(new PermissionsRequestListener(this));
		findViewById(getIdResId("go_account_permission_cancel")).setOnClickListener(new PermissionsCancelListener(this));
	}

	/**
	 * Cancel ends the flow: the screen closes without granting.
	 */
	@Override
	protected void onRegisterFinished() {
		finish();
	}

	/**
	 * Names keep the order of permissions, so list positions match permission indexes.
	 */
	private List getPermissionNames() {
		List names = new ArrayList();
		for(int i = 0 ; i < permissions.size();i++){
			GPermission permission = (GPermission)permissions.get(i);
			names.add(permission.authname);
			
		}
		return names;
	}
}
