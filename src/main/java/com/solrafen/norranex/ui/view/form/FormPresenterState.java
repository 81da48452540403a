/*
 * Serializable snapshot of a form presenter's view state: the user-input flag, scroll offset,
 * current page, parent control id, view type, nested view states and behaviour config, so that it
 * can be saved and restored.
 */
package com.solrafen.norranex.ui.view.form;

import java.io.Serializable;
import java.util.HashMap;

public class FormPresenterState implements Serializable {

    private static final long serialVersionUID = -1151384338040462737L;

    public boolean hasUserInput = false;
    public int scrollY;
    public int currentPageNumber;
    public String parentControlId = "";
    public int formViewType = 0;
    public HashMap<String, Serializable> nestedViewState = new HashMap<>();

    public FormBehaviourConfig formBehaviourConfig = new FormBehaviourConfig();

}
