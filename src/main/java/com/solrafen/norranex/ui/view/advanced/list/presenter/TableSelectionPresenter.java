/*
 * Marks advanced list presenters that handle table selection; adds no members.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

public interface TableSelectionPresenter extends AdvancedListPresenter {

}
