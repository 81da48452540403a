/*
 * Lists favourite Business entries, each row showing the name and either the first address or the
 * URL, with text colours and alternating row backgrounds taken from the app theme. In deleting
 * mode every row shows a remove icon. Tapping the icon removes that business from the backing list
 * and rewrites the "favorites" preferences as a "bizcount" entry plus one "biz" + index JSON
 * string per remaining business. setDeletingMode only sets the flag; rows pick up the change the
 * next time they are drawn.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Address;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.preferences.PreferenceManager;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.List;

public class FavoritesArrayAdapter extends ArrayAdapter {

	private final Context context;
	/**
	 * The same list handed to the superclass, so removing from it changes what the adapter shows.
	 */
	private final List values;
	private boolean deletingMode = false;
	private Config config;
	
	public FavoritesArrayAdapter(Context context, List values) {
		super(context, R.layout.favorites_row_layout,values);
		this.context = context;
		this.values = values;
		config = GlobalApplication.getInstance().getAppConfig();
		
	}

	/**
	 * Held as the row's tag, so a recycled row reuses its views; text colours are applied only
	 * when the row is first inflated.
	 */
	static class ViewHolder {
		TextView txtTitle;
		TextView txtAddress;
		ImageView imgRemove;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AppTheme theme = NorranexApplication.getAppTheme();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.favorites_row_layout,parent, false);
			holder = new ViewHolder();
			holder.txtTitle = convertView.findViewById(R.id.favorites_item_title);
			holder.txtTitle.setTextColor(theme.getListHeaderColor());
			holder.txtAddress = convertView.findViewById(R.id.favorites_item_address);
			holder.txtAddress.setTextColor(theme.getListTextColor());
			holder.imgRemove = convertView.findViewById(R.id.img_remove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Even positions use the list background and odd positions the alternate one, so rows 0
		// and 2 match while row 1 differs.
		if(position % 2 == 0){
			ViewUtils.setBackgroundDrawable(convertView, new ColorDrawable(theme.getListBackgroundColor()));
		}else{
			ViewUtils.setBackgroundDrawable(convertView, new ColorDrawable(theme.getListAltBackgroundColor()));
		}
			
			
		Business item = (Business) values.get(position);
		holder.txtTitle.setText(item.getName());
		// The first address is shown through its toString; a business without addresses shows its
		// URL instead.
		if (item.getAddresses().size() > 0) {
			Address address = (Address) item.getAddresses().get(0);
			holder.txtAddress.setText(address.toString());
		} else {
			holder.txtAddress.setText(item.getUrl());
		}

        // The position is stored on the icon because a recycled row's listener must read the row's
        // current position, which onClick parses back from the tag's string form.
        holder.imgRemove.setTag(position);
        if(deletingMode){
        	holder.imgRemove.setVisibility(View.VISIBLE);
        }else{
        	holder.imgRemove.setVisibility(View.GONE);
		}
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int p = Integer.parseInt(view.getTag().toString());;
				// Every old key "biz0" to "biz(n-1)" is removed before the list shrinks, so no
				// stale last key is left behind. With three favourites, removing index 1 clears
				// biz0, biz1 and biz2, then writes bizcount 2, biz0 and biz1. An editor applies
				// its removals before its puts, so rewriting the same keys in one edit works.
				SharedPreferences preferences = PreferenceManager.getSharedPreferences("favorites");
			    SharedPreferences.Editor editor = preferences.edit();
				// clean storage
			    for(int i=0; i< values.size(); i++){
			    	editor.remove("biz"+i);
			    }
			     values.remove(p);
				 editor.putInt("bizcount", values.size());
				 for(int i=0; i< values.size(); i++){
				    editor.putString("biz"+i, ((Business)values.get(i)).getJson());
				 }
				 // apply writes the preferences asynchronously; notifyDataSetChanged redraws the
				 // shortened list at once.
				 editor.apply();
				 notifyDataSetChanged();
			}
		});

		return convertView;
	}



	public boolean isDeletingMode() {
		return deletingMode;
	}



	/**
	 * Visible rows keep their icon state until the caller triggers a redraw, for example with
	 * notifyDataSetChanged.
	 */
	public void setDeletingMode(boolean deletingMode) {
		this.deletingMode = deletingMode;
	}
	
	

}
