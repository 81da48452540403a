/*
 * Implements ServerApi by sending each call to the remote processor through the NorranexApiClient
 * singleton and reshaping the reply with RxJava. Methods that take plain arguments build a request
 * or command themselves, using the processorUrl read from NorranexApplication at call time. The
 * get methods that accept a request object send it exactly as the caller built it. The private
 * SingleTransformer classes at the end unwrap each response's result or data and replace missing
 * lists with empty ones, while calls that need no value reduce the reply to a Completable. No
 * state is kept between calls.
 */
package com.solrafen.norranex.datalayer.remote

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.datalayer.local.entities.InboxReportData
import com.solrafen.norranex.datalayer.local.entities.Invitation
import com.solrafen.norranex.datalayer.local.entities.ReportData
import com.solrafen.norranex.datalayer.remote.requests.CopyAppRequest
import com.solrafen.norranex.datalayer.remote.requests.DeleteAppRequest
import com.solrafen.norranex.datalayer.remote.requests.FormsRequest
import com.solrafen.norranex.datalayer.remote.requests.InboxFormsRequest
import com.solrafen.norranex.datalayer.remote.requests.InboxReportDataRequest
import com.solrafen.norranex.datalayer.remote.requests.InboxReportsRequest
import com.solrafen.norranex.datalayer.remote.requests.InvitationListRequest
import com.solrafen.norranex.datalayer.remote.requests.InvitationRequest
import com.solrafen.norranex.datalayer.remote.requests.OAuthSignupRequest
import com.solrafen.norranex.datalayer.remote.requests.ReportDataRequest
import com.solrafen.norranex.datalayer.remote.requests.ReportsRequest
import com.solrafen.norranex.datalayer.remote.requests.SendFormAppFeedback
import com.solrafen.norranex.datalayer.remote.requests.TemplateCategoriesRequest
import com.solrafen.norranex.datalayer.remote.requests.TemplateRequest
import com.solrafen.norranex.datalayer.remote.requests.UpdateAppRequest
import com.solrafen.norranex.datalayer.remote.responses.CopyAppResponse
import com.solrafen.norranex.datalayer.remote.responses.FormResponseList
import com.solrafen.norranex.datalayer.remote.responses.InboxFormsResponse
import com.solrafen.norranex.datalayer.remote.responses.InboxReportsList
import com.solrafen.norranex.datalayer.remote.responses.InboxReportsResponse
import com.solrafen.norranex.datalayer.remote.responses.InboxReportDataResponse
import com.solrafen.norranex.datalayer.remote.responses.InvitationListResponse
import com.solrafen.norranex.datalayer.remote.responses.ReportDataResponse
import com.solrafen.norranex.datalayer.remote.responses.ReportsList
import com.solrafen.norranex.datalayer.remote.responses.ReportsResponse
import com.solrafen.norranex.datalayer.remote.responses.TemplateCategoriesResponse
import com.solrafen.norranex.datalayer.remote.responses.TemplateResponse
import com.solrafen.norranex.network.NorranexApiClient
import com.solrafen.norranex.network.commands.ForgotPasswordCommand
import com.solrafen.norranex.network.commands.UserAddCommand
import com.solrafen.norranex.network.commands.UserLoginCommand
import com.solrafen.norranex.network.commands.UserUpdateCommand
import com.solrafen.norranex.network.responses.NorranexUser
import com.solrafen.norranex.network.responses.UserLoginResponse
import com.solrafen.norranex.utils.Utils
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleTransformer

/**
 * Every call builds its request on the spot and runs it through the shared NorranexApiClient. The
 * private transformers below turn the raw responses into the values the ServerApi methods declare.
 */
class ServerApiImpl : ServerApi {

    /**
     * Copies a form by its database id, passing a null appName through as is. The CopyAppResponse
     * comes back unchanged, without a transformer, so callers get the server object directly.
     */
    override fun copyFormAndTemplates(id: String, appName: String?, userId: String): Single<CopyAppResponse> {
        val copyApp = CopyAppRequest.Builder().apply {
            this.apiEndpoint = NorranexApplication.getInstance().processorUrl
            this.appDbId = id
            this.appName = appName
            this.userId = userId
        }.build()
        // The response type of execute is inferred here from the declared return type.
        return NorranexApiClient.getInstance().execute(copyApp)
    }

