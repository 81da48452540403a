package com.solrafen.norranex.datalayer.remote;

import com.solrafen.norranex.datalayer.remote.requests.FormsRequest;
import com.solrafen.norranex.datalayer.remote.requests.InboxFormsRequest;
import com.solrafen.norranex.datalayer.remote.requests.InboxReportDataRequest;
import com.solrafen.norranex.datalayer.remote.requests.InboxReportsRequest;
import com.solrafen.norranex.datalayer.remote.requests.InvitationListRequest;
import com.solrafen.norranex.datalayer.remote.requests.OAuthSignupRequest;
import com.solrafen.norranex.datalayer.remote.requests.ReportDataRequest;
import com.solrafen.norranex.datalayer.remote.requests.ReportsRequest;
import com.solrafen.norranex.datalayer.remote.requests.TemplateCategoriesRequest;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Most calls return raw Single or Flowable, so the emitted type is unchecked here and callers cast
 * it; Completable calls signal only success or failure.
 */
public interface ServerApi {
    Flowable getInvitations(InvitationListRequest request);

    Completable sendInvitations(String email,
                                List<String> emailsList,
                                String invitationUrl);

    Single signIn(String userEmail,
                  String password);

    Single signUp(String storeUrl,
                  String deviceId);

    Completable forgotPassword(String email);

    Single getInboxForms(InboxFormsRequest request);

    Single getForms(FormsRequest request);

    /**
     * Paging uses limit and offset, e.g. limit 20 with offset 40 asks for the third page of
     * twenty.
     */
    Single getTemplates(String categoryId,
                        int limit,
                        int offset);

    Single getReportData(ReportDataRequest request);

    Single getReports(ReportsRequest request);

    Single getInboxReportData(InboxReportDataRequest request);

    Single getInboxReports(InboxReportsRequest request);

    Single copyFormAndTemplates(String uid,
                                String email,
                                String identityToken);

    Completable deleteForm(String appId,
                           String formId);

    Completable updateForm(String appId,
                           String formId,
                           String userData);

    Single getTemplateCategories(TemplateCategoriesRequest request);

    Completable sendFeedback(String email,
                             String message,
                             String name,
                             String subject,
                             String topic);

    /**
     * Argument order differs from getTemplates: limit and offset come first and the query last.
     */
    Single searchTemplates(int limit,
                           int offset,
                           String query);

    /**
     * The user is picked by an int id rather than by email as in the sign-in calls.
     */
    Single updateUser(int id,
                      String firstName,
                      String lastName,
                      String newEmail,
                      String newPassword,
                      String newPhone);

    Single oAuthSignup(String codeAccess,
                        OAuthSignupRequest.ProviderType type);

}
