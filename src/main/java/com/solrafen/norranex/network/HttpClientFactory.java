/*
 * Builds and caches one shared OkHttpClient that logs headers, retries on a TLS handshake failure
 * and, in debug builds, logs timed call events. The retry goes through a second client derived
 * from the shared one and restricted to TLS 1.0 with a single cipher suite. Its interceptors are
 * removed, so a failed retry is not retried again. Event logging pairs a sequential call number
 * with the X-Request-Id header that ApiConverter puts on each request.
 */
package com.solrafen.norranex.network;

import com.solrafen.norranex.common.GlobalApplication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.Connection;
import okhttp3.ConnectionSpec;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public abstract class HttpClientFactory {

	private static final Object lock = new Object();
	private static OkHttpClient client;

	/**
	 * Built lazily under the lock and reused by every later call. The second null check stops two
	 * threads that both saw null from building two clients.
	 */
	public static OkHttpClient createHttpClient() {
		if (client == null) {
			synchronized (lock) {
				if (client == null) {
					final HttpLoggingInterceptor loggingInterceptor =
							new HttpLoggingInterceptor(s -> Timber.tag("OkHttp").d(s));
					// HEADERS logs request and response lines with their headers, but not the
					// bodies.
					loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
					OkHttpClient.Builder builder = new OkHttpClient.Builder();
					builder.addInterceptor(loggingInterceptor);
					builder.addInterceptor(new TlsInterceptor());
					if (GlobalApplication.getInstance().isDebug()) {
						builder.eventListenerFactory(PrintingEventListener.FACTORY);
					}
					client = builder.build();
				}
			}
		}
		return client;
	}

	/**
	 * Builds a new client on each call. It keeps the base client's settings apart from the
	 * interceptors and connection specs.
	 */
	public static OkHttpClient createHttpsClient() {
		OkHttpClient httpClient = createHttpClient();
		OkHttpClient.Builder builder = httpClient.newBuilder();
		builder.interceptors().clear();
		builder.connectionSpecs(Collections.singletonList(new ConnectionSpec
				.Builder(ConnectionSpec.COMPATIBLE_TLS)
				.tlsVersions(TlsVersion.TLS_1_0)
				.cipherSuites(CipherSuite.TLS_RSA_WITH_RC4_128_SHA)
				.build()));
		return builder.build();
	}


	private static class TlsInterceptor implements Interceptor {

		@Override
		public Response intercept(final Chain chain) throws IOException {
			final Request request = chain.request();
			// Only SSLHandshakeException triggers the retry, which sends the same request once
			// more through the restricted client; other IOExceptions propagate unchanged.
			try {
				return chain.proceed(request);
			} catch (final SSLHandshakeException e) {
				Timber.e("Handshake error. Try to use TLS");
				return HttpClientFactory.createHttpsClient().newCall(request).execute();
			}
		}
	}

	public static final class PrintingEventListener extends EventListener {
		private static final Factory FACTORY = new Factory() {
			final AtomicLong nextCallId = new AtomicLong(1L);

			@Override
			public EventListener create(final Call call) {
				// Ids start at 1 and keep growing across all calls in the process, so the log
				// lines of concurrent calls can be told apart.
				final long callId = nextCallId.getAndIncrement();
				String requestId = call.request().header("X-Request-Id");
				if (requestId == null) {
					requestId = "-";
				}
				// %04d pads the id to four digits, e.g. call 7 prints as 0007; a missing
				// X-Request-Id prints as "-".
				Timber.i("%04d %s%n", callId, requestId);
				return new PrintingEventListener(callId, System.nanoTime());
			}
		};

		final long callId;
		final long callStartNanos;

		PrintingEventListener(final long callId, final long callStartNanos) {
			this.callId = callId;
			this.callStartNanos = callStartNanos;
		}

		private void printEvent(final String name) {
			final long elapsedNanos = System.nanoTime() - callStartNanos;
			// Prints the time since the listener was created, in seconds with three decimals, e.g.
			// 1,234,567,890 ns prints as 1.235.
			Timber.i("%04d %.3f %s%n", callId, elapsedNanos / 1000000000d, name);
		}

		@Override
		public void callEnd(final Call call) {
			printEvent("callEnd");
		}

		@Override
		public void callFailed(final Call call, final IOException ioe) {
			printEvent("callFailed error:" + ioe.getMessage());
		}

		@Override
		public void callStart(final Call call) {
			printEvent("callStart");
		}

		@Override
		public void connectStart(final Call call, final InetSocketAddress inetSocketAddress, final Proxy proxy) {
			printEvent("connectStart");
		}

		@Override
		public void connectionAcquired(final Call call, final Connection connection) {
			printEvent("connectionAcquired");
		}

		@Override
		public void connectionReleased(final Call call, final Connection connection) {
			printEvent("connectionReleased");
		}

		@Override
		public void responseBodyEnd(final Call call, final long byteCount) {
			printEvent("responseBodyEnd");
		}
	}
}
