/*
 * Supplies ViewPager pages, each a FormLayout built for a NorranexPage, from two parallel lists:
 * pages holds PageInfo wrappers, and attachedViews holds the SView children recorded for each
 * page. The add and remove methods change both lists at the same index so that the entries stay
 * aligned. createPageLayout builds a page's controls through the app's layout builder against the
 * datasource item of formValue and records its SView children, and destroyItem clears them again.
 * Every page view is tagged with its PageInfo id, and isViewFromObject and getItemPosition match
 * views by that tag. setFormValue has to be called before any page is created, because
 * createPageLayout and isFixedView both read formValue.
 */
package com.solrafen.norranex.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.ui.view.LockableScrollView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.SViewFactory;
import com.solrafen.norranex.ui.view.form.FormLayout;
import com.solrafen.norranex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PagerAdapter that provides a {@link com.solrafen.norranex.ui.view.form.FormLayout}
 * for each {@link com.solrafen.norranex.config.controls.NorranexPage}
 *
 */
public abstract class BaseFormPageAdapter extends PagerAdapter {

    /**
     * Each PageInfo at index i corresponds to the SView list at the same index in attachedViews.
     */
    protected List pages = new ArrayList/*<PageInfo>*/();

    /**
     * One list of SView per page, filled by createPageLayout, emptied by destroyItem and flattened
     * by getAttachedViews.
     */
    private List attachedViews = new ArrayList/*<List<SView>>*/();

    /**
     * Null until setFormValue is called; createPageLayout and isFixedView dereference it.
     */
    protected SFormValue formValue;

    protected SViewFactory sViewFactory;

    /**
     * Optional; every call site checks it for null.
     */
    protected Listener listener;

    public BaseFormPageAdapter(SViewFactory sViewFactory) {
        this.sViewFactory = sViewFactory;
    }

