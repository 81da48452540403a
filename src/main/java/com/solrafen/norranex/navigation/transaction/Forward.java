/*
 * A Transition holding the stack item a forward move leaves and the one it reaches, both fixed
 * once built.
 */
package com.solrafen.norranex.navigation.transaction;

import com.solrafen.norranex.navigation.NavigationStackItem;

public class Forward implements Transition {
	public final NavigationStackItem from;
	public final NavigationStackItem to;

	public Forward(final NavigationStackItem from, final NavigationStackItem to) {
		this.from = from;
		this.to = to;
	}
}