    /**
     * The Completable completes only after the delete request's Single succeeds. Its value is
     * thrown away, and any error from execute passes through as the Completable's error.
     */
    override fun deleteForm(formId: String, userId: String): Completable {
        val deleteRequest = DeleteAppRequest.Builder().apply {
            this.apiEndpoint = NorranexApplication.getInstance().processorUrl
            this.appDbId = formId
            this.userId = userId
        }.build()
        return NorranexApiClient.getInstance().execute(deleteRequest)
                .flatMapCompletable { t -> Completable.complete() }
    }

    /**
     * Sends the login as the email of a password reset command. As with the other Completable
     * calls, only success or failure reaches the caller.
     */
    override fun forgotPassword(login: String): Completable {
        val forgot = ForgotPasswordCommand.Builder(NorranexApplication.getInstance().processorUrl)
                .setAppId("YOUR_APP_ID")
                .setEmail(login)
                .build()
        return NorranexApiClient.getInstance().execute(forgot)
                .flatMapCompletable { t -> Completable.complete() }
    }

    /**
     * The caller supplies the whole request, endpoint included, so this method only sends it and
     * maps the reply through FormResponseTransformer.
     */
    override fun getForms(request: FormsRequest): Single<List<Form>> {
        return NorranexApiClient.getInstance().execute(request)
                .compose(FormResponseTransformer())
    }

    /**
     * The inbox variant works like getForms, with its own transformer and the same empty-list
     * rule.
     */
    override fun getInboxForms(request: InboxFormsRequest): Single<List<InboxForm>> {
        return NorranexApiClient.getInstance().execute(request)
                .compose(InboxFormResponseTransformer())
    }

    override fun getInboxReportData(request: InboxReportDataRequest): Single<InboxReportData> {
        return NorranexApiClient.getInstance().execute(request)
                .compose(InboxReportDataTransformer())
    }

    override fun getInboxReports(request: InboxReportsRequest): Single<InboxReportsList> {
        return NorranexApiClient.getInstance().execute(request)
                .compose(InboxReportsTransformer())
    }

    override fun getInvitations(request: InvitationListRequest): Flowable<List<Invitation>> {
        // The single list from the Single is turned into a Flowable that emits it once and then
        // completes.
        return NorranexApiClient.getInstance().execute(request)
                .compose(InvitationDataTransformer())
                .toFlowable()
    }

    override fun getReportData(request: ReportDataRequest): Single<ReportData> {
        return NorranexApiClient.getInstance().execute(request)
                .compose(ReportDataTransformer())
    }

    override fun getReports(request: ReportsRequest): Single<ReportsList> {
        return NorranexApiClient.getInstance().execute(request)
                .compose(ReportsTransformer())
    }

    /**
     * Categories come back as the full response object, and TemplateCategoriesTransformer only
     * guarantees that its categories list is non-null.
     */
    override fun getTemplateCategories(request: TemplateCategoriesRequest): Single<TemplateCategoriesResponse> {
        return NorranexApiClient.getInstance().execute(request)
                .compose(TemplateCategoriesTransformer())
    }

    override fun getTemplates(categoryId: String, offset: Int, pageSize: Int): Single<TemplateResponse> {
        val endpoint = NorranexApplication.getInstance().processorUrl
        // Integer division turns the item offset into a page index. With pageSize 20, offset 40
        // gives page 2 and offset 45 also gives page 2, so offsets inside a page round down. A
        // pageSize of 0 throws ArithmeticException here, before any request is built.
        val page = offset / pageSize
        val request = TemplateRequest.Builder().apply {
            this.apiEndpoint = endpoint
            this.categoryId = categoryId
            // start receives the page index from above, not the raw offset.
            this.start = page
            this.pageSize = pageSize
        }.build()

        return NorranexApiClient.getInstance().execute(request)
                .compose(TemplatesTransformer())
    }

    /**
     * Exchanges a provider token for a user, sending the provider type, app id and device id with
     * it in the OAuthSignupRequest.
     */
    override fun oAuthSignup(token: String, providerType: OAuthSignupRequest.ProviderType): Single<NorranexUser> {
        val endpoint = NorranexApplication.getInstance().processorUrl
        // The device id is read on each call and sent with the signup and sign-in requests, but
        // updateUser sends none.
        val deviceUuid = Utils.getDeviceId()

        val request = OAuthSignupRequest
                .Builder(endpoint, token, providerType, "YOUR_APP_ID", deviceUuid)
                .build()

        // The explicit type argument fixes the response as UserLoginResponse, the input type that
        // NorranexUserTransformer expects.
        return NorranexApiClient.getInstance().execute<UserLoginResponse>(request)
                .compose(NorranexUserTransformer())
    }

