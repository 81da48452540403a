/*
 * A concrete presenter that uses the base action bar behaviour as it stands, with no overrides.
 */
package com.solrafen.norranex.application;

public class DefaultActionBarPresenter extends BaseActionBarPresenter {
}
