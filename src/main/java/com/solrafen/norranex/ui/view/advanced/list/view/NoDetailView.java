/*
 * Detail view used when selecting an item should open nothing. Every DetailView method is empty,
 * and getState returns null, so there is no state to save or restore.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.view.ViewGroup;

import com.solrafen.norranex.config.database.DatasourceItem;

import java.io.Serializable;
import java.util.Collection;

public class NoDetailView implements DetailView {


    @Override
    public void attach(ViewGroup viewGroup) {

    }

    @Override
    public void show(DatasourceItem item, DatasourceItem parentItem) {

    }

    @Override
    public void showView() {

    }

    @Override
    public void hideView() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setActivityResults(Collection activityResults) {

    }

    @Override
    public void show(DatasourceItem item, String controlId) {

    }

    @Override
    public Serializable getState() {
        // Null means there is no state; loadState ignores whatever it is given.
        return null;
    }

    @Override
    public void loadState(Serializable state) {

    }

}
