package com.solrafen.norranex.config.database;

import com.solrafen.norranex.config.FormAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions of a stored form submit task. It is kept as one serialized blob, so its shape must
 * stay as it is for rows already saved.
 */
public class Actions implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<FormAction> list = new ArrayList<>();

    /**
     * The list itself, so callers add to it directly.
     */
    public List<FormAction> getList() {
        return list;
    }
}
