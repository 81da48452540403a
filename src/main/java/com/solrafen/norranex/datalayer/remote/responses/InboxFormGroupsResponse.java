/*
 * Gathers inbox group statistics across pages: Gson fills "groups" into the list and "total" by
 * field name, and add appends another reply's groups while keeping the larger total; clear empties
 * only the list.
 */
package com.solrafen.norranex.datalayer.remote.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InboxFormGroupsResponse {

    private int total = 0;
    @SerializedName("groups")
    private List<InboxFormGroupStatistic> formGroupsStatistic = new ArrayList<>();

    public InboxFormGroupsResponse() {
    }

    public InboxFormGroupsResponse(InboxFormGroupsResponse formsStatisticResponse) {
        total = formsStatisticResponse.getTotal();
        // A new list holding the same group objects, so later add or clear calls leave the
        // source's list unchanged.
        formGroupsStatistic = new ArrayList<>(formsStatisticResponse.getFormGroupsStatistic());
    }

    public void add(InboxFormGroupsResponse formsStatisticResponse) {
        formGroupsStatistic.addAll(formsStatisticResponse.getFormGroupsStatistic());
        // With total 12 and an incoming total of 10, total stays 12; an incoming 15 raises it to
        // 15.
        if (formsStatisticResponse.getTotal() > getTotal()) {
            total = formsStatisticResponse.getTotal();
        }
    }

    public void clear() {
        formGroupsStatistic.clear();
    }

    public InboxFormGroupStatistic get(int position) {
        return formGroupsStatistic.get(position);
    }

    public int getCount() {
        return formGroupsStatistic.size();
    }

    public List<InboxFormGroupStatistic> getFormGroupsStatistic() {
        return formGroupsStatistic;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
