package com.solrafen.norranex.utils;

import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import norranex.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * The app's permission dispatcher for the group-control photo input; it asks exactly as
 * RxPermissionDispatcher does.
 */
public class RxPermissionDispatcherCustom extends RxPermissionDispatcher {

    public RxPermissionDispatcherCustom(RxPermissionDispatcherActivity activity) {
        super(activity);
    }
}
