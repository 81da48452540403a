package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrafen.norranex.network.transferobjects.CommunityQuestion;

import java.util.List;

/**
 * The questions of a community, page by page: each with its author and date.
 */
public class QuestionArrayAdapter extends ArrayAdapter<CommunityQuestion> {

    public QuestionArrayAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
    }

    /**
     * Replaces the questions shown.
     */
    public void setQuestions(List<CommunityQuestion> questions) {
        clear();
        addAll(questions);
    }

    /**
     * Appends a page of questions.
     */
    public void addQuestions(List<CommunityQuestion> questions) {
        addAll(questions);
    }

    /**
     * "name, date", or whichever of the two there is.
     */
    static String byLine(String name, String date) {
        if (name == null || name.isEmpty()) {
            return date == null ? "" : date;
        }
        return date == null || date.isEmpty() ? name : name + ", " + date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        CommunityQuestion item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getText());
        ((TextView) view.findViewById(android.R.id.text2)).setText(byLine(item.getUser() == null ? null : item.getUser().getName(), item.getDate()));
        return view;
    }
}
