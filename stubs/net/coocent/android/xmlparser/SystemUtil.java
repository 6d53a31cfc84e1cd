// Stand-in for the maker's promotion SDK: the system bar is left as the theme draws it.
package net.coocent.android.xmlparser;

import android.app.Activity;

public class SystemUtil {
	public static void initSystemBar(Activity activity) {
	}
}
