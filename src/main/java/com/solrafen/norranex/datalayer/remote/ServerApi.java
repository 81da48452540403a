/*
 * Contract for the app's remote operations, each returning an RxJava stream: Single for calls that
 * yield one value, such as signing in or fetching forms, Flowable for the invitation list, and
 * Completable for actions such as deleting a form or sending feedback. Some calls take one request
 * object built by the caller, while others take loose parameters, often several Strings in a row.
 * With several Strings in a row, the compiler cannot catch a swapped argument, so argument order
 * must match the declaration exactly.
 */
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
    /**
     * Flowable, unlike the Single reads, can emit more than one invitation list, so subscribers
     * should be ready for repeated lists.
     */
    Flowable<List<Invitation>> getInvitations(InvitationListRequest request);

    Completable sendInvitations(String formId,
                                List<String> emails,
                                String userId);

    /**
     * signIn and signUp share a shape and both yield a NorranexUser; the first argument is an
     * email here and a login for signUp.
     */
    Single<NorranexUser> signIn(String userEmail,
                  String password);

    Single<NorranexUser> signUp(String login,
                  String password);

    Completable forgotPassword(String email);

    Single<List<InboxForm>> getInboxForms(InboxFormsRequest request);

    Single<List<Form>> getForms(FormsRequest request);

    /**
     * Paging uses offset and pageSize, e.g. offset 40 with pageSize 20 asks for the third page of
     * twenty.
     */
    Single<TemplateResponse> getTemplates(String categoryId,
                        int offset,
                        int pageSize);

    Single<ReportData> getReportData(ReportDataRequest request);

    Single<ReportsList> getReports(ReportsRequest request);

    Single<InboxReportData> getInboxReportData(InboxReportDataRequest request);

    Single<InboxReportsList> getInboxReports(InboxReportsRequest request);

    /**
     * The reply's nested result may be null, and so may its appId, so check
     * CopyAppResponse.getResult() before calling getAppId().
     */
    Single<CopyAppResponse> copyFormAndTemplates(String id,
                                String appName,
                                String userId);

    Completable deleteForm(String formId,
                           String userId);

    /**
     * Three String arguments in the order formId, userId, appName; a swapped pair still compiles.
     */
    Completable updateForm(String formId,
                           String userId,
                           String appName);

    Single<TemplateCategoriesResponse> getTemplateCategories(TemplateCategoriesRequest request);

    /**
     * All five arguments are Strings, so a swapped pair compiles silently; keep the order like,
     * dislike, feedback, email, userName.
     */
    Completable sendFeedback(String like,
                             String dislike,
                             String feedback,
                             String email,
                             String userName);

    /**
     * Argument order differs from getTemplates: offset and pageSize come first and the query last.
     */
    Single<TemplateResponse> searchTemplates(int offset,
                           int pageSize,
                           String query);

    /**
     * Unlike the other calls, which take the user id as a String, this one takes it as an int.
     */
    Single<NorranexUser> updateUser(int userId,
                      String email,
                      String name,
                      String phone,
                      String company,
                      String companySize);

    /**
     * Takes the access code from the provider plus the provider kind from
     * OAuthSignupRequest.ProviderType.
     */
    Single<NorranexUser> oAuthSignup(String codeAccess,
                        OAuthSignupRequest.ProviderType type);

}
