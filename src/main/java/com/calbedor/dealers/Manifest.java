/*
 * Holds one permission name string as a compile-time constant nested under Manifest.permission.
 */
package com.calbedor.dealers;

public final class Manifest {
	public static final class permission {
		public static final String dealers=
			"getui.permission.GetuiService.com.autohome.dealers";
	}
}
