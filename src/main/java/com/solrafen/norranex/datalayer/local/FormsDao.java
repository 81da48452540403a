/*
 * Contract for per-user form storage: offset/limit loading filtered by an uppercase name part,
 * bulk insert and removal.
 */
package com.solrafen.norranex.datalayer.local;

import com.solrafen.norranex.datalayer.local.entities.Form;

import java.util.List;

public interface FormsDao {

    List<Form> loadForms(String userGUID, int offset, int limit, String namePartUppercase);

    void insert(List<Form> forms);

    void removeUserForms(String userGUID);

}
