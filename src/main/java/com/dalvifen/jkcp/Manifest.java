/*
 * Declares one permission name string as a constant, nested under a permission class.
 */
package com.dalvifen.jkcp;

public final class Manifest {
	public static final class permission {
		public static final String GetuiService = "getui.permission.GetuiService";
	}
}
