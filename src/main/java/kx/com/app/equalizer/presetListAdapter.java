/*
 * ArrayAdapter inflates reverb_item and writes the item's toString into preset_name. getView then
 * replaces that text with the preset's name. The cast needs the row's root view to be that
 * TextView.
 */
package kx.com.app.equalizer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import music.volume.equalizer.R;

/** The rows of the preset popup: one name each. */
public class presetListAdapter extends ArrayAdapter<PresetEqualizer> {
	public presetListAdapter(Context context, List<PresetEqualizer> presets) {
		super(context, R.layout.reverb_item, R.id.preset_name, presets);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name = (TextView) super.getView(position, convertView, parent);
		name.setText(getItem(position).getName());
		return name;
	}
}
