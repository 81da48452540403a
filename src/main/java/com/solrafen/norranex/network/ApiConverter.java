/*
 * Turns API commands into OkHttp POST requests and parses response bodies back into each command's
 * declared response class with Gson. toRequest uses a URL-encoded form body when the command has
 * no files and a multipart body otherwise, and serialises every non-String parameter to JSON. It
 * logs the body and tags the request with the caller's request id. toResponse and handleAPIError
 * turn parse failures into the module's own exception types.
 */
package com.solrafen.norranex.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.solrafen.norranex.network.commands.ApiRequest;
import com.solrafen.norranex.network.exceptions.ErrorResponseParsingException;
import com.solrafen.norranex.network.exceptions.ParseResponseException;
import com.solrafen.norranex.network.exceptions.NorranexApiExceptionHelper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import timber.log.Timber;

class ApiConverter {
	private final Gson gson;

	ApiConverter(final Gson gson) {
		this.gson = gson;
	}

	/**
	 * Reads one value of the given class through Gson's adapter for it. A null reader yields null,
	 * and closing the JsonReader on return also closes the underlying reader.
	 */
	private Object fromJson(final Reader reader, final Class type) throws IOException {
		if (reader == null) {
			return null;
		}
		final TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
		try (JsonReader jsonReader = gson.newJsonReader(reader)) {
			return adapter.read(jsonReader);
		}
	}

	/**
	 * Each file part takes its content from the file at filePath, with the declared MIME type and
	 * file name. Plain parameters become text parts in the same string-or-JSON form used for form
	 * fields.
	 */
	private RequestBody makeMultipartRequestBody(final Map params, final Map files) {
		final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (final Map.Entry<String, Object> entry : ((Set<Map.Entry<String, Object>>) params.entrySet())) {
			builder.addFormDataPart(entry.getKey(), toJson(entry.getValue()));
		}
		for (final Map.Entry<String, ApiRequest.FileParams> entry : ((Set<Map.Entry<String, ApiRequest.FileParams>>) files.entrySet())) {
			final String name = entry.getKey();
			final ApiRequest.FileParams fileParams = entry.getValue();
			final MediaType type = MediaType.parse(fileParams.mimeType);
			final String fileName = fileParams.fileName;
			final RequestBody requestBody = RequestBody.create(type, new File(fileParams.filePath));
			builder.addFormDataPart(name, fileName, requestBody);
		}
		return builder.build();
	}

	private RequestBody makeSimpleRequestBody(final Map params) {
		final FormBody.Builder builder = new FormBody.Builder();
		for (final Map.Entry<String, Object> entry : ((Set<Map.Entry<String, Object>>) params.entrySet())) {
			builder.add(entry.getKey(), toJson(entry.getValue()));
		}
		return builder.build();
	}

	private void requestToLog(final String apiEndpoint, final RequestBody requestBody, final String requestId) {
		try {
			final Buffer buffer = new Buffer();
			requestBody.writeTo(buffer);
			Timber.i("-> " + requestId + "; apiEndpoint: " + apiEndpoint + "; body: " + buffer.readUtf8());
		} catch (final IOException e) {
			Timber.e(e);
		}
	}

	/**
	 * Strings pass through as they are, without JSON quotes. Anything else becomes its Gson JSON
	 * text, e.g. the integer 5 gives "5" and a list of 1 and 2 gives "[1,2]".
	 */
	private String toJson(final Object data) {

		if (data instanceof String) {
			return (String) data;
		} else {
			return gson.toJson(data);
		}
	}

	/**
	 * Returns the exception rather than throwing it. If the helper itself fails on the error body,
	 * the raw body, the cause and the HTTP code are kept in an ErrorResponseParsingException.
	 */
	Exception handleAPIError(String responseString, int code) {
		try {
			return NorranexApiExceptionHelper.fromResponse(responseString, code);
		} catch (final Exception e) {
			return new ErrorResponseParsingException(responseString, e, code);
		}

	}

	Request toRequest(final ApiRequest request, final String requestId) {
		String apiEndpoint = request.getApiEndpoint();
		Map params = request.getParams();
		Map files = request.getFiles();
		final RequestBody requestBody;

		if (files.isEmpty()) {
			requestBody = makeSimpleRequestBody(params);
		} else {
			requestBody = makeMultipartRequestBody(params, files);
		}
		// The body is copied into a buffer for the log before the request is built; a failure
		// while copying is only logged and does not stop the request.
		requestToLog(apiEndpoint, requestBody, requestId);
		return new Request.Builder().post(requestBody).addHeader("X-Request-Id", requestId).url(apiEndpoint).build();
	}

	Object toResponse(final ResponseBody responseBody, final ApiRequest request, final String requestId) throws ParseResponseException {
		final Class type = request.getResponseType();
		try {
			return fromJson(responseBody.charStream(), type);
		} catch (final Exception e) {
			// Any failure, including an adapter error, is wrapped together with the target class
			// name, so callers see which type could not be parsed.
			throw new ParseResponseException(type.getName(), e.getMessage(), e);
		}


	}

}
