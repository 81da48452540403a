package com.solrafen.norranex.datalayer.local;

import java.util.List;

public interface FormsDao {

    /**
     * These are raw Lists, so callers cast the elements themselves.
     */
    List loadForms(String userGUID, int limit, int offset, String namePartUppercase);

    void insert(List forms);

    void removeUserForms(String userGUID);

}
