package com.solrafen.norranex.datalayer.repository.forms.my;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Store for the user's own forms: paged loading and per-form edits.
 */
public interface FormDataStore {

    Single loadForms(String username,int page, int limit, final String sort);

    Completable save(List items);

    /**
     * Replaces all stored forms of that user with the given items.
     */
    Completable removeUserFormsAndSave(String username, List items);

    Completable copyForm(String originalFormId, String userId, String newFormName);

    Completable deleteForm(String formId, String userId);

    Completable updateForm(String itemId, String appName, String formName);
}
