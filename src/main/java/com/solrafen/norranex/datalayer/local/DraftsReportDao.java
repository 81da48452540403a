/*
 * Contract for storing draft reports: id-keyed single-row operations, plus two paged queries
 * limited to one owner GUID and a form-name pattern that differ only in sort order.
 */
package com.solrafen.norranex.datalayer.local;

import androidx.paging.DataSource;

import com.solrafen.norranex.datalayer.local.entities.DraftReport;

public interface DraftsReportDao {

    long insert(DraftReport draftReport);

    void delete(DraftReport draftReport);

    void update(DraftReport draftReport);

    DraftReport loadById(long id);

    int rename(long id, String name);

    void copy(long id);

    DataSource.Factory<Integer, DraftReport> loadDraftReportsByTimestampUtc(String userGUID, String formNamePartUppercase);

    DataSource.Factory<Integer, DraftReport> loadDraftReportsByFormName(String userGUID, String formNamePartUppercase);

    // Shared body of copy; the implementation runs it inside a transaction.
    abstract class DefaultImpls {
        /**
         * loadById returns null for an unknown id, so the getName() call on the next line then
         * throws a NullPointerException.
         */
        public static void copy(DraftsReportDao dao, long id) {
            DraftReport originalReport = dao.loadById(id);
            // The id is passed as null, so insert binds NULL for id rather than the source's id.
            // Every other field, including owner and isDeleted, is carried over unchanged.
            dao.insert(new DraftReport(null, originalReport.getName(), originalReport.getValue(), originalReport.getFormName(), originalReport.getFormId(), originalReport.getTimestampUtc(), originalReport.getOwner(), originalReport.isDeleted()));
        }
    }

}
