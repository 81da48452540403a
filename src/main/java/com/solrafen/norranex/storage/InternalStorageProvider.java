package com.solrafen.norranex.storage;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The folders of the loaded app. Kept files (pictures, photos, media, thumbnails) live under the
 * application's files folder, downloads and opened reports under its cache folder, which the
 * system may empty; each in a folder named by the app key. Set up by {@link #init} when the app
 * loads.
 */
public class InternalStorageProvider {

	private static volatile InternalStorageProvider instance;

	private final AppStorage appStorage;

	private InternalStorageProvider(StorageConfiguration configuration) {
		File files = new File(configuration.getContext().getFilesDir(), configuration.getAppKey());
		File cache = new File(configuration.getContext().getCacheDir(), configuration.getAppKey());
		appStorage = new AppStorage(files, cache);
	}

	/**
	 * Points the provider at the app of the given configuration; a later call replaces it.
	 */
	public static synchronized void init(StorageConfiguration configuration) {
		instance = new InternalStorageProvider(configuration);
	}

	/**
	 * Throws IllegalStateException before {@link #init}.
	 */
	public static InternalStorageProvider getInstance() {
		InternalStorageProvider provider = instance;
		if (provider == null) {
			throw new IllegalStateException("InternalStorageProvider is not initialised");
		}
		return provider;
	}

	public AppStorage getAppStorage() {
		return appStorage;
	}

	public static class AppStorage {
		private final Folder root;
		private final Folder pictures;
		private final Folder photos;
		private final Folder media;
		private final Folder thumbnails;
		private final Folder downloads;
		private final Folder reports;

		AppStorage(File files, File cache) {
			root = new Folder(files);
			pictures = new Folder(new File(files, "pictures"));
			photos = new Folder(new File(files, "photos"));
			media = new Folder(new File(files, "media"));
			thumbnails = new Folder(new File(files, "thumbnails"));
			downloads = new Folder(new File(cache, "downloads"));
			reports = new Folder(new File(cache, "reports"));
		}

		public Folder root() {
			return root;
		}

		/**
		 * Drawings and pictures taken for forms.
		 */
		public Folder pictures() {
			return pictures;
		}

		public Folder photos() {
			return photos;
		}

		/**
		 * Audio and video recordings.
		 */
		public Folder media() {
			return media;
		}

		public Folder thumbnails() {
			return thumbnails;
		}

		public Folder downloads() {
			return downloads;
		}

		public Folder reports() {
			return reports;
		}
	}

	/**
	 * One folder; it is created on the first file asked of it.
	 */
	public static class Folder {
		private final File dir;

		Folder(File dir) {
			this.dir = dir;
		}

		/**
		 * The file of that name in this folder; the file itself is not created.
		 */
		public File newFile(String name) {
			dir.mkdirs();
			return new File(dir, name);
		}

		/**
		 * The file of that name for the given version of its format ("settings", 2 gives
		 * "settings_v2"), so that a file written in another format is never read as this one.
		 */
		public File newFile(String name, int version) {
			return newFile(versioned(name, version));
		}

		/**
		 * The file that caches what the key (a URL or a name) stands for: always the same for
		 * the same key, named by the key's MD5 and keeping the key's extension, so that
		 * exists() tells whether it was fetched before.
		 */
		public File newCachedFile(String key) {
			return newFile(cachedName(key, extensionOf(key)));
		}

		public File newCachedFile(String key, int version) {
			return newFile(versioned(cachedName(key, extensionOf(key)), version));
		}

		/**
		 * As {@link #newCachedFile(String)}, with the given extension in place of the key's.
		 */
		public File newCachedFile(String key, String extension) {
			return newFile(cachedName(key, extension));
		}

		/**
		 * As {@link #newCachedFile(String, int)}, with the given extension in place of the key's.
		 */
		public File newCachedFile(String key, String extension, int version) {
			return newFile(versioned(cachedName(key, extension), version));
		}

		private static String cachedName(String key, String extension) {
			String hash = md5Hex(key);
			return extension == null || extension.isEmpty() ? hash : hash + "." + extension;
		}

		private static String versioned(String name, int version) {
			String extension = FilenameUtils.getExtension(name);
			String base = FilenameUtils.removeExtension(name) + "_v" + version;
			return extension.isEmpty() ? base : base + "." + extension;
		}

		/**
		 * The extension of the key's path, without a URL's query or fragment.
		 */
		private static String extensionOf(String key) {
			String path = key.split("[?#]", 2)[0];
			return FilenameUtils.getExtension(path.substring(path.lastIndexOf('/') + 1));
		}

		private static String md5Hex(String key) {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
				return String.format("%032x", new BigInteger(1, digest));
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
