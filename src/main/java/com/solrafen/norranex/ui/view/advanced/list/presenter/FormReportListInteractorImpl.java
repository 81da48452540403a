/*
 * Produces the local File for a report row in data source -1, downloading and recording it as
 * needed. getReport picks one of two paths based on the row's "isComplete" value. A complete row
 * reuses its saved "localPath" if that file exists, or else downloads from its stored "reportUrl".
 * An incomplete row first asks the requestor for a link and saves it with "isComplete" true and an
 * empty "localPath", then downloads. Each download writes the new "localPath" back to the row, so
 * later calls hit the cached file.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.adapter.DatasourceItemAdapter;
import com.solrafen.norranex.network.FileDownloader;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.utils.FileUtils;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class FormReportListInteractorImpl implements FormReportListInteractor {
    /**
     * The file is created in the reports cache and downloaded synchronously. The path is then
     * written into the item and persisted. The disposal checks stop work and emission once the
     * subscriber is gone. A late onError is not sent, because in RxJava 2 that would be routed to
     * the global error handler.
     */
    private Single downloadReport(String url, DatasourceItem item) {
        return Single.create(emitter -> {
            try {
                File localFile = InternalStorageProvider.getInstance().getAppStorage().reports().newCachedFile(url);
                FileDownloader.download(url, localFile);
                if (emitter.isDisposed()) return;

                // -1 is the reports data source
                DatasourceItemAdapter.fillDataSourceItem(GlobalApplication.getInstance().getAppConfig().getDataSourceById(-1),
                        item, "localPath", localFile.getPath());
                // The row is saved so the next getReport call finds "localPath" and skips the
                // download.
                DataSourceManager.getInstance().update(Integer.valueOf(-1), item.getPrimaryKey(), item.getRawValues(), false);
                if (emitter.isDisposed()) return;

                emitter.onSuccess(localFile);
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    private Single getReportLink(DatasourceItem item, NewNorranexRequestor requestor) {
        return Single.create(emitter -> {
            // The "reportId" comes from the raw values and is passed to the requestor as is, with
            // no blank check here.
            String reportId = item.getRawValues().get("reportId");
            try {
                String reportUrl = requestor.getReportLink(reportId);
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(reportUrl);
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Marks the row complete with the new URL and clears "localPath", so an older cached file is
     * not used for the new link. It emits the URL for the download step.
     */
    private Single saveReportLink(String reportUrl, DatasourceItem item) {
        return Single.create(emitter -> {
            try {
                DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(-1);
                DatasourceItemAdapter.fillDataSourceItem(ds, item, "reportUrl", reportUrl);
                DatasourceItemAdapter.fillDataSourceItem(ds, item, "isComplete", String.valueOf(true));
                DatasourceItemAdapter.fillDataSourceItem(ds, item, "localPath", "");
                DataSourceManager.getInstance().update(Integer.valueOf(-1), item.getPrimaryKey(), item.getRawValues(), false);
                if (emitter.isDisposed()) return;

                emitter.onSuccess(reportUrl);
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public Single getReport(DatasourceItem datasourceItem, NewNorranexRequestor requestor) {
        Single<DatasourceItem> getReportUrlSingle;
        Function<Object, Single<File>> downloadSingleMapper;
        // an item without the "isComplete" key is treated as complete
        boolean isComplete = true;
        if (datasourceItem.getRawValues().containsKey("isComplete")) {
            // Any value other than "true", ignoring case, counts as incomplete. For example,
            // "false" or "" sends the row down the link-request path.
            isComplete = Boolean.parseBoolean(datasourceItem.getRawValues().get("isComplete"));
        }
        if (isComplete) {
            getReportUrlSingle = Single.just(datasourceItem);
            downloadSingleMapper = datasourceItemObject -> {
                DatasourceItem item = (DatasourceItem) datasourceItemObject;
                String filePath = item.getRawValues().get("localPath");
                // A blank path or a missing file both fall through to a fresh download, for
                // example after the cache was cleared.
                if (StringUtils.isNotBlank(filePath) && FileUtils.isFileExists(filePath)) {
                    return Single.just(new File(filePath));
                } else {
                    return downloadReport(datasourceItem.getRawValues().get("reportUrl"), item);
                }
            };
        } else {
            getReportUrlSingle = getReportLink(datasourceItem, requestor)
                    .flatMap(reportUrl -> saveReportLink((String) reportUrl, datasourceItem));
            downloadSingleMapper = reportUrlObject -> downloadReport((String) reportUrlObject, datasourceItem);
        }

        return getReportUrlSingle
                .flatMap(downloadSingleMapper);
    }
}
