/*
 * Contract for a form store: a paged, query-filtered read by user id returns a Single of
 * OptionalResult. List saves, a removal-and-save taking a username, and copy, delete and update of
 * a single form by id and user each complete as a Completable.
 */
package com.solrafen.norranex.datalayer.repository.forms.my;

import com.solrafen.norranex.datalayer.repository.OptionalResult;
import com.solrafen.norranex.datalayer.local.entities.Form;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface FormDataStore {

    Single<OptionalResult<List<Form>>> loadForms(String userId,int offset, int limit, final String query);

    Completable save(List<Form> items);

    Completable removeUserFormsAndSave(String username, List<Form> items);

    Completable copyForm(String originalFormId, String userId, String newFormName);

    Completable deleteForm(String formId, String userId);

    Completable updateForm(String formId, String userId, String appName);
}
