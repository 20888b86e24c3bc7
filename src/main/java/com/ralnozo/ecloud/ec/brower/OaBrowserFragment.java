/*
 * A fragment whose only member is a static helper returning the path of the app-private directory
 * named cache, the same directory that Mwebview uses.
 */
package com.ralnozo.ecloud.ec.brower;

import android.content.Context;
import android.support.v4.app.Fragment;

public class OaBrowserFragment extends Fragment{
	public static String getAppCachePath(Context context) {
		return context.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
	}
}
