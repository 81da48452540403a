package com.solrafen.norranex.datalayer.remote;

import com.solrafen.norranex.datalayer.local.entities.Form;
import com.solrafen.norranex.datalayer.local.entities.InboxForm;
import com.solrafen.norranex.datalayer.local.entities.InboxReportData;
import com.solrafen.norranex.datalayer.local.entities.Invitation;
import com.solrafen.norranex.datalayer.local.entities.ReportData;
import com.solrafen.norranex.datalayer.remote.requests.FormsRequest;
import com.solrafen.norranex.datalayer.remote.requests.InboxFormsRequest;
import com.solrafen.norranex.datalayer.remote.requests.InboxReportDataRequest;
import com.solrafen.norranex.datalayer.remote.requests.InboxReportsRequest;
import com.solrafen.norranex.datalayer.remote.requests.InvitationListRequest;
import com.solrafen.norranex.datalayer.remote.requests.OAuthSignupRequest;
import com.solrafen.norranex.datalayer.remote.requests.ReportDataRequest;
import com.solrafen.norranex.datalayer.remote.requests.ReportsRequest;
import com.solrafen.norranex.datalayer.remote.requests.TemplateCategoriesRequest;
import com.solrafen.norranex.datalayer.remote.responses.CopyAppResponse;
import com.solrafen.norranex.datalayer.remote.responses.InboxReportsList;
import com.solrafen.norranex.datalayer.remote.responses.ReportsList;
import com.solrafen.norranex.datalayer.remote.responses.TemplateCategoriesResponse;
import com.solrafen.norranex.datalayer.remote.responses.TemplateResponse;
import com.solrafen.norranex.network.responses.NorranexUser;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Completable calls signal only success or failure.
 */
public interface ServerApi {
    Flowable<List<Invitation>> getInvitations(InvitationListRequest request);

    Completable sendInvitations(String email,
                                List<String> emailsList,
                                String invitationUrl);

    Single<NorranexUser> signIn(String userEmail,
                  String password);

    Single<NorranexUser> signUp(String storeUrl,
                  String deviceId);

    Completable forgotPassword(String email);

    Single<List<InboxForm>> getInboxForms(InboxFormsRequest request);

    Single<List<Form>> getForms(FormsRequest request);

    /**
     * Paging uses limit and offset, e.g. limit 20 with offset 40 asks for the third page of
     * twenty.
     */
    Single<TemplateResponse> getTemplates(String categoryId,
                        int limit,
                        int offset);

    Single<ReportData> getReportData(ReportDataRequest request);

    Single<ReportsList> getReports(ReportsRequest request);

    Single<InboxReportData> getInboxReportData(InboxReportDataRequest request);

    Single<InboxReportsList> getInboxReports(InboxReportsRequest request);

    Single<CopyAppResponse> copyFormAndTemplates(String uid,
                                String email,
                                String identityToken);

    Completable deleteForm(String appId,
                           String formId);

    Completable updateForm(String appId,
                           String formId,
                           String userData);

    Single<TemplateCategoriesResponse> getTemplateCategories(TemplateCategoriesRequest request);

    Completable sendFeedback(String email,
                             String message,
                             String name,
                             String subject,
                             String topic);

    /**
     * Argument order differs from getTemplates: limit and offset come first and the query last.
     */
    Single<TemplateResponse> searchTemplates(int limit,
                           int offset,
                           String query);

    /**
     * The user is picked by an int id rather than by email as in the sign-in calls.
     */
    Single<NorranexUser> updateUser(int id,
                      String firstName,
                      String lastName,
                      String newEmail,
                      String newPassword,
                      String newPhone);

    Single<NorranexUser> oAuthSignup(String codeAccess,
                        OAuthSignupRequest.ProviderType type);

}
