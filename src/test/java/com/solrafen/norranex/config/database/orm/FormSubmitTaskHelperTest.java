/*
 * Exercises the database helper behind the offline submission queue. Tasks are added with their
 * submit info, the helper is closed and fetched again, and the queued rows are then read back by
 * app and branch, counted, removed one by one and finally cleared. Unfinished tasks come back
 * oldest first, and finished ones stay out of the batches, the counts and deleteUnfinished.
 */
package com.solrafen.norranex.config.database.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

/** The offline submission queue: tasks stored with their submit info and read back for sending. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormSubmitTaskHelperTest {

    /**
     * Builds an unsaved task whose submit info carries the app db id, the branch and the app id
     * 'app' plus that number. createdAt decides the batch order.
     */
    private static FormSubmitTaskRecord task(int appDbId, int branch, long createdAt, String requestId) {
        SubmitInfoRecord info = new SubmitInfoRecord();
        info.setAppDbId(appDbId);
        info.setBranch(branch);
        info.setAppId("app" + appDbId);
        FormSubmitTaskRecord task = new FormSubmitTaskRecord();
        task.setSubmitInfo(info);
        task.setCreatedAt(new Date(createdAt));
        task.setFormRequestId(requestId);
        return task;
    }

    @Test
    public void queuedTasksComeBackOldestFirstPerAppUntilSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
        helper.add(task(5, 2, 300, "late"));
        helper.add(task(5, 2, 100, "early"));
        helper.add(task(6, 2, 200, "other app"));
        FormSubmitTaskRecord sent = task(5, 2, 50, "sent");
        sent.setFinished(true);
        helper.add(sent);
        helper.close();

        helper = FormSubmitTaskHelper.getHelper(context);
        // App 5, branch 2 has three tasks and one is finished, so the batch holds early at
        // createdAt 100, then late at 300.
        List<FormSubmitTaskRecord> batch = helper.getUnfinishedBatch(5, 2, 15L);
        assertEquals(2, batch.size());
        assertEquals("early", batch.get(0).getFormRequestId());
        // The submit info comes back attached to the task.
        assertEquals("app5", batch.get(0).getSubmitInfo().getAppId());
        assertEquals(2, helper.getUnfinishedCount(5, 2));
        assertEquals(0, helper.getUnfinishedCount(5, 1));
        // Three tasks are unfinished across both apps and only 2 come back, so the argument caps
        // the size of the batch.
        assertEquals(2, helper.getAllUnfinishedBatch(2L).size());

        FormSubmitTaskRecord first = batch.get(0);
        // The task and its submit info are removed by separate calls.
        helper.removeFormSubmit(first.getId());
        helper.removeSubmitInfo(first.getSubmitInfo().getId());
        assertNull(helper.selectFormSubmitOne(first.getId()));
        assertEquals(1, helper.getUnfinishedCount(5, 2));

        // Only unfinished rows go; the finished sent task can still be found afterwards.
        helper.deleteUnfinished();
        assertEquals(0, helper.getAllUnfinishedBatch(15L).size());
        assertEquals("sent", helper.selectFormSubmitOne(sent.getId()).getFormRequestId());
        helper.close();
    }
}
