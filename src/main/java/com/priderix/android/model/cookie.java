/*
 * A single key/value pair; LoginResult holds a list of these.
 */
package com.priderix.android.model;

import java.io.Serializable;

public class cookie implements Serializable {
	public String key;
	public String value;
}