    /**
     * Linear search by generated id, returning -1 when no page has it; getItemPosition uses this
     * to find where a tagged view moved.
     */
    private int getPositionById(String id) {
        final int count = pages.size();
        for (int i = 0; i < count; i++) {
            PageInfo pageInfo = (PageInfo) pages.get(i);
            if (pageInfo.getId().equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Inserting at position shifts later pages and their SView lists together; a position outside
     * 0..size throws IndexOutOfBoundsException from ArrayList.add.
     */
    public void addPage(int position, NorranexPage item) {
        pages.add(position, new PageInfo(item));
        attachedViews.add(position, new ArrayList/*<SView>*/());
        notifyDataSetChanged();
    }

    public void addPageAll(List items) {
        // firstNewPosition keeps the old size, so only the newly appended pages receive an empty
        // attached-view list.
        int firstNewPosition = pages.size();
        for (Object formPage : items) {
            pages.add(new PageInfo((NorranexPage) formPage));
        }
        for (int i = firstNewPosition, s = pages.size(); i < s; i++) {
            attachedViews.add(new ArrayList/*<SView>*/());
        }
        notifyDataSetChanged();
    }

    protected abstract FormLayout createFormLayout(NorranexPage page, Context context, ViewGroup container, int position);

    protected ViewGroup createPageLayout(Context context, NorranexPage page, int position) {
        List/*<Control>*/ controls = page.getControls();

        com.solrafen.norranex.config.database.DatasourceItem datasourceItem = formValue.getDatasourceItem();
        // The controls are built against the current form value's datasource item, using the
        // adapter's view factory.
        ViewGroup pageLayout = NorranexApplication.getInstance().getAppModule().getLayoutBuilder().buildLayout(controls,
            context, datasourceItem, false, sViewFactory, null);

        // save attached controls to the page
        List viewsOnPage = new ArrayList(pageLayout.getChildCount());
        // Only direct children of the built layout are checked, so an SView nested deeper inside
        // another group is not recorded.
        for (int i = 0, count = pageLayout.getChildCount(); i < count; i++) {
            final View child = pageLayout.getChildAt(i);
            if (child instanceof SView) {
                viewsOnPage.add(child);
            }
        }
        // Replaces the list at this index, which addPage or addPageAll must already have created;
        // an index past the end throws.
        attachedViews.set(position, viewsOnPage);

        return pageLayout;
    }

    protected ViewGroup createScrollableContainer(ViewGroup pageLayout, Context context) {
        // fillViewport stretches a short page to the pager's height. The page is added with width
        // MATCH_PARENT and height WRAP_CONTENT so that it can grow taller than the viewport and
        // scroll.
        NestedScrollView layout = new LockableScrollView(context);
        layout.setFillViewport(true);
        layout.addView(pageLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The list is cleared in place, so a list obtained earlier from getViewsOnPage also
        // becomes empty. The size check skips clearing when the list has no entry at this
        // position.
        container.removeView((View) object);
        if (attachedViews.size() > position) {
            List views = (List) attachedViews.get(position);
            views.clear();
        }
    }

    public List getAllPage() {
        // A new list, in pager order, of the wrapped pages.
        List list = new ArrayList();
        for (Object o : pages) {
            list.add(((PageInfo) o).getPage());
        }
        return list;
    }

    /**
     * @return new list with the views attached to all pages
     */
    public List getAttachedViews() {
        // A new list is built each time, concatenating the per-page lists in page order.
        List list = new ArrayList/*<SView>*/();
        for (Object v : attachedViews) {
            list.addAll((List/*<? extends SView>*/) v);
        }
        return list;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public String getId(int position) {
        return ((PageInfo) pages.get(position)).getId();
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof View) {
            final View view = (View) object;
            if (view.getTag() instanceof String) {
                final String pageId = (String) view.getTag();
                final int positionById = getPositionById(pageId);
                if (positionById == -1) {
                    return POSITION_NONE;
                }
                return positionById;
            }
        }
        return POSITION_UNCHANGED;
    }

    public NorranexPage getPage(final int position) {
        return ((PageInfo) pages.get(position)).getPage();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((PageInfo) pages.get(position)).getPage().getTitle();
    }

    public List getViewsOnPage(int position) {
        // Returns the live per-page list, not a copy, or an empty immutable list when the position
        // has no entry.
        if (attachedViews.size() > position) {
            return (List) attachedViews.get(position);
        }

        return Collections.emptyList();
    }

    /**
     * Compares with NorranexPage.equals and returns the first match, or -1.
     */
    public int indexOf(NorranexPage page) {
        for (int i = 0, pagesSize = pages.size(); i < pagesSize; i++) {
            PageInfo pageInfo = (PageInfo) pages.get(i);
            if (pageInfo.getPage().equals(page)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public FormLayout instantiateItem(ViewGroup container, int position) {
        if (listener != null) {
            listener.onPageCreationStarted(this, position);
        }

        final Context context = container.getContext();

        if (context == null) {
            return null;
        }

        PageInfo pageInfo = null;
        if (!pages.isEmpty() && pages.size() > position) {
            pageInfo = (PageInfo) pages.get(position);
        }

        NorranexPage page = pageInfo != null ? pageInfo.getPage() : null;
        String pageId = pageInfo != null ? pageInfo.getId(): null;

        FormLayout formLayout = createFormLayout(page, context, container, position);
        container.addView(formLayout);

        // This tag is what isViewFromObject and getItemPosition compare.
        formLayout.setTag(pageId);

        if (listener != null) {
            listener.onPageCreated(this, position, formLayout);
        }

        return formLayout;
    }

    /**
     * A page counts as fixed when it holds exactly one FULL_SCREEN control, or when the form's
     * control in the app config is a UniversalForm with frame type FIXED_VIEW. An empty control
     * list fails the first test and falls through to the config check.
     */
    boolean isFixedView(List controls) {
        boolean isFixed = controls.size() == 1 && ((Control) controls.get(0)).getControlType() == ControlType.FULL_SCREEN;
        if (!isFixed) {
            final Config config = GlobalApplication.getInstance().getAppConfig();
            final Control control = config.getControlById(formValue.getControlId());
            if (control instanceof UniversalForm) {
                UniversalForm universalForm = (UniversalForm) control;
                isFixed = universalForm.getFrameType() == UniversalForm.FrameType.FIXED_VIEW;
            }
        }
        return isFixed;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Object tagOfView = view.getTag();
        if (tagOfView != null && object instanceof View) {
            return tagOfView.equals(((View) object).getTag());
        }
        return false;
    }

    /**
     * Does nothing when the page is not found; otherwise it removes the page and its SView list at
     * the same index.
     */
    public void removePage(final NorranexPage page) {
        final int pageIndex = indexOf(page);
        if (pageIndex >= 0) {
            pages.remove(pageIndex);
            attachedViews.remove(pageIndex);
            notifyDataSetChanged();
        }
    }

    public void setFormValue(SFormValue formValue) {
        this.formValue = formValue;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Pairs a page with the generated id used as its view tag.
     */
    public static final class PageInfo {
        private final NorranexPage page;
        private final String id;

        public PageInfo(NorranexPage page) {
            // Each PageInfo gets a fresh id, so adding the same NorranexPage twice produces two
            // distinct pager items.
            this.id = Utils.guid();
            this.page = page;
        }

        public String getId() {
            return id;
        }

        public NorranexPage getPage() {
            return page;
        }
    }

    public interface Listener {
        /**
         * Called on startup of instantiateItem(ViewGroup, int).
         */
        void onPageCreationStarted(BaseFormPageAdapter adapter, int position);
        /**
         * Called on complete of instantiateItem(ViewGroup, int).
         */
        void onPageCreated(BaseFormPageAdapter adapter, int position, FormLayout formLayout);
    }
}
