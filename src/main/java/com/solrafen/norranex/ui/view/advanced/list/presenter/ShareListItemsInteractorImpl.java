/*
 * Produces PDF reports for a set of list items through a server request, in two forms. makePdf
 * asks the server for a report, treats the returned string as its URL, and downloads it into a
 * cached file in the app's downloads storage. sendPdf makes the same server call with its final
 * flag set to true and reports only completion or failure. Both use a report name taken from the
 * control's configured file name, with user and device tags replaced. Work starts on subscription
 * and, with no scheduler here, runs on the subscribing thread, so callers choose where the
 * blocking calls happen.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.google.common.collect.Lists;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.network.FileDownloader;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.UserLoginInfoUtils;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class ShareListItemsInteractorImpl {
    private AdvancedControl control;

    public ShareListItemsInteractorImpl(AdvancedControl control) {
        this.control = control;
    }

    /**
     * Downloads reportUrl into a cached file named from reportName plus the URL's extension,
     * falling back to pdf when none is found; e.g. name Orders with no extension gives Orders.pdf.
     * A failure in creating or downloading the file goes to onError, and nothing is emitted once
     * the subscriber has disposed.
     */
    private Single getReportFile(final String reportName, final String reportUrl) {
        return Single.create(emitter -> {
            String extension = FileUtils.getFileExtension(reportUrl);
            extension = StringUtils.isEmpty(extension) ? "pdf" : extension;
            try {
                File target = InternalStorageProvider.getInstance().getAppStorage().downloads()
                        .newCachedFile(reportName + "." + extension);
                FileDownloader.download(reportUrl, target);
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(target);
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {

                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Replaces user tags first and device tags second; an empty or null name is returned unchanged
     * and skips both replacements.
     */
    private String prepareReportName() {
        String reportFileName = control.getReportFileName();
        return StringUtils.isNotEmpty(control.getReportFileName()) ? Utils.replaceDeviceTags(UserLoginInfoUtils
                .replaceUserTags(
                        reportFileName, GlobalApplication.getInstance().getUserInfo()
                )) : reportFileName;
    }

    private Single requestServerToMakePdf(final Collection items, final NewNorranexRequestor requestor) {
        // The name is computed when the Single is assembled, not on subscription, and the same
        // name is reused for the downloaded file.
        final String reportName = prepareReportName();

        return Single.<String>create(emitter -> {
            try {
                // Copies the items into a new list; the returned string is passed to the flatMap
                // below as the report's URL.
                String result = requestor.sendDataItemsPDF(Lists.newArrayList(items), control, reportName, false);
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(result);
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {

                    emitter.onError(e);
                }
            }
        }).flatMap(reportUrl -> getReportFile(reportName, reportUrl));
    }

    private Completable requestServerToSendPdf(final Collection items, final NewNorranexRequestor requestor) {
        return Completable.create(emitter -> {
            // Unlike the make path, the name is resolved inside create, so each subscription reads
            // the control's current file name.
            String reportName = prepareReportName();
            try {
                requestor.sendDataItemsPDF(Lists.newArrayList(items), control, reportName, true);
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {

                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * On subscription, requests the report and emits the downloaded local file, or the first error
     * from either step.
     */
    public Single<File> makePdf(Collection dataItems, DataSource dataSource, NewNorranexRequestor requestor) {
        return requestServerToMakePdf(dataItems, requestor);
    }

    /**
     * Completes once the server call with the true flag returns; no file is downloaded on this
     * path.
     */
    public Completable sendPdf(Collection dataItems, DataSource dataSource, NewNorranexRequestor requestor) {
        return requestServerToSendPdf(dataItems, requestor);
    }

}