    override fun searchTemplates(offset: Int, pageSize: Int, query: String): Single<TemplateResponse> {
        val endpoint = NorranexApplication.getInstance().processorUrl
        // Paging works as in getTemplates, with the same offset-to-page division and the same
        // failure on a zero pageSize. Only query is set here, in place of categoryId.
        val page = offset / pageSize
        val request = TemplateRequest.Builder().apply {
            this.apiEndpoint = endpoint
            this.query = query
            this.start = page
            this.pageSize = pageSize
        }.build()

        return NorranexApiClient.getInstance().execute(request)
                .compose(TemplatesTransformer())
    }

    /**
     * like, dislike and feedback are nullable and set as given, while email and userName are
     * required.
     */
    override fun sendFeedback(like: String?, dislike: String?, feedback: String?, email: String, userName: String): Completable {
        val sendFeedback = SendFormAppFeedback.Builder().apply {
            this.apiEndpoint = NorranexApplication.getInstance().processorUrl
            this.like = like
            this.dislike = dislike
            this.feedback = feedback
            this.email = email
            this.userName = userName
        }.build()

        // Feedback goes to processorUrl like the other calls. Any response content is dropped.
        return NorranexApiClient.getInstance().execute(sendFeedback)
                .flatMapCompletable { t -> Completable.complete() }
    }

    override fun sendInvitations(formId: String, emails: List<String>, userId: String): Completable {
        val invitations = InvitationRequest.Builder().apply {
            this.apiEndpoint = NorranexApplication.getInstance().processorUrl
            this.formId = formId
            this.fromUserId = userId
            // The whole email list goes into one request, so the returned Completable reports a
            // single outcome for all addresses.
            this.email = emails
        }.build()

        return NorranexApiClient.getInstance().execute(invitations)
                .flatMapCompletable { t -> Completable.complete() }
    }

    override fun signIn(login: String, password: String): Single<NorranexUser> {
        val endpoint = NorranexApplication.getInstance().processorUrl
        val deviceUuid = Utils.getDeviceId()

        // Login sends a fixed app state and app id along with the device id, email and password.
        // The resulting user is taken from the response's data by NorranexUserTransformer.
        val userLoginRequest = UserLoginCommand
                .Builder(endpoint)
                .setAppState("0")
                .setAppId("YOUR_APP_ID")
                .setDeviceId(deviceUuid)
                .setEmail(login)
                .setPassword(password)
                .build()

        return NorranexApiClient.getInstance().execute<UserLoginResponse>(userLoginRequest)
                .compose(NorranexUserTransformer())
    }

    /**
     * Registration sets the same fields as signIn except the app state, and returns the new user
     * the same way.
     */
    override fun signUp(login: String, password: String): Single<NorranexUser> {
        val endpoint = NorranexApplication.getInstance().processorUrl
        val deviceUuid = Utils.getDeviceId()

        val userRegisterRequest = UserAddCommand
                .Builder(endpoint)
                .setAppId("YOUR_APP_ID")
                .setDeviceId(deviceUuid)
                .setEmail(login)
                .setPassword(password)
                .build()

        return NorranexApiClient.getInstance().execute<UserLoginResponse>(userRegisterRequest)
                .compose(NorranexUserTransformer())
    }

    /**
     * Changes a form's name. appName may be null, and the reply is dropped once the request
     * succeeds.
     */
    override fun updateForm(formId: String, userId: String, appName: String?): Completable {
        val updateRequest = UpdateAppRequest.Builder().apply {
            this.apiEndpoint = NorranexApplication.getInstance().processorUrl
            this.appDbId = formId
            this.appName = appName
            this.userId = userId
        }.build()
        return NorranexApiClient.getInstance().execute(updateRequest)
                .flatMapCompletable { Completable.complete() }
    }

    /**
     * This user call sends no device id. phone, company and companySize may be null and go
     * straight to the builder.
     */
    override fun updateUser(userId: Int, email: String, name: String, phone: String?, company: String?, companySize: String?): Single<NorranexUser> {
        val endpoint = NorranexApplication.getInstance().processorUrl

        val updateUserRequest = UserUpdateCommand.Builder(endpoint)
                .setUserId(userId)
                .setNewEmail(email)
                .setNewName(name)
                .setPhone(phone)
                .setCompany(company)
                .setCompanySize(companySize)
                .build()

        return NorranexApiClient.getInstance().execute<UserLoginResponse>(updateUserRequest)
                .compose(NorranexUserTransformer())
    }

