/*
 * Builds requests for the app's backend processor and for a few external URLs, and turns the
 * replies into app objects. Most public methods fill a RequestParams with a command and with ids
 * from GlobalApplication's config and user info. They then pass it to doNorranexRequest, which
 * adds the platform, code version, response flags and app state and posts it to the processor URL.
 * Without a handler the call blocks and yields a SyncCallResult, which the sync wrappers turn into
 * a value or a thrown exception. With a handler it runs as an AsyncTask, and a wrapping handler
 * parses the JSON or XML reply first. Data source adds and updates upload local media through
 * AwsWrapper before sending.
 */
package com.solrafen.norranex.network;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.solrafen.norranex.common.BaseAsyncHandler;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.ContentType;
import com.solrafen.norranex.config.UserLoginInfo;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.Business;
import com.solrafen.norranex.config.controls.BusinessList;
import com.solrafen.norranex.config.controls.Category;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceCustomCommandResult;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.JsonResponseParser;
import com.solrafen.norranex.config.database.SortOption;
import com.solrafen.norranex.config.database.adapter.DsValueAdapter;
import com.solrafen.norranex.config.database.entity.DsRequestParam;
import com.solrafen.norranex.config.database.entity.value.DsPhotoSetValue;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.parser.DataSourceSelectResultParser;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataQueryBase;
import com.solrafen.norranex.config.database.query.DataQueryFormatter;
import com.solrafen.norranex.config.database.query.DataQueryWithWhere;
import com.solrafen.norranex.config.database.query.DataSourceAddResult;
import com.solrafen.norranex.config.database.query.DataSourceOperationResult;
import com.solrafen.norranex.config.database.query.DataSourcePackedRequestResult;
import com.solrafen.norranex.config.database.query.DataSourceRemoveResult;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.DataSourceUpdateResult;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.query.UpdateDataQuery;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.config.iap.PurchaseHelper;
import com.solrafen.norranex.config.values.SDataUploadValue;
import com.solrafen.norranex.config.values.SDealValue;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.interfaces.UploadProgressListener;
import com.solrafen.norranex.network.amazon.AwsWrapper;
import com.solrafen.norranex.network.commands.ApiRequest;
import com.solrafen.norranex.network.commands.CustomListOperationCommand;
import com.solrafen.norranex.network.commands.GetAmazonTokenCommand;
import com.solrafen.norranex.network.commands.GetAppConfigCommand;
import com.solrafen.norranex.network.commands.GetAppInfoCommand;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.network.exceptions.ParseResponseException;
import com.solrafen.norranex.network.exceptions.NorranexApiException;
import com.solrafen.norranex.network.exceptions.NorranexClientException;
import com.solrafen.norranex.network.transferobjects.CommunityQuestion;
import com.solrafen.norranex.network.transferobjects.CommunityQuestionsResult;
import com.solrafen.norranex.network.transferobjects.CommunityResponse;
import com.solrafen.norranex.network.transferobjects.QRCode;
import com.solrafen.norranex.network.transferobjects.User;
import com.solrafen.norranex.utils.DateTimeUtils;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.GoogleLocalSearch;
import com.solrafen.norranex.utils.UserLoginInfoUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;

