/*
 * Immutable record of a backward navigation step: the stack item being left, the item returned to,
 * and the result extras handed back to it.
 */
package com.solrafen.norranex.navigation.transaction;

import android.os.Bundle;

import com.solrafen.norranex.navigation.NavigationStackItem;

public class Back implements Transition {
	public final NavigationStackItem from;
	public final NavigationStackItem to;
	public final Bundle              resultExtras;
	
	public Back(final NavigationStackItem from, final NavigationStackItem to, final Bundle resultExtras) {
		this.from = from;
		this.to = to;
		this.resultExtras = resultExtras;
	}
}
