/*
 * Backs a ListView of sort options. Each row has a checkbox that turns an option on and shows the
 * localized field name, plus a toggle for ascending or descending order. Edits in a row are
 * written straight into the SortOption objects of the list passed in, and onDrop reorders that
 * same list, so getSortOptionList returns the user's choices in their chosen order. Each row's
 * position is kept in its widgets' tags and read back inside the listeners.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.SortOption;
import com.solrafen.norranex.ui.FieldNameLocalizer;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.view.draganddrop.DropListener;
import com.solrafen.norranex.ui.view.draganddrop.RemoveListener;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;

import java.util.ArrayList;

import timber.log.Timber;

public class SortItemArrayAdapter extends ArrayAdapter implements RemoveListener, DropListener {

	private Context context = null;
  private AdvancedControl advancedControl = null;
	private Config config = null;
	private DataSource dataSource = null;
	
	/**
	 * The same list that was handed to ArrayAdapter, so reordering it here also changes what the
	 * adapter shows.
	 */
	private ArrayList sortOptionList = null;

	public SortItemArrayAdapter(Context context, DataSource dataSource, ArrayList values, AdvancedControl advancedControl) {
		super(context, R.layout.sort_item_layout, values);
		this.context = context;
		this.dataSource = dataSource;
    this.advancedControl = advancedControl;

		config = GlobalApplication.getInstance().getAppConfig();
		sortOptionList = values;		
	}

	public ArrayList getSortOptionList() {
		return sortOptionList;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not used. If any step throws, the
		// error is logged and null is returned.
		View rowView = null;

		try {
			final Typeface typeFace = StylingUtils.getAppTypeFace();
			
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.sort_item_layout, parent, false);
			
			final SortOption sortOption = (SortOption) sortOptionList.get(position);

			CheckBox fieldCB = rowView.findViewById(R.id.sort_item_field);
			fieldCB.setTypeface(typeFace);
			// The listeners read this tag back to find which SortOption to update.
			fieldCB.setTag(position);
			fieldCB.setText(FieldNameLocalizer.getLocalizedFieldName(dataSource.getFieldById(sortOption.getFieldId())));
			// Text size comes from the configured initial size, scaled by the NorranexContext
			// resources and applied in pixels.
			fieldCB.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((NorranexContext)context).getNorranexResources().getFontSize(config.getInitTextSize()));
			fieldCB.setTextColor(NorranexApplication.getAppTheme().getForegroundColor());
			fieldCB.setChecked(sortOption.isChecked());
			// Unchecked options are drawn dimmed; both widgets use the same alpha rule.
			fieldCB.setAlpha(fieldCB.isChecked() ? 1.0f : 0.27450982f);
			
			ToggleButton sortTypebtn = rowView.findViewById(R.id.sort_item_order); 
			sortTypebtn.setTypeface(typeFace);
			sortTypebtn.setTag(position);
			sortTypebtn.setTextOn(Utils.getLocalString("sortByAsc", "ASC"));
			sortTypebtn.setTextOff(Utils.getLocalString("sortByDesc", "DESC"));
			// Checked means ascending. Any sort type other than "ASC", "DESC" included, shows as
			// unchecked.
			sortTypebtn.setChecked(sortOption.getSortType().equals("ASC") ? true: false);
			sortTypebtn.setAlpha(!fieldCB.isChecked() ? 0.27450982f : 1.0f);

			// Listeners are attached only after the initial setChecked calls, so filling in the
			// row does not write back to the option.
			sortTypebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int position = Integer.parseInt(buttonView.getTag().toString());					
					// Picking an order also turns the field on. Because the checkbox listener is
					// attached by the time this runs, it marks the option checked and clears the
					// dimming.
					fieldCB.setChecked(true);
					((SortOption) sortOptionList.get(position)).setSortType(isChecked ? "ASC" : "DESC");
				}
			});
			
			fieldCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					int position = Integer.parseInt(buttonView.getTag().toString());
					((SortOption) sortOptionList.get(position)).setChecked(isChecked);					
					fieldCB.setAlpha(isChecked ? 1.0f : 0.27450982f);
					sortTypebtn.setAlpha(!isChecked ? 0.27450982f : 1.0f);
				}
			});
		} catch (Exception e) {
			Timber.e(e, "On SortItemArrayAdapter(GetView):");
		}

		return rowView;
	}

	@Override
	public void onDrop(int from, int to) {
		// The target index refers to the list after removal. Example: with [A, B, C], onDrop(0, 2)
		// removes A to give [B, C], then inserts at 2 to give [B, C, A].
		SortOption item = (SortOption) sortOptionList.get(from);

		sortOptionList.remove(from);
		sortOptionList.add(to, item);
	}

}
