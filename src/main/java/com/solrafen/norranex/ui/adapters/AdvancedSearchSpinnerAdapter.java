/*
 * Shows AdvancedSearchCondition items in a spinner, labelling each row with a readable form of the
 * condition's operator instead of its raw string. getView and getDropDownView both go through
 * createViewFromResource, which inflates or reuses a row, sets the label and black text, and then
 * applyStyle sets the app typeface. The closed spinner uses the layout given to the constructor.
 * The drop-down uses that same layout until setDropDownViewResource replaces it, and its rows also
 * get a white background.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.Utils;

import timber.log.Timber;

public class AdvancedSearchSpinnerAdapter extends ArrayAdapter {

    private LayoutInflater mInflater;
    /**
     * Both start as the constructor's layout in init; only setDropDownViewResource changes
     * mDropDownResource afterwards.
     */
    private int mDropDownResource,mResource;

    public AdvancedSearchSpinnerAdapter(Context context, int textViewResourceId, AdvancedSearchCondition[] conditions) {
        super(context, textViewResourceId, conditions);
        // init must run here, because createViewFromResource inflates through mInflater and reads
        // the resource fields.
        init(context, textViewResourceId);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return applyStyle(createViewFromResource(position, convertView, parent, mResource));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View dropDownView = applyStyle(createViewFromResource(position, convertView, parent, mDropDownResource));
        // The white background is set on every call, so recycled drop-down rows get it too.
        dropDownView.setBackgroundColor(Color.WHITE);
        return dropDownView;
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                        int resource) {
        View view;
        TextView text;
        if (convertView == null) {
            // attachToRoot is false, so the parent supplies layout params but the spinner itself
            // attaches the row.
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }
        try {
            // The inflated root itself must be the TextView; any other root type turns the
            // ClassCastException into an IllegalStateException.
            text = (TextView) view;
        }
        catch (ClassCastException e) {
            Timber.e("You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }
        // The adapter is raw, so getItem returns Object; the items here are the
        // AdvancedSearchCondition array passed to the constructor.
        AdvancedSearchCondition item = (AdvancedSearchCondition) getItem(position);
        text.setText(getOperatorUI(item));
        text.setTextColor(Color.BLACK);
        return view;
    }

    /**
     * Tests the operator against each known string in turn; they are distinct, so at most one
     * branch sets operatorUI, and an empty or unknown operator yields "". Symbol operators are
     * shown as they are, while word operators such as "LIKE" take text from Utils.getLocalString
     * by key with an English phrase passed alongside.
     */
    private String getOperatorUI(AdvancedSearchCondition item) {
        String operatorUI = "";
        String operator = item.getOperator();
        if(operator.equals("")){
            
        }
        if(operator.equals("=")){
            operatorUI = "=";
        }
        if(operator.equals("!=")){
            operatorUI = Utils.getLocalString("notEqualSearchOperator","NOT =");
        }
        if(operator.equals("LIKE")){
            operatorUI = Utils.getLocalString("containsSearchOperator","contains");
        }
        if(operator.equals("NOT LIKE")){
            operatorUI = Utils.getLocalString("notContainSearchOperator","does not contain");
        }
        if(operator.equals("<")){
            operatorUI = "<";
        }
        if(operator.equals(">")){
            operatorUI = ">";
        }
        if(operator.equals("<=")){
            operatorUI = "<=";
        }
        if(operator.equals(">=")){
            operatorUI = ">=";
        }
        if(operator.equals("<->")){
            operatorUI = Utils.getLocalString("rangeSearchOperator","range");
        }
        if(operator.equals("<-")){
            // Miles wording is used only when getDistanceUnits equals "Miles" exactly; any other
            // value, null included, gives the kilometre text.
            if("Miles".equals(NorranexApplication.getInstance().getDistanceUnits())) {
                operatorUI = Utils.getLocalString("withinXMilesSearchOperator","within X miles");
            }else {
                operatorUI = Utils.getLocalString("withinXKilometersSearchOperator","within X kilometers");
            }
        }                
        if(operator.equals("->")){
            if("Miles".equals(NorranexApplication.getInstance().getDistanceUnits())) {
                operatorUI = Utils.getLocalString("beyondXMilesSearchOperator","beyond X miles");
            }else {
                operatorUI = Utils.getLocalString("beyondXKilometersSearchOperator","beyond X Kilometers");
            }
        }                        
        return operatorUI;
    }


    private View applyStyle(View view) {
        // The layout must contain a TextView with id android.R.id.text1; findViewById also matches
        // the root view when the root carries that id.
        TextView text = view.findViewById(android.R.id.text1);
        text.setTypeface(StylingUtils.getAppTypeFace());
        return view;
    }

    private void init(Context context, int resource) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = mDropDownResource = resource;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        // A separate copy is kept because createViewFromResource reads mDropDownResource, not the
        // superclass field.
        mDropDownResource = resource;
    }
}
