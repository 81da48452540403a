package com.solrafen.norranex.config.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solrafen.norranex.config.database.DatasourceItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The value of a frame: which of its pages are shown, and the data source item its pages are
 * filled from. It holds no input of its own, so it is never empty.
 */
public class SContainerValue extends SValue {

    private static final long serialVersionUID = 1L;

    private List<Page> pages = new ArrayList<>();
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private DatasourceItem datasourceItem;

    public SContainerValue() {
    }

    public SContainerValue(String controlId) {
        super(controlId);
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    @Override
    public void clear() {
    }

    @Override
    public SContainerValue clone(String controlId) {
        SContainerValue value = new SContainerValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    /**
     * The copy gets its own list of its own pages, so showing a page on one leaves the other as
     * it was. The data source item is shared.
     */
    protected void copyTo(SContainerValue value) {
        super.copyTo(value);
        value.pages = new ArrayList<>();
        for (Page page : pages) {
            Page copy = new Page(page.pageId);
            copy.visible = page.visible;
            value.pages.add(copy);
        }
        value.datasourceItem = datasourceItem;
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    /**
     * @return the page with this id, or null
     */
    public Page getPageById(String pageId) {
        for (Page page : pages) {
            if (page.pageId != null && page.pageId.equals(pageId)) {
                return page;
            }
        }
        return null;
    }

    public List<Page> getPages() {
        return pages;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    /**
     * One page of the frame. A page is shown until its visibility formula hides it.
     */
    public static class Page implements Serializable {

        private static final long serialVersionUID = 1L;

        private String pageId;
        private boolean visible = true;

        public Page() {
        }

        public Page(String pageId) {
            this.pageId = pageId;
        }

        public String getPageId() {
            return pageId;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
