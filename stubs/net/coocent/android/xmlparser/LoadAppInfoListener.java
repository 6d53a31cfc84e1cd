// Stand-in for the maker's promotion SDK: told when the promoted apps are loaded, which the
// stand-in never does.
package net.coocent.android.xmlparser;

import java.util.ArrayList;

public interface LoadAppInfoListener {
	void onAppInfoLoaded(ArrayList<GiftEntity> result);
}
