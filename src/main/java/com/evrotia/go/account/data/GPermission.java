/*
 * A plain holder with public fields and no methods. Being Serializable lets it travel through Java
 * serialization, such as Intent extras.
 */
package com.evrotia.go.account.data;

import java.io.Serializable;

/**
 * A permission the server asks the user to grant: its id and its display name.
 */
public class GPermission implements Serializable {
	public int authId;

	public String authname;
}
