package com.solrafen.norranex.navigation;

import com.solrafen.norranex.navigation.transaction.Transition;

/**
 * Receives every move FormManager makes and shows the matching screen.
 */
public interface Dispatcher {

    void dispatch(Transition transition);
}
