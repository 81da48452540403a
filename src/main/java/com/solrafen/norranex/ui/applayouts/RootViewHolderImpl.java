/*
 * Looks up the parts of an inflated screen layout (app bar, toolbar, content container and loader
 * views) once by id and caches them; getters expose the root, content and toolbar.
 */
package com.solrafen.norranex.ui.applayouts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.norranex.forms.R;

public class RootViewHolderImpl {

    private ViewGroup rootView;
    private ViewGroup content;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private View progressLayout;
    private TextView progressLabel;
    private ProgressBar progressBar;

    public RootViewHolderImpl(ViewGroup rootView) {
        this.rootView = rootView;
        // Each lookup searches rootView's subtree once; an id missing from the layout leaves its
        // field null, and the getters then return null.
        appBarLayout = rootView.findViewById(R.id.appbar);
        toolbar = rootView.findViewById(R.id.toolbar);
        content = rootView.findViewById(R.id.app_content);
        progressLayout = rootView.findViewById(R.id.loader);
        progressLabel = rootView.findViewById(R.id.loader_label);
        progressBar = rootView.findViewById(R.id.loader_progress_bar);
    }

    public ViewGroup getContentView() {
        return content;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
