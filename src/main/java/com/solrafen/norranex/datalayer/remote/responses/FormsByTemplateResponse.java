/*
 * Gathers forms across pages: Gson fills "submits" into the list and "total" by field name, and
 * add appends another page while keeping the largest total.
 */
package com.solrafen.norranex.datalayer.remote.responses;

import com.google.gson.annotations.SerializedName;
import com.solrafen.norranex.datalayer.local.entities.Form;

import java.util.ArrayList;
import java.util.List;

public class FormsByTemplateResponse {

    private int total = 0;
    @SerializedName("submits")
    private List<Form> formList = new ArrayList<>();

    public FormsByTemplateResponse() {
    }

    public FormsByTemplateResponse(FormsByTemplateResponse formsResponse) {
        total = formsResponse.getTotal();
        formList = new ArrayList<>(formsResponse.getForms());
    }

    public void add(FormsByTemplateResponse formsResponse) {
        formList.addAll(formsResponse.getForms());
        // Total only grows: with total 50, a page that reports 45 keeps 50, and one that reports
        // 60 sets 60.
        if (formsResponse.getTotal() > getTotal()) {
            total = formsResponse.getTotal();
        }
    }

    /**
     * Only the list is emptied; total keeps its last value until setTotal or add changes it.
     */
    public void clear() {
        formList.clear();
    }

    public Form get(int position) {
        return formList.get(position);
    }

    public int getCount() {
        return formList.size();
    }

    public List<Form> getForms() {
        return formList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
