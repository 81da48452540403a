/*
 * Checks the Room stores RoomFormDataStore, RoomReportDataStore, RoomInboxReportDataStore and
 * RoomTemplateDataStore against a fresh in-memory NorranexFormsDb for each test. The checks cover
 * paging, newest-first and other sort orders, case-insensitive search, owner and form filters, and
 * replacing rows for one user or one category only. Each store returns Rx types that the tests
 * block on, so queries run on the test thread.
 */
package com.solrafen.norranex.datalayer.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.solrafen.norranex.datalayer.local.entities.Form;
import com.solrafen.norranex.datalayer.local.entities.InboxReport;
import com.solrafen.norranex.datalayer.local.entities.InboxReportData;
import com.solrafen.norranex.datalayer.local.entities.RawData;
import com.solrafen.norranex.datalayer.local.entities.Report;
import com.solrafen.norranex.datalayer.local.entities.Template;
import com.solrafen.norranex.datalayer.local.entities.TemplateCategory;
import com.solrafen.norranex.datalayer.local.entities.TemplateCategoryRelation;
import com.solrafen.norranex.datalayer.remote.responses.ReportsList;
import com.solrafen.norranex.datalayer.repository.forms.my.RoomFormDataStore;
import com.solrafen.norranex.datalayer.repository.report.inbox.InboxReportQuery;
import com.solrafen.norranex.datalayer.repository.report.inbox.RoomInboxReportDataStore;
import com.solrafen.norranex.datalayer.repository.report.my.ReportQuery;
import com.solrafen.norranex.datalayer.repository.report.my.RoomReportDataStore;
import com.solrafen.norranex.datalayer.repository.template.RoomTemplateDataStore;
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The local cache of the form, report and template lists, through the Room stores on the app's
 * schema (NorranexFormsDb_Impl).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NorranexFormsDbTest {

    /**
     * The database is rebuilt before each test and closed after it, so no rows carry over between
     * tests.
     */
    private NorranexFormsDb db;

    @Before
    public void open() {
        // Main-thread queries must be allowed because the Rx results are awaited with blocking
        // calls on the test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), NorranexFormsDb.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Every form gets a fixed creation date at epoch 0 and the given modification time in
     * milliseconds, which is what the list order depends on.
     */
    private static Form form(long id, String name, long modified, String owner) {
        return new Form(id, name, "icon", null, new Date(0), new Date(modified), owner);
    }

    @Test
    public void myFormsArePagedNewestFirstSearchedAndReplacedPerUser() {
        RoomFormDataStore store = new RoomFormDataStore(db);
        // User u1 owns three forms modified at 100, 300 and 200; u2's form is the newest at 400
        // but must never show up in u1's lists.
        store.save(Arrays.asList(form(1, "Safety check", 100, "u1"), form(2, "Visit report", 300, "u1"),
                form(3, "Safety audit", 200, "u1"), form(4, "Other user's", 400, "u2"))).blockingAwait();

        // Offset 0 with limit 2 returns the newest two of u1: form 2 (300), then form 3 (200).
        List<Form> first = store.loadForms("u1", 0, 2, null).blockingGet().get();
        assertEquals(Arrays.asList(2L, 3L), Arrays.asList(first.get(0).getId(), first.get(1).getId()));
        // Offset 2 leaves only form 1, modified at 100.
        List<Form> second = store.loadForms("u1", 2, 2, null).blockingGet().get();
        assertEquals(1, second.size());
        assertEquals(1L, second.get(0).getId());

        // The upper-case search "SAFETY" still matches "Safety check" and "Safety audit".
        List<Form> found = store.loadForms("u1", 0, 10, "SAFETY").blockingGet().get();
        assertEquals(2, found.size());

        // Only u1's forms are replaced, leaving u1 with form 5 alone, while u2 keeps its one form.
        store.removeUserFormsAndSave("u1", Collections.singletonList(form(5, "New", 1, "u1"))).blockingAwait();
        assertEquals(1, store.loadForms("u1", 0, 10, null).blockingGet().get().size());
        assertEquals(1, store.loadForms("u2", 0, 10, null).blockingGet().get().size());
    }

    @Test
    public void reportsOfAFormOwnerAreSortedCountedAndKeepTheirOwner() {
        RoomReportDataStore store = new RoomReportDataStore(db);
        Report.FormOwner owner = new Report.FormOwner("guid-7", 7, "owner@example.com");
        // Reports a, b and d belong to form owner 7, with a and b both on form 1; report c belongs
        // to owner 8.
        store.save(Arrays.asList(
                new Report("a", 1L, "Form B", "March report", new Date(1000), null, "zoe", null, null, owner),
                new Report("b", 1L, "Form A", "April report", new Date(2000), null, "adam", null, null, owner),
                new Report("c", 2L, "Form C", "Other", new Date(3000), null, "bob", null, null,
                        new Report.FormOwner("guid-8", 8, "x@example.com")),
                new Report("d", 3L, "Form D", "June report", new Date(500), null, "eve", null, null, owner)))
                .blockingAwait();

        // The query for owner "7" counts three reports, and DATE order puts b (date 2000) before a
        // (1000) and d (500); the stored owner's guid is read back.
        ReportsList byDate = store.getReports(new ReportQuery("7", ReportSortType.DATE, 0, 10, null, null))
                .blockingGet().get();
        assertEquals(3, byDate.getTotal());
        assertEquals("b", byDate.getReports().get(0).getId());
        assertEquals("guid-7", byDate.getReports().get(0).getFormOwner().getGuid());

        // "MARCH" matches only the title "March report", whatever its case.
        ReportsList searched = store.getReports(new ReportQuery("7", ReportSortType.USER, 0, 10, "MARCH", null))
                .blockingGet().get();
        assertEquals(1, searched.getTotal());
        assertEquals("a", searched.getReports().get(0).getId());

        // The last argument restricts the list to form 1: the total counts both a and b, while
        // offset 1 with limit 1 returns only a, the older of the two.
        ReportsList ofOneForm = store.getReports(new ReportQuery("7", ReportSortType.DATE, 1, 1, null, 1L))
                .blockingGet().get();
        assertEquals(2, ofOneForm.getTotal());
        assertEquals(1, ofOneForm.getReports().size());
        assertEquals("a", ofOneForm.getReports().get(0).getId());
    }

    @Test
    public void inboxReportDataGoesWithItsReport() {
        db.inboxReportsDao().insert(Collections.singletonList(
                new InboxReport("r1", 1L, "Form", "Report", new Date(5), null, null, null, null, "me")));
        // The data row is keyed by the report id "r1", and its raw JSON string is read back
        // unchanged.
        db.inboxReportDataDao().insert(new InboxReportData("r1", "sender", "1", new RawData("{\"a\":1}")));
        assertEquals("{\"a\":1}", db.inboxReportDataDao().loadInboxReportData("r1").getRawData().getDataStr());
        // Report r1 is on form 1, so the inbox query restricted to form 2 counts zero.
        assertEquals(0, new RoomInboxReportDataStore(db).getReports(new InboxReportQuery("me", ReportSortType.DATE,
                0, 10, null, 2L, null)).blockingGet().get().getTotal());

        // Removing all inbox reports also takes their data rows with them, so loading r1's data
        // gives null.
        db.inboxReportsDao().removeAllReports();
        assertNull(db.inboxReportDataDao().loadInboxReportData("r1"));
    }

    @Test
    public void templatesAreListedPerCategoryAndReplacedOnlyThere() {
        RoomTemplateDataStore store = new RoomTemplateDataStore(db);
        store.clearAndSaveTemplateCategories(Arrays.asList(new TemplateCategory("c1", "Health", "i"),
                new TemplateCategory("c2", "Sales", "i"))).blockingAwait();
        // Template t1 is in category c1 with two screenshots, and t2 is in c2 with a null
        // screenshot list.
        store.saveTemplates(Arrays.asList(new Template("t1", "Inspection", "i", null, Arrays.asList("s1", "s2")),
                        new Template("t2", "Order", "i", "d", null)),
                Arrays.asList(new TemplateCategoryRelation("t1", "c1"), new TemplateCategoryRelation("t2", "c2")))
                .blockingAwait();

        List<Template> health = store.getTemplates("c1", 0, 10).blockingGet().get();
        assertEquals(1, health.size());
        // The screenshot list is stored and read back in its original order.
        assertEquals(Arrays.asList("s1", "s2"), health.get(0).getScreenshots());
        // The lower-case search "ord" finds "Order", so template search also ignores case.
        assertEquals("t2", store.searchTemplates(0, 10, "ord").blockingGet().get().get(0).getId());

        // Only category c1's templates are replaced, so t1 gives way to t3 there.
        store.clearAndSaveTemplates("c1", Collections.singletonList(new Template("t3", "Audit", "i", null,
                        Collections.<String>emptyList())),
                Collections.singletonList(new TemplateCategoryRelation("t3", "c1"))).blockingAwait();
        assertEquals("t3", store.getTemplates("c1", 0, 10).blockingGet().get().get(0).getId());
        // An empty screenshot list is read back as an empty list, not null.
        assertEquals(Collections.emptyList(), store.getTemplates("c1", 0, 10).blockingGet().get().get(0).getScreenshots());
        // Category c2 is left untouched and still lists t2.
        assertEquals("t2", store.getTemplates("c2", 0, 10).blockingGet().get().get(0).getId());
    }
}
