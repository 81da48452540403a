/*
 * Common base for the app's content screens. onCreate inflates a shared shell with a toolbar and
 * content area and applies the action bar style and navigation. It then hands the intent and saved
 * state to the subclass's handleCreate. It also serves as a NorranexContext: font sizes and frames
 * are scaled through a NorranexResources built lazily from the app config's canvas settings. That
 * object is kept current across configuration changes.
 */
package com.solrafen.norranex.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.application.NorranexAppModule;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.CanvasSettings;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.NorranexResources;
import com.solrafen.norranex.ui.applayouts.RootViewHolderImpl;
import com.solrafen.norranex.utils.ActivityUtils.ActivityUtils;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public abstract class BaseActivity extends RxPermissionDispatcherActivity implements NorranexContext {

    /**
     * Set in onCreate only after the config check passes. The toolbar and content accessors below
     * depend on it.
     */
    private RootViewHolderImpl rootViewHolder;
    private NorranexResources norranexResources = null;

    public BaseActivity() {
    }

    /**
     * Must not be called before onCreate has built the holder, or when the config check ended
     * onCreate early.
     */
    protected final ViewGroup getContentContainer() {
        return rootViewHolder.getContentView();
    }

    @Override
    public float getFontSize(float fontSize) {
        return getNorranexResources().getFontSize(fontSize);
    }

    @Override
    public NorranexFrame getNorranexFrame(NorranexFrame norranexFrame) {
        return getNorranexResources().getNorranexFrame(norranexFrame);
    }

    @Override
    public NorranexResources getNorranexResources() {
        // Built on first use. When no app config is loaded, it gets null canvas settings together
        // with the platform resources.
        if (norranexResources == null) {
            Config appConfig = GlobalApplication.getInstance().getAppConfig();
            CanvasSettings canvasSettings = appConfig != null ? appConfig.getCanvasSettings() : null;
            norranexResources = new NorranexResources(canvasSettings, super.getResources());
        }
        return norranexResources;
    }

    /**
     * Handles intent and saved state.
     *
     * @param savedInstanceState the state to use to restore activity from.
     */
    public abstract void handleCreate(Intent intent, Bundle savedInstanceState);

    protected final Toolbar getToolbar() {
        return rootViewHolder.getToolbar();
    }

    /**
     * With attachToRoot set to true, the inflated layout is added to the content container, and
     * inflate returns that container rather than the new child view.
     */
    protected final View inflateContent(@LayoutRes int layoutResId) {
        return getLayoutInflater().inflate(layoutResId, getContentContainer(), true);
    }

    @Override
    public boolean isOrientationChanged() {
        return getNorranexResources().isOrientationChanged();
    }

    /**
     * Executed when navigation Back button is pressed on Toolbar
     */
    protected void onBack() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only an existing instance is updated. A later first call to getNorranexResources builds
        // one from the current resources.
        if (norranexResources != null) {
            DisplayMetrics displayMetrics = super.getResources().getDisplayMetrics();
            norranexResources.updateConfiguration(newConfig, displayMetrics);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_layout);

        // When the config check returns true, onCreate stops here. No toolbar is set up,
        // rootViewHolder stays null and handleCreate is never called.
        if (ActivityUtils.checkConfigAndGoodbye(this)) {
            return;
        }

        ViewGroup mainLayout = findViewById(R.id.main_content);
        rootViewHolder = new RootViewHolderImpl(mainLayout);
        setSupportActionBar(rootViewHolder.getToolbar());
        NorranexAppModule appModule = NorranexApplication.getInstance().getAppModule();

        // With no app module, the toolbar is still the action bar, but no style or navigation is
        // applied.
        if (appModule != null) {
            appModule.getActionBarPresenter().applyStyle(this, appModule.getConfig().getAppTheme());
            appModule.getActionBarPresenter().applyNavigation(this, true);
        }

        // Called last, so subclasses can already use getToolbar, getContentContainer and
        // inflateContent.
        handleCreate(getIntent(), savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
