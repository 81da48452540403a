/*
 * Downloads a URL with a plain GET and writes the body to a local file, using the shared client
 * unless one is passed in. The string overloads parse the URL and delegate to the HttpUrl version.
 */
package com.solrafen.norranex.network;

import com.solrafen.norranex.network.exceptions.NorranexClientException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public abstract class FileDownloader {
	public static void download(final String url, final File destFile) throws NorranexClientException, IOException {
		download(url, destFile, HttpClientFactory.createHttpClient());
	}
	public static void download(final String url, final File destFile, OkHttpClient okHttpClient) throws NorranexClientException, IOException {
		final HttpUrl httpUrl = HttpUrl.parse(url);
		download(httpUrl, destFile, okHttpClient);
	}

	public static void download(final HttpUrl url, final File destFile, OkHttpClient okHttpClient) throws NorranexClientException, IOException {
		Timber.i("Downloading file: " + url.toString());
		final Response response = okHttpClient.newCall(new Request.Builder()
				.get()
				.url(url)
				.build())
				.execute();
		// Only a successful (2xx) status writes the file, replacing any existing content. Any
		// other status closes the response and throws NorranexClientException naming the URL.
		if (response.isSuccessful()) {
			FileOutputStream fos = new FileOutputStream(destFile);
			try {
				IOUtils.copy(response.body().byteStream(), fos);
			} finally {
				fos.close();
			}
			return;
		}
		response.close();
		throw new NorranexClientException("Request unsuccessful. Error loading file " + url.toString());
	}


}
