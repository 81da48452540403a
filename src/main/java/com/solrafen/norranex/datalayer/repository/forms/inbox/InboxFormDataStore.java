/*
 * Contract for an inbox-form store: a paged, query-filtered read by user id that returns an
 * OptionalResult list in a Single, plus Completable writes of form lists.
 */
package com.solrafen.norranex.datalayer.repository.forms.inbox;

import com.solrafen.norranex.datalayer.repository.OptionalResult;
import com.solrafen.norranex.datalayer.local.entities.InboxForm;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface InboxFormDataStore {

    Single<OptionalResult<List<InboxForm>>> loadForms(String userId,int offset, int limit, final String query);

    Completable save(List<InboxForm> items);

    Completable removeUserFormsAndSave(String username, List<InboxForm> items);

}
