/*
 * Container that shows its form value as pages in a ViewPager, with a subclass building both the
 * pager and its ColoredFormPageAdapter. init creates the pager and a new SViewFactory, and each
 * setValue rebuilds and attaches the adapter through bindContent. The adapter supplies the visible
 * children and controls, and its page-created callback feeds the base class's onPageCreated. Saved
 * state holds only the current page position, and onDestroyView tells attached children first,
 * then detaches adapter and pager.
 */
package com.solrafen.norranex.ui.view.form;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.common.collect.Iterables;
import com.solrafen.norranex.config.controls.ContainerControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.ui.adapters.BaseFormPageAdapter;
import com.solrafen.norranex.ui.view.MultiTab.ColoredFormPageAdapter;
import com.solrafen.norranex.ui.view.SButtonListener;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMultipageContainerView extends AbstractContainerView
        implements BaseFormPageAdapter.Listener, ViewPager.OnPageChangeListener {

    private ColoredFormPageAdapter pagerAdapter;

    private ViewPager viewPager;
    /**
     * Built in init from the context and the shared requestor, and passed to createPageAdapter in
     * place of the factory given to init.
     */
    private SViewFactory sViewFactory;

    public AbstractMultipageContainerView(Context context) {
        super(context);
    }

    /**
     * Builds a new adapter on every call; init must have run, since the pager is created there.
     */
    @Override
    public void bindContent(@NonNull SFormValue value) {
        pagerAdapter = createPageAdapter(sViewFactory, value);
        getViewPager().setAdapter(pagerAdapter);
    }

    public abstract ColoredFormPageAdapter createPageAdapter(SViewFactory sViewFactory, SFormValue value);

    protected abstract ViewPager createViewPager();

    /**
     * Changes the enabled flag of the values, not of any view, for each control on the page,
     * looking values up in the parent of the current form value; returns early when the value or
     * its parent is missing and skips controls without a value.
     */
    public void enableValueOnPage(NorranexPage page, boolean isEnabled) {
        SValue value = getValue();
        if (value == null) {
            return;
        }
        SFormValue parentValue = value.getParentValue();
        if (parentValue == null) {
            return;
        }
        final List<Control> controls = page.getControls();

        for (Control control : controls) {
            SValue valueByControlId = parentValue.getValueByControlId(control.getControlId());
            if (valueByControlId != null) {
                valueByControlId.setEnabled(isEnabled);
            }
        }
    }

    /**
     * Includes controls of every page the adapter knows, whether or not that page has been built;
     * requires bindContent to have run.
     */
    @Override
    List<Control> getAllVisibleControls() {
        List<Control> allPagesControls = new ArrayList<>();
        List<NorranexPage> pages = pagerAdapter.getAllPage();
        for (NorranexPage page : pages) {
            List<Control> pageControls = page.getControls();
            allPagesControls.addAll(pageControls);
        }
        return allPagesControls;
    }

    public ColoredFormPageAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Records only the pager's current position.
     */
    @Override
    @Nullable
    public Serializable getState() {
        final MultipageContainerState multipageContainerState = new MultipageContainerState();
        multipageContainerState.currentPagePosition = getViewPager().getCurrentItem();
        return multipageContainerState;
    }

    public ViewPager getViewPager() {
        return this.viewPager;
    }

    /**
     * Returns the first attached child whose id equals controlId, or null.
     */
    @Override
    @Nullable
    SView getVisibleViewById(final String controlId) {
        List<SView> views = getVisibleViews();
        if (views.isEmpty()) {
            return null;
        }
        return Iterables.tryFind(views, input -> {
            return controlId.equals(input.getControlId());
        }).orNull();
    }

    /**
     * Visible here means attached to the adapter, so children on pages the adapter has not
     * attached are absent.
     */
    @Override
    List<SView> getVisibleViews() {
        return pagerAdapter.getAttachedViews();
    }

    /**
     * The pager is created after the base init, so createViewPager can already read the control
     * and scale.
     */
    @Override
    public void init(ContainerControl control, double scale, SViewFactory viewFactory) {
        super.init(control, scale, viewFactory);
        NewNorranexRequestor newNorranexRequestor = NewNorranexRequestor.getSharedInstance();
        this.sViewFactory = new SViewFactory(getContext(), newNorranexRequestor);

        this.viewPager = createViewPager();
    }

    /**
     * Ignores null and state objects of any other type.
     */
    @Override
    public void loadState(@Nullable Serializable value) {
        if (value instanceof MultipageContainerState) {
            getViewPager().setCurrentItem(((MultipageContainerState) value).currentPagePosition);
        }
    }

    /**
     * Children are notified while the adapter still exists; afterwards the adapter's listener and
     * form value are cleared and both fields become null, so a second call does nothing.
     */
    @Override
    public void onDestroyView() {
        if (pagerAdapter != null) {
            List<SView> views = pagerAdapter.getAttachedViews();
            for (SView view : views) {
                if (view instanceof ViewLifecycleListener) {
                    ((ViewLifecycleListener) view).onDestroyView();
                }
            }
        }

        if (pagerAdapter != null) {
            pagerAdapter.setListener(null);
            pagerAdapter.setFormValue(null);
            pagerAdapter = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
    }

    /**
     * Passes the views attached to the adapter at this moment and the views on the created page to
     * the base onPageCreated.
     */
    @Override
    public void onPageCreated(BaseFormPageAdapter adapter, int position, FormLayout pageView) {
        List<SView> viewsBeforeCreation = adapter.getAttachedViews();
        List<SView> viewsForPage = adapter.getViewsOnPage(position);
        onPageCreated(viewsBeforeCreation, viewsForPage);
    }

    /**
     * No extra work at page creation start or on pager scrolling and selection.
     */
    @Override
    public void onPageCreationStarted(BaseFormPageAdapter adapter, int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void setSButtonClickListener(SButtonListener sButtonClickListener) {
        super.setSButtonClickListener(sButtonClickListener);
    }

    /**
     * getState writes the position and loadState moves the pager to it.
     */
    public static class MultipageContainerState extends ContainerState {

        private static final long serialVersionUID = 3532804091116788077L;

        int currentPagePosition;
    }

}
