/*
 * Carries one version's code, name, download address, description and force flag, built from the
 * server's JSON by parse and passed between components as a Parcelable.
 */
package com.evrotia.go.backup.pro.net.version;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One version as the update server describes it. It travels in the update broadcasts as the
 * "extra_version_info" extra.
 */
public class VersionInfo implements Parcelable {
	public int versionCode;
	public String versionName;
	public String url;
	public String description;
	public boolean force;

	public VersionInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other mixes up the values.
	 */
	VersionInfo(Parcel source) {
		versionCode = source.readInt();
		versionName = source.readString();
		url = source.readString();
		description = source.readString();
		force = source.readInt() == 1;
	}

	/**
	 * Reads the server's version file, a JSON object such as
	 * {"versionCode":20,"versionName":"2.0","url":"http://...","description":"...","force":false}.
	 */
	public static VersionInfo parse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		VersionInfo info = new VersionInfo();
		// versionCode is required: getInt throws JSONException when it is missing or not a number,
		// and the check fails; the other keys fall back to null or false.
		info.versionCode = json.getInt("versionCode");
		info.versionName = json.optString("versionName", null);
		info.url = json.optString("url", null);
		info.description = json.optString("description", null);
		info.force = json.optBoolean("force", false);
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(versionCode);
		dest.writeString(versionName);
		dest.writeString(url);
		dest.writeString(description);
		// The boolean goes through the parcel as 1 or 0.
		dest.writeInt(force ? 1 : 0);
	}

	public static final Parcelable.Creator<VersionInfo> CREATOR = new VersionInfoCreator();
}