import org.apache.commons.io.Charsets;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class NewNorranexRequestor {

    /**
     * Read from GlobalApplication.getInstance() when the class is first loaded, so the application
     * object must exist before any use of this class. Every processor request carries it, because
     * doNorranexRequest adds it on each call.
     */
    public static int CODE_VERSION = GlobalApplication.getInstance().get_CODE_VERSION();

    /**
     * Sent as testedAppId, and only by postActions when the application runs in preview mode.
     */
    private final static String preview_appId = "YOUR_PREVIEW_APP_ID";

    /**
     * Created lazily by getSharedInstance and then reused; the constructor stays public, so other
     * instances with their own client can still be made.
     */
    private static NewNorranexRequestor commonInstance = null;

    /**
     * Shared by every GetRequest and PostRequest this instance builds, so all of them use the same
     * timeouts.
     */
    private final OkHttpClient httpClient;

    /**
     * Starts from the client returned by HttpClientFactory and rebuilds it through newBuilder,
     * which keeps that client's other settings, then sets 90-second connect, read and write
     * timeouts.
     */
    public NewNorranexRequestor() {
        OkHttpClient.Builder clientBuilder = HttpClientFactory.createHttpClient().newBuilder();
        httpClient = clientBuilder
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Copies each mapping entry into one JSON object sent as uploadTemplate. Every key must be a
     * String, or the cast throws ClassCastException before anything is added to params. An empty
     * map still sends an empty object.
     */
    private void addDataMappingParam(RequestParams params, HashMap mapping) throws JSONException {

        JSONObject uploadTemplateDic = new JSONObject();

        for (Object o : mapping.entrySet()) {
            Map.Entry me = (Map.Entry) o;
            uploadTemplateDic.put((String) me.getKey(), me.getValue());
        }
        params.add("uploadTemplate", uploadTemplateDic);
    }

    /**
     * The owner id is the current user's company id. It is added only when that id is non-empty,
     * so users without one send requests with no ownerId field at all.
     */
    private void addOwnerId(RequestParams params) {
        String ownerId = GlobalApplication.getInstance().getUserInfo().getCompanyId();
        if (StringUtils.isNotEmpty(ownerId)) {
            params.add("ownerId", ownerId);
        }
    }

    /**
     * Packs several queries into one request. Each map key becomes the id of its query's JSON, and
     * cmd is set to listOperation, so {"a": q} becomes {"commands":[{...q fields..., "id":"a",
     * "cmd":"listOperation"}]}. The same map is later given to parsePackedRequestResult, which
     * pairs the replies with queries by these ids. Values must be DataQueryBase instances and keys
     * Strings.
     */
    private void addQueriesToPackedParam(RequestParams params, Map queryIdMap) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray commands = new JSONArray();
        for (Object entry : queryIdMap.keySet()) {
            String id = (String) entry;
            DataQueryBase query = (DataQueryBase) queryIdMap.get(id);

            JSONObject item = query.toJson();
            item.put("id", id);
            item.put("cmd", "listOperation");
            commands.put(item);
        }
        json.put("commands", commands);
        params.add("commands", json);
    }

    /**
     * Adds whereClause only when formatWhereClauses returns a non-empty array, wrapped as
     * {"where":[...]}. A query with no conditions sends no whereClause field.
     */
    private void addWhereParam(RequestParams params, DataQueryWithWhere query) throws JSONException {

        JSONObject whereObj = new JSONObject();
        JSONArray whereClause = query.formatWhereClauses();
        if (whereClause.length() > 0) {
            whereObj.put("where", whereClause);
            params.add("whereClause", whereObj);
        }
    }

    /**
     * Sends the purchase state from PurchaseHelper as a boolean isSubscriber field; submitPdfForm
     * is the only caller here.
     */
    private void checkAndAddSubscriptionFlag(RequestParams params){
        boolean isSubscriptionPurchased = PurchaseHelper.isSubscriptionPurchased();
        params.add("isSubscriber", isSubscriptionPurchased);
    }

    /**
     * With a null handler, the GET runs on AsyncTask's thread pool and get() blocks the calling
     * thread until the body is returned. With a handler, the task is started and null is returned
     * at once, and the result reaches only the handler.
     */
    private String doGetRequest(String url, RequestParams params, AsyncHandler handler) throws InterruptedException, ExecutionException {
        String result = null;
        AsyncTask<Void, Void, String> task;

        task = new GetRequest(httpClient, url, params, handler);

        if (handler==null)
        {
            // executeOnExecutor with THREAD_POOL_EXECUTOR avoids the serial executor that plain
            // execute() uses, so this blocking wait does not sit behind other queued tasks.
            result = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get();
        }
        else
        {
            task.execute(new Void[0]);
        }

        return result;
    }

    /**
     * Shared by the search methods. The wrapper parses the reply with the given parser and
     * forwards the list. A parser exception is routed through onError, so the caller's handler
     * gets the error rather than a partial list. If starting the GET throws, the error is only
     * logged and the caller's handler gets no callback.
     */
    private void doGoogleSearch(final AsyncHandler handler, String url, final GoogleLocalSearch.SearchResultParser resultParser) {

        BaseAsyncHandler asyncHandler = new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    List array = resultParser.parse(json);
                    handler.onSuccess(array);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        };

        try {
            // A null params object means the URL is used as built, with no extra query fields.
            doGetRequest(url, null, asyncHandler);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Synchronous wrapper: it returns the response text, or throws the exception stored in the
     * result. It relies on the handler-less doNorranexRequest, which returns a SyncCallResult
     * instead of null.
     */
    private String doNorranexRequest(RequestParams params) throws NorranexClientException {
        SyncCallResult result = doNorranexRequest(params, null);
        if (!result.hasError()) {
            return result.validResponse;
        } else {
            throw result.exception;
        }
    }

    /**
     * The command's parameters are put into a fresh RequestParams, and that object is the one
     * doNorranexRequest extends with the common fields. Null is returned whenever a handler is
     * given.
     */
    private SyncCallResult executeCommand(ApiRequest cmd, AsyncHandler handler) {
        RequestParams params = new RequestParams();
        // Only the command's parameter entries are copied in, so the common fields added later go
        // into this new object and not into the command's own parameter map.
        params.getParams().putAll(cmd.getParams());
        if (null != handler) {
            doNorranexRequest(params, handler);
            return null;
        } else {
            return doNorranexRequest(params, null);
        }
    }

    /**
     * Serializes items as {"dataItems":[{"fields":[{"name","type","value"},...]},...]}. Fields
     * follow the data source's field definitions, so an item value whose key is not a defined
     * field id is dropped. An item with none of the defined fields gets an empty fields array.
     * Example: fields {title, photo} and an item with {title:"A"} give one entry, name "title",
     * value "A", with the value's own type.
     */
    private String getDataItems(List items, int dataSourceId) throws JSONException {

        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        DataSource dataSource = appConfig.getDataSourceById(dataSourceId);

        Map fields = dataSource.getFields();

        JSONObject json = new JSONObject();
        JSONArray dataItemsArr = new JSONArray();

        for (Object object : items) {
            DatasourceItem item = (DatasourceItem) object;

            Map<String, DsValue> values = item.getValues();
            JSONObject jsonItem = new JSONObject();
            JSONArray fieldsArr = new JSONArray();

            for (Object o : fields.entrySet()) {
                Map.Entry pair = (Map.Entry) o;
                DataField field = (DataField) pair.getValue();
                String fieldId = field.getId();


                // Only fields the item actually has are written; missing ones are left out, not
                // sent as empty strings.
                if (values.containsKey(fieldId)) {
                    DsValue value = values.get(fieldId);
                    // DsValueMapper turns the typed value into the string form sent to the
                    // processor; the type travels separately in the type key.
                    String valueStr = DsValueMapper.toString(value);

                    JSONObject jsonField = new JSONObject();
                    jsonField.put("name", fieldId);
                    jsonField.put("type", value.getType());
                    jsonField.put("value", valueStr);

                    fieldsArr.put(jsonField);
                }
            }

            jsonItem.put("fields", fieldsArr);

            dataItemsArr.put(jsonItem);
        }

        json.put("dataItems", dataItemsArr);

        return json.toString();
    }

    /**
     * Double-checked creation. The unsynchronized first check skips the lock once the instance
     * exists. The second check inside the class lock stops two threads that both saw null from
     * building two instances.
     */
    public static NewNorranexRequestor getSharedInstance() {
        if (commonInstance == null) {
            synchronized (NewNorranexRequestor.class) {
                if (commonInstance == null) {
                    commonInstance = new NewNorranexRequestor();
                }
            }
        }
        return commonInstance;
    }

    /**
     * Uses the user currently stored in GlobalApplication.
     */
    private JSONObject getUserInfo() {
        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        return getUserInfo(userInfo);
    }

    /**
     * Builds {"infoParams":[{key:value},...]}, with one single-key object per item. The items are
     * name, email, member id and user type, then three location entries when a location is known,
     * then OS release, device model and language. Because infoParams is put last, a JSONException
     * anywhere leaves the returned object empty instead of partly filled. userInfo must be
     * non-null.
     */
    public static JSONObject getUserInfo(UserLoginInfo userInfo) {

        JSONObject userInfoJson = new JSONObject();

        try {
            JSONArray infoParams = new JSONArray();

            JSONObject item_keyValue_user_userName = new JSONObject();
            item_keyValue_user_userName.put("user.userName", userInfo.getName());
            infoParams.put(item_keyValue_user_userName);

            JSONObject item_keyValue_user_email = new JSONObject();
            item_keyValue_user_email.put("user.emailAddress", userInfo.getEmail());
            infoParams.put(item_keyValue_user_email);

            JSONObject item_keyValue_user_memberId = new JSONObject();
            item_keyValue_user_memberId.put("user.memberId", userInfo.getMemberId());
            infoParams.put(item_keyValue_user_memberId);


            JSONObject item_keyValue_user_userType = new JSONObject();
            item_keyValue_user_userType.put("user.userType", userInfo.getUserType());
            infoParams.put(item_keyValue_user_userType);

            //LOCATION
            Location location = GlobalApplication.getInstance().getLocation();
            // Location entries are added only when GlobalApplication has a location. For latitude
            // 1.5 and longitude 2.5 this sends "user.location":"1.5,2.5" plus separate numeric
            // longitude and latitude entries.
            if (location != null) {
                JSONObject item_keyValue_user_location = new JSONObject();
                item_keyValue_user_location.put("user.location", location.getLatitude() + "," + location.getLongitude());
                infoParams.put(item_keyValue_user_location);

                JSONObject item_keyValue_user_location_longitude = new JSONObject();
                item_keyValue_user_location_longitude.put("user.location.longitude", location.getLongitude());
                infoParams.put(item_keyValue_user_location_longitude);

                JSONObject item_keyValue_user_location_latitude = new JSONObject();
                item_keyValue_user_location_latitude.put("user.location.latitude", location.getLatitude());
                infoParams.put(item_keyValue_user_location_latitude);
            }


            // DEVICE
            JSONObject item_keyValue_device_version = new JSONObject();
            item_keyValue_device_version.put("device.version", Build.VERSION.RELEASE);
            infoParams.put(item_keyValue_device_version);

            JSONObject item_keyValue_device_model = new JSONObject();
            item_keyValue_device_model.put("device.model", Build.MODEL);
            infoParams.put(item_keyValue_device_model);

            JSONObject item_keyValue_device_language = new JSONObject();
            item_keyValue_device_language.put("device.language", Locale.getDefault().getLanguage());
            infoParams.put(item_keyValue_device_language);

            userInfoJson.put("infoParams", infoParams);

        } catch (JSONException e) {
            // The exception is logged and not rethrown, so callers always get a JSONObject,
            // possibly empty.
            Timber.e(e, "on comiple user info");
        }

        return userInfoJson;
    }

    /**
     * Uploads into the "offline" folder with no progress listener. A NetworkException is wrapped
     * in IOException so the add and update paths deal with one checked type.
     */
    private String uploadFileOffline(String fileUrl, ContentType type, Integer ownerId, int appDbId) throws IOException {
        try {
            return uploadFileIfNeeded(fileUrl, "offline", type, null, ownerId, appDbId);
        } catch (NetworkException e) {
            throw new IOException(e);
        }
    }

    private void uploadImages(int dsId, Map values, Config appConfig, Integer ownerId, int appDbId) throws IOException {

        DataSource ds = appConfig.getDataSourceById(dsId);
        // When the data source is missing, nothing is uploaded and the values stay as they were;
        // the caller still sends its request.
        if (ds == null) {
            Timber.e("Unexpected datasource Datasource = %s", dsId);
            return;
        }

        for (Object o : values.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            Timber.d(key);

            DataField field = ds.getFieldById(key);
            if (field == null) {
                Timber.e("Unexpected datasource field Datasource=" + ds.getId() + " Field=" + key);
                continue;
            }

            ContentType contentType;
            // Maps the field's type string to a ContentType, which AwsWrapper uses when building
            // the upload path. Any unlisted type becomes UNKNOWN and is skipped below.
            switch (field.getFieldType()) {
                case "photoset":
                    contentType = ContentType.PHOTO_SET;
                    break;
                case "audio":
                    contentType = ContentType.AUDIO;
                    break;
                case "image":
                    contentType = ContentType.IMAGE;
                    break;
                case "video":
                    contentType = ContentType.VIDEO;
                    break;
                default:
                    contentType = ContentType.UNKNOWN;
                    break;
            }

            if (ContentType.UNKNOWN.equals(contentType)) {
                continue;
            }

            String value = (String) entry.getValue();
            if (StringUtils.isEmpty(value)) {
                Timber.d("Uploading image value is empty");
                continue;
            }

            String result = null;

            // Photo sets hold a JSON list of photos and are handled item by item; every other
            // media field holds a single path.
            if (ContentType.PHOTO_SET.equals(contentType)) {
                result = uploadPhotoSet(value, ownerId, appDbId);
            } else {
                result = uploadFileOffline(value, contentType, ownerId, appDbId);
            }

            // A null result means the file could not be found or there was nothing to replace, so
            // the original value is kept.
            if (result != null) {
                entry.setValue(result);
            }
        }
    }

    /**
     * Parses the JSON photo list and uploads each local photo, giving it the uploaded URL and a
     * thumbnail URL. The thumbnail is the text before the first "_orig" plus "_thumb.jpg", so
     * ".../abc_orig.jpg" gives ".../abc_thumb.jpg". A URL without "_orig" gets "_thumb.jpg"
     * appended to the whole string. An empty list returns null, so the caller keeps the original
     * value. The returned JSON contains all items, changed or not.
     */
    private String uploadPhotoSet(final String value, Integer ownerId, int appDbId) throws IOException {
        List<DsPhotoSetValue.PhotoItem> items = DsValueAdapter.parsePhotoItems(value);

        if (items.isEmpty()) {
            return null;
        }

        for (DsPhotoSetValue.PhotoItem item : items) {
            String photoUrl = item.url;

            String result = uploadFileOffline(photoUrl, ContentType.PHOTO_SET, ownerId, appDbId);

            // Remote photos come back unchanged from the upload call, and a missing local file
            // comes back as null. Both keep their url and thumbnail as parsed.
            if (result == null || !FileUtils.isLocalFile(photoUrl)) {
                continue;
            }

            item.url = result;
            item.thumbnail = result.split("_orig")[0] + "_thumb.jpg";
        }

        return new Gson().toJson(items);
    }

    /**
     * Asynchronous. The processor replies with a small XML text whose wrapper is stripped to get
     * the id: "<question><id>42</id></question>" becomes 42. Any other shape leaves non-digits
     * behind, and Integer.parseInt throws NumberFormatException. The question given to the handler
     * is built locally from the sent text, the current time and the current user's name.
     */
    public void addQuestion(final String text, final AsyncHandler handler) {
        final Config appConfig = GlobalApplication.getInstance().getAppConfig();
        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        RequestParams params = new RequestParams()
                .command("addQuestion")
                .add("userId", userInfo.getID())
                .add("appId", appConfig.getAppId())
                .add("text", text);

        doNorranexRequest(params, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                String id = result.replace("<question><id>", "").replace("</id></question>", "");
                User owner = new User();
                owner.setName(GlobalApplication.getInstance().getUserInfo().getName());
                CommunityQuestion newQuestion = new CommunityQuestion();
                newQuestion.setId(Integer.parseInt(id));
                newQuestion.setText(text);
                newQuestion.setDate(DateTimeUtils.convertDateToLocalString(new Date(), "datetime"));
                newQuestion.setUser(owner);

                handler.onSuccess(newQuestion);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    /**
     * Asynchronous. Like addQuestion, it strips the reply's wrapper to get the id, but it keeps
     * the id as a String, so no number parsing can fail here. The response passed on is built
     * locally from the text, the current time and the user's name.
     */
    public void addResponse(int id, final String text, final AsyncHandler handler) {
        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        RequestParams params = new RequestParams()
                .command("addResponse")
                .add("userId", userInfo.getID())
                .add("questionId", id)
                .add("text", text);

        doNorranexRequest(params, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                String id = result.replace("<response><id>", "").replace("</id></response>", "");
                CommunityResponse newResponse = new CommunityResponse();
                User owner = new User();
                owner.setName(GlobalApplication.getInstance().getUserInfo().getName());
                newResponse.setId(id);
                newResponse.setText(text);
                newResponse.setDate(DateTimeUtils.convertDateToLocalString(new Date(), "datetime"));
                newResponse.setUser(owner);

                handler.onSuccess(newResponse);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    /**
     * Synchronous. The command goes in as a plain cmd field with store name, coordinates, rating
     * and text, and the raw JSON reply text is returned. Failures are thrown as
     * NorranexClientException.
     */
    public String addReview(Integer userId, float rating, String reviewText, String name, double lat, double lng) throws NorranexClientException {

        RequestParams params = new RequestParams()
                .add("cmd", "addReview")
                .add("storeType", "physical")
                .add("userId", userId)
                .add("rating", rating)
                .add("text", reviewText)
                .add("storeName", name)
                .add("latitude", lat)
                .add("longitude", lng)
                .add("format", "json");

        return doNorranexRequest(params);
    }

    /**
     * Sends a listOperation add with the query's values as a JSON string in setClause. The reply
     * is parsed into a DataSourceAddResult. A JSON error while parsing becomes
     * ParseResponseException, and request failures are thrown by the synchronous
     * doNorranexRequest. Any local file paths must already have been replaced by uploaded URLs,
     * which performQuery does before calling this.
     */
    public DataSourceAddResult dataSourceAdd(AddDataQuery request) throws NorranexClientException {

        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        String deviceId = Utils.getDeviceId();

        RequestParams params = new RequestParams()
                .command("listOperation")
                .add("operation", "add")
                .add("userId", GlobalApplication.getInstance().getUserInfo().getId())
                .add("appDbId", appConfig.getAppDbId())
                .add("datasourceId", request.getDataSourceId())
                .add("deviceId", deviceId)
                .add("info", getUserInfo())
                .add("format", "json")
                .add("codeVersion", CODE_VERSION);

        addOwnerId(params);

        JSONObject setClause = new JSONObject();

        Map<String, String> values = request.getValues();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // A value that cannot be put is logged and left out, so the request still goes out
            // without it.
            try {
                setClause.put(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        params.add("setClause", setClause.toString());

        Timber.d(params.toString());

        String result = doNorranexRequest(params);

        Timber.d(result);

        try {
            return JsonResponseParser.parseDsAddResult(result);
        } catch (JSONException e) {
            Timber.e(e);
            throw new ParseResponseException("", e.getMessage(), e);
        }
    }

    /**
     * Sends several queries in one packageRequest. With a handler it returns null, and the parsed
     * result or any error reaches the handler. Without one it blocks and returns the parsed
     * result, and any parse failure is wrapped in IOException. queryIdMap is passed unchanged to
     * the parser so replies can be matched back to their queries by id.
     */
    public DataSourcePackedRequestResult dataSourcePackedRequest(final Map queryIdMap, final BaseAsyncHandler handler) throws IOException {

        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        String deviceId = Utils.getDeviceId();

        RequestParams params = new RequestParams();
        params.add("cmd", "packageRequest")
                .add("appDbId", appConfig.getAppDbId())
                .add("deviceId", deviceId)
                .add("userId", GlobalApplication.getInstance().getUserInfo().getId())
                .add("format", "json")
                .add("codeVersion", CODE_VERSION);

        addOwnerId(params);

        try {
            addQueriesToPackedParam(params, queryIdMap);
        } catch (JSONException e) {
            // This is an unchecked exception, so it is not covered by the declared IOException.
            throw new IllegalArgumentException("Cannot add query");
        }

        if (handler != null) {
            doNorranexRequest(params, new BaseAsyncHandler<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        DataSourcePackedRequestResult entity = JsonResponseParser.parsePackedRequestResult(queryIdMap, result);
                        handler.onSuccess(entity);
                    } catch (Exception e) {
                        handler.onError(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Timber.e(e.getMessage() != null ? e.getMessage() : e.toString());
                    handler.onError(e);
                }
            });
        } else {
            // getStringResult gets the response text from the blocking call's result before
            // parsing.
            SyncCallResult getResult = doNorranexRequest(params, null);
            String result = SyncCallResult.getStringResult(getResult);
            try {
                return JsonResponseParser.parsePackedRequestResult(queryIdMap, result);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return null;
    }

    /**
     * Sends a listOperation delete limited by the query's where clause. Success means the reply
     * listed at least one affected primary key, so deleting zero rows gives success false rather
     * than an exception. A Gson JsonParseException becomes ParseResponseException.
     */
    public DataSourceRemoveResult dataSourceRemove(RemoveDataQuery request) throws NorranexClientException {

        String deviceId = Utils.getDeviceId();
        Config appConfig = GlobalApplication.getInstance().getAppConfig();

        Timber.d("dataSourceRemove");

        RequestParams params = new RequestParams();
        params.command("listOperation");
        params.add("operation", "delete");
        params.add("userId", GlobalApplication.getInstance().getUserInfo().getId());
        params.add("appDbId", appConfig.getAppDbId());
        params.add("deviceId", deviceId);
        params.add("datasourceId", request.getDataSourceId());
        params.add("format", "json");
        params.add("codeVersion", CODE_VERSION);
        addOwnerId(params);

        try {
            addWhereParam(params, request);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot add where clause", e);
        }

        String result = doNorranexRequest(params);

        DataSourceRemoveResult remResult = new DataSourceRemoveResult();

        try {
            List affectedPrimaryKeys = JsonResponseParser.parseAffectedPrimaryKeys(result);
            remResult.setSuccess(!affectedPrimaryKeys.isEmpty());
            remResult.setAffectedPrimaryKeys(affectedPrimaryKeys);
        } catch (JsonParseException e) {
            throw new ParseResponseException("", e.getMessage(), e);
        }

        return remResult;
    }

    /**
     * Sends a listOperation select or aggregate, with paging, filters, extra request params and
     * sort order. It parses the reply using the data source's field definitions. Each returned
     * item then gets the query's parent item, so items loaded under a parent can reach it
     * afterwards.
     */
    public DataSourceSelectResult dataSourceSelect(SelectDataQuery request) throws NorranexClientException {

        Timber.d("dataSourceSelect");

        GlobalApplication applicationContext = GlobalApplication.getInstance();
        Config appConfig = applicationContext.getAppConfig();

        RequestParams params = new RequestParams();
        params.command("listOperation");
        // The aggregate function type picks the operation: NONE sends "select", and anything else
        // sends "aggregate" with the function's toString as function.
        if (request.getAggregateFunction().getFunctionType() == DataSourceEnums.AggregateFunctionType.NONE) {
            params.add("operation", "select");
        } else {
            params.add("operation", "aggregate");
            params.add("function", request.getAggregateFunction().toString());
        }
        params.add("userId", applicationContext.getUserInfo().getId());
        params.add("appDbId", appConfig.getAppDbId());
        params.add("deviceId", Utils.getDeviceId());
        params.add("datasourceId", request.getDataSourceId());
        params.add("format", "json");
        params.add("codeVersion", CODE_VERSION);
        params.add("start", request.getStart());
        params.add("pageSize", request.getPageSize());
        params.add("info", getUserInfo());
        addOwnerId(params);


        // Read before the request and attached to every parsed item below; a null parent is
        // attached as null.
        DatasourceItem parentItem = request.getParentDataSourceItem();


        try {
            addWhereParam(params, request);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot add where clause", e);
        }

        try {
            // Each DsRequestParam becomes name:value in one JSON object sent as a string. A
            // repeated name keeps its last value. A JSONException drops the whole requestParams
            // field, because params.add runs only after the loop finishes.
            if (request.getRequestParams() != null && !request.getRequestParams().isEmpty()) {
                JSONObject jsonParams = new JSONObject();
                for (DsRequestParam param : request.getRequestParams()) {
                    jsonParams.put(param.getName(), param.getValue());
                }
                params.add("requestParams", jsonParams.toString());
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        List<SortOption> sortOptions = request.getSortOptions();
        // Sent only when sort options exist, as the string form of {"orderBy": formatted clause}.
        if (sortOptions != null && !sortOptions.isEmpty()) {
            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("orderBy", DataQueryFormatter.formatSortClause(request));
                params.add("orderBy", jsonParams.toString());
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        String result = doNorranexRequest(params);

        // The parser needs the data source definition from the config to build typed values for
        // each item.
        DataSource dataSource = appConfig.getDataSourceById(request.getDataSourceId());
        DataSourceSelectResult selectResult;

        try {
            selectResult = DataSourceSelectResultParser.parseDsResponse(dataSource, result, request.getAggregates(),
                    request.getAggregateFunction());
        } catch (JSONException e) {
            throw new ParseResponseException("", e.getMessage(), e);
        }

        List<DatasourceItem> items = selectResult.getItems();

        // The parser's item list is changed in place, so the returned result holds items that
        // already point to the parent.
        for (DatasourceItem item : items) {
            item.setParentItem(parentItem);
        }

        return selectResult;
    }

    /**
     * Sends a listOperation update with the new values in setClause, built with the JSONObject map
     * constructor. Unlike remove, parse and JSON errors are logged and give success false instead
     * of being thrown. Request failures from doNorranexRequest still propagate as
     * NorranexClientException. Success means at least one primary key was affected.
     */
    public DataSourceUpdateResult dataSourceUpdate(UpdateDataQuery request) throws NorranexClientException {

        DataSourceUpdateResult dsResult = new DataSourceUpdateResult();

        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        JSONObject setClause = new JSONObject(request.getNewValues());

        try {
            RequestParams params = new RequestParams();
            params.command("listOperation");
            params.add("operation", "update");
            params.add("userId", GlobalApplication.getInstance().getUserInfo().getId());
            params.add("appDbId", appConfig.getAppDbId());
            params.add("setClause", setClause.toString());
            params.add("datasourceId", request.getDataSourceId());
            params.add("deviceId", Utils.getDeviceId());
            params.add("info", getUserInfo());
            params.add("format", "json");
            params.add("codeVersion", CODE_VERSION);

            // Without where items, no whereClause field is sent at all.
            if (!request.getWhereItems().isEmpty()) {
                addWhereParam(params, request);
            }
            addOwnerId(params);

            String result = doNorranexRequest(params);

            List affectedPrimaryKeys = JsonResponseParser.parseAffectedPrimaryKeys(result);

            dsResult.setSuccess(!affectedPrimaryKeys.isEmpty());
            dsResult.setAffectedPrimaryKeys(affectedPrimaryKeys);

        } catch (JsonParseException | JSONException e) {
            Timber.e(e);
            dsResult.setSuccess(false);
        }

        return dsResult;
    }

    public void destroy() {

    }

    /**
     * This posts to an arbitrary URL. None of the common fields that doNorranexRequest adds are
     * included here.
     */
    public String doPostRequest(String url, RequestParams params) throws NorranexClientException {
        String requestId = UUID.randomUUID().toString();
        PostRequest request = new PostRequest(httpClient, requestId, url, params);
        // PostRequest.execute returns its SyncCallResult directly, so this call blocks the calling
        // thread; the random request id only tags the request.
        SyncCallResult result = request.execute();

        if (result.hasError())
            throw result.exception;
        else
            return result.validResponse;
    }

    /**
     * Adds the common fields to the caller's params object itself, so a RequestParams reused for a
     * second call already holds them. It posts to the processor URL from GlobalApplication. With a
     * handler it starts a PostRequestAsync and returns null. Without one it blocks and returns the
     * SyncCallResult, which the caller must check with hasError.
     */
    SyncCallResult doNorranexRequest(RequestParams params, AsyncHandler handler) {
        String requestId = UUID.randomUUID().toString();

        // Fields sent with every processor request: platform 2, the code version, and
        // useCompression and encodeResponse both "false" as strings.
        params.add("platform", 2);
        params.add("codeVersion", CODE_VERSION);
        params.add("useCompression", "false");
        params.add("encodeResponse", "false");

        // An appState already set by the caller, as in getAppVersion and getQRCodes, is kept.
        // Otherwise the config's state is used. A missing config gives "", and no appState is
        // added.
        if (params.has("appState")) {
            Timber.d("Appstate:" + params.get("appState"));
        } else {
            Config appConfig = GlobalApplication.getInstance().getAppConfig();
            String appState = appConfig != null ? appConfig.getAppState() : "";
            if (appState.length() > 0)
                params.add("appState", appState);
        }

        // The random request id ties this log line to the request it describes.
        Timber.d("-> :" + requestId + ":" + params.toString());

        String norraNexProcessorUrl = GlobalApplication.getInstance().getProcessorUrl();
        PostRequest request = new PostRequest(httpClient, requestId, norraNexProcessorUrl, params);

        if (null != handler) {
            PostRequestAsync task = new PostRequestAsync(request, handler);
            task.execute();
            return null;
        } else {
            return request.execute();
        }
    }

    /**
     * Synchronous form: the command is sent without a handler, and the SyncCallResult comes back
     * unchecked.
     */
    public SyncCallResult executeCommand(ApiRequest cmd) {
        return executeCommand(cmd, null);
    }

    /**
     * Synchronous. A JSONException while parsing gives a result with success false rather than an
     * exception.
     */
    public DataSourceCustomCommandResult executeCustomListOperation(CustomListOperationCommand cmd) {

        String jsonStr = SyncCallResult.getStringResult(executeCommand(cmd));

        DataSourceCustomCommandResult result = null;

        try {
            result = JsonResponseParser.parseCustomDatasourceCommandResult(jsonStr);
        } catch (JSONException e) {
            Timber.e(e);
            result = new DataSourceCustomCommandResult();
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Copies the params, which must be String to String, and sends them to an outside URL. "GET"
     * blocks through doGetRequest. "POST" goes through doPostRequest, and its client exception is
     * wrapped in ExecutionException. The method test is exact and case-sensitive, so "get" or
     * "PUT" sends nothing and returns "".
     */
    public String executeExternalServerRequest(String url, Map params, String method) throws InterruptedException,
            ExecutionException {
        RequestParams requestParams = new RequestParams();

        Set<Map.Entry<String, String>> set = params.entrySet();
        for (Map.Entry<String, String> entry : set) {
            requestParams.add(entry.getKey(), entry.getValue());
        }

        if (method.equals("GET"))
            return doGetRequest(url, requestParams, null);
        else if (method.equals("POST"))
            try {
                return doPostRequest(url, requestParams);
            } catch (NorranexClientException e) {
                throw new ExecutionException(e);
            }
        return "";
    }

    /**
     * Synchronous; getStringResult gets the response text from the command's result.
     */
    public String getAmazonToken(GetAmazonTokenCommand cmd) {
        return SyncCallResult.getStringResult(executeCommand(cmd));
    }

    /**
     * Returns the raw SyncCallResult, so the caller decides how to handle an error.
     */
    public SyncCallResult getAppConfigExt(GetAppConfigCommand cmd) {
        return executeCommand(cmd);
    }

    /**
     * Synchronous. A stored exception is rethrown through sneakyThrow even though none is
     * declared, so callers may get a checked NorranexClientException they cannot catch by name. An
     * error result with no exception falls through and returns validResponse.
     */
    public String getAppInfo(GetAppInfoCommand cmd) {

        SyncCallResult result = executeCommand(cmd, null);
        if (result.hasError())
            if (result.exception != null) throw sneakyThrow(result.exception);

        return result.validResponse;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time and never checked. Since T is inferred as
        // RuntimeException at the call site, the compiler asks for no throws clause. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
        // sees that path end.
        throw (T) thrown;
    }

    /**
     * Synchronous. It returns the SyncCallResult unchecked, with the app id sent as appDbId and
     * the device type as a string.
     */
    public SyncCallResult getAppVersion(long appId, int appState) {
        Timber.d("getAppVersion");

        // appState is passed explicitly, so doNorranexRequest keeps it instead of using the
        // config's state.
        RequestParams params = new RequestParams()
                .command("getAppVersion")
                .add("appDbId", appId)
                .add("appState", appState)
                .add("format", "json");
        params.add("deviceType", Integer.toString(Utils.getDeviceType()));

        return doNorranexRequest(params, null);
    }

    /**
     * Fetches the place details for the business's stored reference, and the reply JSON is merged
     * into the same business by addInfoToBusiness. Parse errors reach the handler. An exception
     * while starting the GET is only logged, and the handler is not called.
     */
    public void getBusinessDetailsFromGoogle(final Business business, final AsyncHandler handler) {

        String url = GoogleLocalSearch.getPlaceDetailsUrl(business.getGoogleReference());

        AsyncHandler asyncHandler = new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    Business updatedBusiness = GoogleLocalSearch.addInfoToBusiness(business, json);
                    handler.onSuccess(updatedBusiness);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        };

        try {
            doGetRequest(url, null, asyncHandler);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Builds a nearby search around the current location for the category, then parses the reply
     * into a business list through doGoogleSearch. When no location is stored, getLatitude throws,
     * and the handler gets that error with no request sent.
     */
    public void getBusinessesListFromGoogle(String category, final AsyncHandler handler) {
        GlobalApplication appContext = GlobalApplication.getInstance();
        Location location = appContext.getLocation();

        String url = category;
        try {
            url = GoogleLocalSearch.getNearByUrl(location.getLatitude(), location.getLongitude(), category);
        } catch (Exception e) {
            // without a location no nearby search can be made
            handler.onError(e);
            return;
        }

        doGoogleSearch(handler, url, new GoogleLocalSearch.SearchResultParser() {
            @Override
            public List parse(String json) {
                return GoogleLocalSearch.getBusinessesList(json);
            }
        });
    }

    /**
     * Asynchronous. A null QR code id is sent as an empty string. Exceptions thrown while the
     * request is being started are passed to the handler instead of the caller.
     */
    public void getCoupon(String qrCodeId, String redeem, final AsyncHandler handler) {

        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();

        String qrCodeIdSt = (qrCodeId == null) ? "" : qrCodeId;
        RequestParams params = new RequestParams()
                .command("getCoupon")
                .add("qrCodeId", qrCodeIdSt)
                .add("format", "json")
                .add("appDbId", appConfig.getAppDbId())
                .add("deviceId", Utils.getDeviceId())
                .add("redeem", redeem)
                .add("userId", userInfo.getId());

        try {
            doNorranexRequest(params, handler);
        } catch (Exception e) {
            handler.onError(e);
        }
    }

    /**
     * Without a handler it blocks and returns the parsed string map, with any failure wrapped in
     * IOException. With a handler it returns null and sends the map or the error to the handler.
     */
    public Map getLocalizableStrings(long appDbId, final AsyncHandler handler) throws IOException {

        RequestParams params = new RequestParams().command("getLocalizableStrings").add("appDbId", appDbId).add("format", "json");

        if (handler == null) {
            SyncCallResult getRes = doNorranexRequest(params, null);
            try {
                String json = SyncCallResult.getStringResult(getRes);
                return JsonResponseParser.parseLocalizationStrings(json);
            } catch (Exception e) {
                Timber.e(e);
                throw new IOException(e);
            }
        }

        doNorranexRequest(params, new AsyncHandler() {
            @Override
            public void onSuccess(Object result) {
                // The cast makes the compiler pick the String overload below, not this method
                // again, so the reply must be a String or a ClassCastException is thrown.
                onSuccess((String) result);
            }

            public void onSuccess(String result) {
                try {
                    Map strings = JsonResponseParser.parseLocalizationStrings(result);
                    handler.onSuccess(strings);
                } catch (Exception e) {
                    handler.onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });

        return null;
    }

    /**
     * Asynchronous; the reply is XML parsed into Category objects, and parse failures go to the
     * handler through onError.
     */
    public void getNearbyCategories(String categoryControlId, Integer appId, final AsyncHandler handler) {
        Timber.d("getNearbyCategories");

        RequestParams params = new RequestParams()
                .command("getNearbyCategories")
                .add("controlId", categoryControlId)
                .add("appDbId", appId);

        doNorranexRequest(params, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<Category> categories = Category.getCategoriesFromXml(result);
                    handler.onSuccess(categories);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    public void getNearbyList(String categoryControlId, final AsyncHandler handler) {

        GlobalApplication appContext = GlobalApplication.getInstance();
        Location location = appContext.getLocation();

        // Asks for every business from offset 0 with Integer.MAX_VALUE as page size, so there is
        // no practical page limit. The reply is XML parsed into a BusinessList.
        RequestParams params = new RequestParams()
                .command("getBusinesses")
                .add("controlId", categoryControlId)
                .add("appId", appContext.getAppConfig().getAppId())
                .add("start", 0)
                .add("pageSize", Integer.MAX_VALUE);
        // Coordinates are sent only when a location is known; otherwise the request carries no
        // position.
        if (location != null) {
            params
                    .add("latitude", location.getLatitude())
                    .add("longitude", location.getLongitude());
        }

        doNorranexRequest(params, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                BusinessList businessList;
                try {
                    businessList = Business.getBusinessesFromXml(result);
                    List<Business> businesses = businessList.getBisnesses();
                    handler.onSuccess(businesses);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    /**
     * Asynchronous page of deals starting at start. The JSON reply is parsed by SDealValue into a
     * list for the handler.
     */
    public void getNotifications(int start, final AsyncHandler handler) {
        Config appConfig = GlobalApplication.getInstance().getAppConfig();

        RequestParams params = new RequestParams()
                .command("getDeals")
                .add("appId", appConfig.getAppId())
                .add("start", start)
                .add("format", "json")
                .add("deviceId", Utils.getDeviceId());

        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        // The check is by identity, so only the EMPTY_USER sentinel instance counts as logged out;
        // any other user object sends loggedUserId.
        if (userInfo != UserLoginInfo.EMPTY_USER)
            params.add("loggedUserId", userInfo.getID());

        doNorranexRequest(params, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String response) {
                List<SDealValue> deals = SDealValue.getDealsFromJson(response);
                handler.onSuccess(deals);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    /**
     * Sends the config's app state explicitly and asks for the first 25 codes. The XML reply is
     * read with DOM. For each qrCode element, its direct tag and content children supply the text.
     * Any exception, such as an empty tag element with no child node, sends the error to the
     * handler and drops the whole list.
     */
    public void getQRCodes(Integer appId, String deviceId, final AsyncHandler handler) {
        String appState = GlobalApplication.getInstance().getAppConfig().getAppState();

        RequestParams params = new RequestParams()
                .command("getQRCodes")
                .add("appState", appState)
                .add("appDbId", appId)
                .add("deviceId", deviceId)
                .add("start", 0)
                .add("pageSize", 25);

        try {
            doNorranexRequest(params, new AsyncHandler() {
                @Override
                public void onSuccess(Object result) {
                    onSuccess((String) result);
                }

                public void onSuccess(String result) {
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        // Entity references are kept as nodes in the tree rather than replaced by
                        // their text.
                        dbFactory.setExpandEntityReferences(false);
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document document = dBuilder.parse(new ByteArrayInputStream(result.getBytes()));
                        NodeList qrCodes = document.getElementsByTagName("qrCode");

                        int count = qrCodes.getLength();
                        List<QRCode> qrCodesParsed = new ArrayList<QRCode>();
                        for (int i = 0; i < count; i++) {
                            QRCode code = new QRCode();
                            Node qrCodeNode = qrCodes.item(i);
                            NodeList fields = qrCodeNode.getChildNodes();
                            int fieldsCount = fields.getLength();
                            for (int j = 0; j < fieldsCount; j++) {
                                Node field = fields.item(j);
                                String nodeName = field.getNodeName();
                                if ("tag".equals(nodeName)) {
                                    // The text comes from the first child node, which for a plain
                                    // element is its text node.
                                    code.setTag(field.getFirstChild().getNodeValue());
                                } else if ("content".equals(nodeName)) {
                                    code.setContent(field.getFirstChild().getNodeValue());
                                }
                            }
                            qrCodesParsed.add(code);
                        }

                        handler.onSuccess(qrCodesParsed);
                    } catch (Exception e) {
                        handler.onError(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    handler.onError(e);
                }
            });
        } catch (Exception e) {
            handler.onError(e);
        }
    }

    /**
     * Asynchronous; the JSON reply is parsed into a CommunityQuestionsResult for the handler, with
     * start as the offset.
     */
    public void getQuestions(int start, final AsyncHandler handler) {
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        RequestParams params = new RequestParams()
                .command("getQuestions")
                .add("appId", appConfig.getAppId())
                .add("start", start);

        doNorranexRequest(params, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                CommunityQuestionsResult questionsResult = JsonResponseParser.parseQuestionsResult(result);
                handler.onSuccess(questionsResult);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    /**
     * Synchronous. It returns the link parsed from the JSON reply, and request failures are
     * thrown.
     */
    public String getReportLink(String reportId) throws Exception {
        RequestParams params = new RequestParams();
        params.command("getReportLink")
                .add("reportId", reportId)
                .add("format", "json");

        String resultUrl = doNorranexRequest(params);
        return JsonResponseParser.parseLinkResponse(resultUrl);
    }

    /**
     * Asynchronous; the XML reply is parsed into CommunityResponse objects for the handler.
     */
    public void getResponses(int questionId, final AsyncHandler handler) {
        RequestParams params = new RequestParams()
                .command("getResponses")
                .add("questionId", questionId);

        doNorranexRequest(params, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                List<CommunityResponse> responses = CommunityResponse.getResponsesFromXml(result);
                handler.onSuccess(responses);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }

    /**
     * Synchronous. It sends store name, store type and coordinates with a start offset, and
     * returns the raw JSON reply text.
     */
    public String getReviews(String name, double lat, double lng, int start) throws NorranexClientException {

        RequestParams params = new RequestParams()
                .add("cmd", "getReviews")
                .add("storeName", name)
                .add("storeType", "physical")
                .add("latitude", lat)
                .add("longitude", lng)
                .add("start", start)
                .add("format", "json");

        return doNorranexRequest(params);
    }

    /**
     * The text is URL-encoded as UTF-8 before it goes into the web search URL. If building the URL
     * throws, the error is only logged and the search runs with an empty URL.
     */
    public void getSiteFromGoogle(String text, final AsyncHandler handler) {

        String url = "";
        try {
            url = GoogleLocalSearch.getWebSearchUrl(URLEncoder.encode(text, Charsets.UTF_8.name()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doGoogleSearch(handler, url, new GoogleLocalSearch.SearchResultParser() {
            @Override
            public List parse(String json) {
                return GoogleLocalSearch.getResultsByGoogleSearch(json);
            }
        });
    }

    /**
     * Chooses the operation by the query's run-time type. Adds and updates first upload local
     * media in their value maps, so the sent values hold URLs and not device paths, and then send.
     * Removes send directly. An IOException from uploading stops the operation before any data
     * request is made. Any other query type throws IllegalArgumentException.
     */
    public DataSourceOperationResult performQuery(DataQueryBase request, Config appConfig, Integer ownerId, int appDbId) throws NorranexClientException, IOException {
        if (request instanceof AddDataQuery) {
            int dsId = request.getDataSourceId();
            AddDataQuery addRequest = (AddDataQuery) request;

            uploadImages(dsId, addRequest.getValues(), appConfig, ownerId, appDbId);

            return dataSourceAdd(addRequest);
        } else if (request instanceof RemoveDataQuery) {
            return dataSourceRemove((RemoveDataQuery) request);
        } else if (request instanceof UpdateDataQuery) {
            int dsId = request.getDataSourceId();
            UpdateDataQuery updateRequest = (UpdateDataQuery) request;

            uploadImages(dsId, updateRequest.getNewValues(), appConfig, ownerId, appDbId);

            return dataSourceUpdate(updateRequest);
        }
        // Reached only for query types other than add, remove and update.
        throw new IllegalArgumentException("Invalid type of query");
    }

    /**
     * Fire-and-forget: nothing is returned, and the itemId argument is sent in the userId field.
     * Errors of type NorranexApiException are only logged, while other errors go to
     * BaseAsyncHandler's default onError.
     */
    public void postActions(String xml, int itemId) {
        String appId = GlobalApplication.getInstance().getAppConfig().getAppId();
        RequestParams params = new RequestParams()
                .command("postActions")
                .add("actions", xml)
                .add("appId", appId)
                .add("deviceId", Utils.getDeviceId())
                .add("userId", itemId);

        boolean isPreview = GlobalApplication.getInstance().isPreview();

        // Preview builds add testedAppId so the processor can tell which app is being tried out.
        if (isPreview) {
            params.add("testedAppId", preview_appId);
        }

        doNorranexRequest(params, new BaseAsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof NorranexApiException)
                    Timber.e("postActions:" + e.getMessage());
                else
                    super.onError(e);
            }
        });
    }

    /**
     * Asynchronous; the caller's handler receives the raw reply with no parsing here.
     */
    public void resendEmailConfirmation(String email, AsyncHandler handler) {
        Timber.d("resendConfirmation");
        GlobalApplication appContext = GlobalApplication.getInstance();
        Config appConfig = appContext.getAppConfig();

        RequestParams params = new RequestParams()
                .command("resendConfirmation")
                .add("deviceId", Utils.getDeviceId())
                .add("format", "json")
                .add("email", email)
                .add("appDbId", appConfig.getAppDbId());

        doNorranexRequest(params, handler);
    }

    /**
     * Without a handler it blocks and returns the reply text; with a handler it returns null, and
     * errors raised while starting the request go to the handler. A null QR code id is sent as "".
     */
    public String scanCoupon(String qrCodeId, String redeem, AsyncHandler handler) throws IOException {

        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();

        String qrCodeIdSt = (qrCodeId == null) ? "" : qrCodeId;
        RequestParams params = new RequestParams()
                .command("scanCoupon")
                .add("qrCodeId", qrCodeIdSt)
                .add("format", "json")
                .add("appDbId", appConfig.getAppDbId())
                .add("deviceId", Utils.getDeviceId())
                .add("redeem", redeem)
                .add("userId", userInfo.getId());

        String response = null;
        if (handler == null) {
            SyncCallResult result = doNorranexRequest(params, null);
            response = SyncCallResult.getStringResult(result);
        } else {
            try {
                doNorranexRequest(params, handler);
            } catch (Exception e) {
                handler.onError(e);
            }
        }

        return response;
    }

    /**
     * Asks the processor for a PDF of the items, either emailed or returned as a link. The address
     * and message have user tags replaced from the current user. The items are serialized by
     * getDataItems against the control's data source. When sendEmail is true the raw reply is
     * returned; otherwise a link is parsed from it.
     */
    public String sendDataItemsPDF(List dataItems, AdvancedControl control, String reportFileName, boolean sendEmail) throws Exception {
        String emailAddr = UserLoginInfoUtils.replaceUserTags(control.getEmailAddress(), GlobalApplication.getInstance().getUserInfo());
        // The sharing format is used only when the control's format is 0 and a sharing format is
        // present: format 0 with sharing 2 gives 2, and format 1 gives 1 whatever the sharing
        // value.
        int emailFormat = (control.getEmailFormat() == 0 && control.getEmailFormatForSharingFromApp().isPresent()) ? (Integer) control.getEmailFormatForSharingFromApp().get() : control.getEmailFormat();

        RequestParams params = new RequestParams();
        params.command("sendDataItemsPDF")
                .add("appDbId", GlobalApplication.getInstance().getAppConfig().getAppDbId())
                .add("datasourceId", control.getDataSourceId())
                .add("email", emailAddr)
                .add("emailFormat", emailFormat)
                .add("sendEmail", sendEmail)
                .add("includeUserInfo", control.getIncludeUserInfoToShare())
                .add("format", "json");

        if (control.hasPdfReportTemplate()) {
            params.add("pdfReportTemplateId", control.getPdfReportTemplateId());
        }

        // A file name is sent only for emailed reports with a non-empty name.
        if (StringUtils.isNotEmpty(reportFileName) && sendEmail) {
            params.add("reportFileName", reportFileName);
        }

        String sharingBinding = control.getSharingBinding();
        // The binding text must be valid JSON: it is parsed and sent as {"sharingBindings": ...}
        // in bindingData, and a parse error is thrown out of this method.
        if (StringUtils.isNotBlank(sharingBinding)) {
            JsonElement json = new JsonParser().parse(sharingBinding);
            JsonObject sharingData = new JsonObject();
            sharingData.add("sharingBindings", json);
            params.add("bindingData", sharingData);
        }

        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            params.add("userId", userInfo.getId());
        }

        if (StringUtils.isNotBlank(control.getSubject())) {
            params.add("subject", control.getSubject());
        }
        if (StringUtils.isNotBlank(control.getMessage())) {
            params.add("message", UserLoginInfoUtils.replaceUserTags(control.getMessage(), userInfo));
        }

        // Runs last, after every other field, so a JSONException here is thrown after the params
        // are built but before anything is sent.
        String dataItemsJson = getDataItems(dataItems, control.getDataSourceId());
        params.add("data", dataItemsJson);
        String resultUrl = doNorranexRequest(params);
        return sendEmail ? resultUrl : JsonResponseParser.parseLinkResponse(resultUrl);
    }

    public SyncCallResult submitPdfForm(String formId, String pdfTemplate, JsonArray jsonData, DatasourceItem parentItem, AsyncHandler handler) {
        Config appConfig = GlobalApplication.getInstance().getAppConfig();
        RequestParams params = new RequestParams()
                .command("pdfFormSubmit")
                .add("appDbId", appConfig.getAppDbId())
                .add("appId", appConfig.getAppId())
                .add("format", "json")
                .add("userReportType", 0)
                .add("userId", GlobalApplication.getInstance().getUserInfo().getId())
                .add("file", pdfTemplate);
        checkAndAddSubscriptionFlag(params);

        if (StringUtils.isNotBlank(formId)) {
            params.add("formId", formId);
        }

        JsonArray newJsonArray = new JsonArray();

        int i = 0;
        for (JsonElement element : jsonData) {
            JsonObject singleData = element.getAsJsonObject();
            if (singleData.has("type") && singleData.get("type").getAsString().equals("image")) {
                String value = element.getAsJsonObject().get("value").getAsString();
                if (StringUtils.isEmpty(value)) {
                    // An image entry with an empty value is left out of the sent data entirely,
                    // because the add below is skipped.
                    continue;
                }
                if (!value.startsWith("http")) {
                    // A file: URI is reduced to its path so File gets a plain file system path.
                    if (value.startsWith("file:")) {
                        value = Uri.parse(value).getPath();
                    }
                    File f = new File(value);
                    params.add("AttachedFile" + String.valueOf(i), f);

                    // The change is made on the element held in the caller's jsonData, so after
                    // this call that array holds the attachment names too.
                    element.getAsJsonObject().remove("value");
                    element.getAsJsonObject().addProperty("value", "AttachedFile" + String.valueOf(i));
                    ++i;
                }
            }
            newJsonArray.add(element);
        }

        JsonObject payload = new JsonObject();
        payload.add("data", newJsonArray);
        // When a parent item is given, its raw values go along as currentItem, converted to a JSON
        // tree by Gson.
        if (null != parentItem) {
            Gson converter = new Gson();
            JsonElement currentItemData = converter.toJsonTree(parentItem.getRawValues());
            payload.add("currentItem", currentItemData);
        }
        params.add("data", payload);

        return doNorranexRequest(params, handler);
    }

    /**
     * Uploads a file of rows for a multipleadd into the data source, with the field mapping sent
     * as uploadTemplate. A JSONException in the mapping is only printed, and the request goes out
     * without it. When handler is null nothing is sent at all.
     */
    public void uploadDataToDatasource(SDataUploadValue uploadValue, int dsId, final AsyncHandler handler) {
        String deviceId = Utils.getDeviceId();
        Config appConfig = GlobalApplication.getInstance().getAppConfig();

        Timber.d("uploadDataToDatasource");

        RequestParams params = new RequestParams();
        params.command("listOperation");
        params.add("operation", "multipleadd");
        params.add("datasourceId", dsId);
        params.add("appDbId", appConfig.getAppDbId());
        params.add("addType", uploadValue.getAddType());
        params.add("userId", GlobalApplication.getInstance().getUserInfo().getId());
        params.add("deviceId", deviceId);
        params.add("info", getUserInfo());
        params.add("codeVersion", CODE_VERSION);

        // The file at the loaded path is attached as the file field.
        File f = new File(uploadValue.getLoadedPath());
        params.add("file", f);

        try {
            addDataMappingParam(params, uploadValue.getFieldsMapping());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (handler != null) {
            doNorranexRequest(params, new BaseAsyncHandler<String>() {
                @Override
                public void onSuccess(String result) {
                    handler.onSuccess(result);
                }

                @Override
                public void onError(Exception e) {
                    handler.onError(e);
                }
            });
        }
    }

    public String uploadFileIfNeeded(final String fileUrl,
                                     String folder, ContentType contentType, UploadProgressListener uploadProgressListener,
                                     Integer ownerId, int appDbId) throws NetworkException {
        if (StringUtils.isEmpty(fileUrl)) {
            return fileUrl;
        }

        if (!FileUtils.isLocalFile(fileUrl)) {
            return fileUrl;
        }

        // Only file: URIs are parsed; any other local value is used as a path directly.
        String path = fileUrl.startsWith("file:") ? Uri.parse(fileUrl).getPath() : fileUrl;

        File f = new File(path);
        if (!f.isFile()) {
            Timber.e("Incorrect file path");
            return null;
        }

        String uniqueFileName = Utils.guid();

        String extension = FileUtils.getFileExtension(f);
        if (StringUtils.isNotBlank(extension)) {
            uniqueFileName += "." + extension;
        }

        // String.valueOf on a null Integer gives the text "null", which then becomes part of the
        // resource path.
        String ownerIdStr = String.valueOf(ownerId);

        AwsWrapper awsWrapper = AwsWrapper.get();
        String resourceUrl = awsWrapper.getResourceUrl(appDbId, ownerIdStr, contentType, folder, uniqueFileName);
        // The upload runs on the calling thread, and any progress updates go to the given
        // listener.
        URL uploadedUrl = awsWrapper.uploadFile(resourceUrl, f, uploadProgressListener);

        Timber.d("amazon image url: %s", uploadedUrl.toString());

        return uploadedUrl.toString();
    }

    /**
     * Asynchronous. The processor's JSON reply is parsed for a URL string, which is passed to the
     * handler.
     */
    public void verifyOAuth(int dataSourceId, final AsyncHandler handler) {
        UserLoginInfo userInfo = GlobalApplication.getInstance().getUserInfo();

        RequestParams params = new RequestParams();
        params.add("cmd", "verifyOAuth")
                .add("deviceId", Utils.getDeviceId())
                .add("dataSourceId", dataSourceId)
                .add("userId", userInfo.getId())
                .add("format", "json");

        doNorranexRequest(params, new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                String url = JsonResponseParser.parseVerifyOAuth(result);
                handler.onSuccess(url);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }
}
