package com.solrafen.norranex.storage;

import android.content.Context;

/**
 * Where InternalStorageProvider keeps the files of the loaded app: under the application's own
 * storage, in a folder named by the app key, so that two apps never share files.
 */
public class StorageConfiguration {

	private final Context context;
	private final String appKey;

	private StorageConfiguration(Builder builder) {
		this.context = builder.context;
		this.appKey = builder.appKey;
	}

	public Context getContext() {
		return context;
	}

	public String getAppKey() {
		return appKey;
	}

	public static class Builder {
		private final Context context;
		private String appKey;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder setAppKey(String appKey) {
			this.appKey = appKey;
			return this;
		}

		/**
		 * Throws IllegalStateException without an app key.
		 */
		public StorageConfiguration build() {
			if (appKey == null || appKey.isEmpty()) {
				throw new IllegalStateException("StorageConfiguration needs an app key");
			}
			return new StorageConfiguration(this);
		}
	}
}
