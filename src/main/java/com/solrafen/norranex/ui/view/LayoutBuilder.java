/*
 * Declares how a layout is built from a model list, a context, a datasource item, a start flag and
 * an SViewFactory, with each created SView reported through ViewCreatedListener.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.ViewGroup;

import com.solrafen.norranex.config.database.DatasourceItem;

import java.util.List;

public interface LayoutBuilder {
    interface ViewCreatedListener {
        void onViewCreated(SView view);
    }
    ViewGroup buildLayout(List model, Context context,
                          DatasourceItem datasourceItem,
                          boolean isStartImmediately,
                          SViewFactory viewFactory, ViewCreatedListener viewCreatedListener);
}
