package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrafen.norranex.config.controls.Address;
import com.solrafen.norranex.config.controls.Business;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the nearby/search results: the business name, and below it the first address with the
 * distance the server gave for it.
 */
public class NearbyListArrayAdapter extends ArrayAdapter<Business> {

    public NearbyListArrayAdapter(Context context, List businesses) {
        super(context, 0, businesses == null ? new ArrayList<Business>() : (List<Business>) businesses);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Business business = getItem(position);
        TextView name = view.findViewById(android.R.id.text1);
        TextView details = view.findViewById(android.R.id.text2);
        name.setText(business.getName());
        details.setText(describeAddress(business));
        return view;
    }

    /**
     * "street, city, region" of the first address, then its distance in brackets when known.
     */
    static String describeAddress(Business business) {
        List<Address> addresses = business.getAddresses();
        if (addresses == null || addresses.isEmpty()) {
            return "";
        }
        Address address = addresses.get(0);
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{address.getStreet(), address.getCity(), address.getRegion()}) {
            if (StringUtils.isNotBlank(part)) {
                parts.add(part.trim());
            }
        }
        String text = StringUtils.join(parts, ", ");
        if (StringUtils.isNotBlank(address.getDistance())) {
            text = text.isEmpty() ? address.getDistance() : text + " (" + address.getDistance() + ")";
        }
        return text;
    }
}