    /**
     * Returns an empty list when either result or its forms list is null, so callers never receive
     * null forms.
     */
    private class FormResponseTransformer : SingleTransformer<FormResponseList, List<Form>> {
        override fun apply(t: Single<FormResponseList>): Single<List<Form>> {
            return  t.map {
                // For example, a response with no result yields a new empty ArrayList rather than
                // an error.
                if (it.result?.forms != null) it.result?.forms!! else ArrayList()
            }
        }
    }

    private class InboxFormResponseTransformer : SingleTransformer<InboxFormsResponse, List<InboxForm>> {
        override fun apply(t: Single<InboxFormsResponse>): Single<List<InboxForm>> {
            return t.map {
                if (it.result?.forms != null) it.result?.forms!! else ArrayList()
            }
        }
    }

    /**
     * Unlike the form transformers, result is read without a safe call here. Only a missing
     * reports list is replaced.
     */
    private class ReportsTransformer : SingleTransformer<ReportsResponse, ReportsList> {
        override fun apply(t: Single<ReportsResponse>): Single<ReportsList> {
            return t.map {
                // When reports is null, a new ReportsList built from an empty list and 0 takes the
                // place of the server's result.
                if (it.result.reports != null)
                    it.result
                else
                    ReportsList(emptyList(), 0)
            }
        }
    }

    /**
     * Applies the same rule as ReportsTransformer using takeIf: result is kept only when its
     * reports list is non-null.
     */
    private class InboxReportsTransformer : SingleTransformer<InboxReportsResponse, InboxReportsList> {
        override fun apply(t: Single<InboxReportsResponse>): Single<InboxReportsList> =
                t.map { it.result.takeIf { it.reports != null } ?: InboxReportsList(emptyList(), 0) }
    }

    /**
     * Passes result through unchanged. RxJava 2 map turns a null result into a
     * NullPointerException error on the Single.
     */
    private class ReportDataTransformer : SingleTransformer<ReportDataResponse, ReportData> {
        override fun apply(t: Single<ReportDataResponse>): Single<ReportData> {
            return t.map {
                it.result
            }
        }
    }

    /**
     * Passes result through in the same way as ReportDataTransformer, for inbox report data.
     */
    private class InboxReportDataTransformer : SingleTransformer<InboxReportDataResponse, InboxReportData> {
        override fun apply(t: Single<InboxReportDataResponse>): Single<InboxReportData> =
                t.map { it.result }
    }

    private class InvitationDataTransformer : SingleTransformer<InvitationListResponse, List<Invitation>>{
        override fun apply(t: Single<InvitationListResponse>): Single<List<Invitation>> {
            // A null invitations list becomes an empty ArrayList, so getInvitations always emits a
            // list.
            return t.map { if (it.result.invitations != null) it.result.invitations else ArrayList() }
        }
    }

    private class TemplateCategoriesTransformer : SingleTransformer<TemplateCategoriesResponse, TemplateCategoriesResponse>{
        override fun apply(t: Single<TemplateCategoriesResponse>): Single<TemplateCategoriesResponse> {
            return t.map {
                // Fills in the list on the server's own object instead of copying it. The returned
                // response is the same instance, with categories set to an empty list when it
                // arrived null.
                if (it.result.categories == null) {
                    it.result.categories = emptyList()
                }

                // The labeled return hands the same, possibly modified, response object back to
                // map.
                return@map it
            }
        }
    }

    private class TemplatesTransformer : SingleTransformer<TemplateResponse, TemplateResponse>{
        override fun apply(t: Single<TemplateResponse>): Single<TemplateResponse> {
            return t.map {
                // Applies the same in-place fill for templates, shared by getTemplates and
                // searchTemplates.
                if (it.result.templates == null) {
                    it.result.templates = emptyList()
                }

                return@map it
            }
        }
    }

    /**
     * Unwraps the user from the data field of the login response for signIn, signUp, oAuthSignup
     * and updateUser. RxJava 2 map reports a null data as an error rather than emitting it.
     */
    private class NorranexUserTransformer : SingleTransformer<UserLoginResponse, NorranexUser> {
        override fun apply(response: Single<UserLoginResponse>): Single<NorranexUser> {
            return response
                    .map { userLoginResponse -> userLoginResponse.data }
        }
    }
}
