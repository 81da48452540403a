/*
 * Runs app-config loading in ConfigLoader's source order, with a ConfigCache kept in a temporary
 * folder and a server-side provider whose version and config each test sets. load tries the
 * sources in turn, stores the first non-empty config in the cache with that source's version, and
 * returns it. A source that throws is skipped. The tests check three cases: the cache answers when
 * the server fails; only a higher version number, or the same number with the flag set, replaces
 * the cached config; and nothing comes back when both sources are empty.
 */
package com.solrafen.norranex.application.configloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * App-config loading as NorranexFormsAppLoader.loadConfig runs it: the sources (the cache and the
 * server) in ConfigLoader's order, the first non-empty config wins and is stored in the cache
 * with its version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigLoadingTest {

    /**
     * Each test gets a fresh directory, so the cache files one test writes are never seen by
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The server side of the loader: version and config as the server answers them. */
    private static final class Server extends ConfigProvider {
        /**
         * A null version together with a null config makes a server that cannot be reached:
         * getVersion returns null and getConfig throws.
         */
        final ConfigVersion version;
        final String config;

        Server(ConfigVersion version, String config) {
            this.version = version;
            this.config = config;
        }

        @Override
        public String getConfig() {
            // Throwing rather than returning null sends load through its catch block, which moves
            // on to the next source.
            if (config == null) {
                throw new IllegalStateException("server cannot be reached");
            }
            return config;
        }

        @Override
        public ConfigVersion getVersion() {
            return version;
        }

        @Override
        public boolean isRemote() {
            return true;
        }
    }

    /** The loop of NorranexFormsAppLoader.loadConfig, without the parsing. */
    private static String load(ConfigCache cache, ConfigProvider server) {
        // ConfigLoader fixes the order. The second test shows that when the versions are equal and
        // unflagged, the cache comes first.
        List<ConfigProvider> sources = new ConfigLoader(
                Arrays.<ConfigProvider>asList(new CachedConfigProvider(cache), server)).getSourcesSortedByVersion();
        for (ConfigProvider source : sources) {
            try {
                // The version is read before the config, so a source whose config call throws is
                // dropped before anything is stored.
                ConfigVersion version = source.getVersion();
                String config = source.getConfig();
                if (config != null && !config.isEmpty()) {
                    // When the cache itself wins, its own config is written back with its own
                    // version. When the server wins, the cache is replaced, and the next load
                    // reads that new config.
                    cache.store(config, version, false);
                    return config;
                }
            } catch (RuntimeException ignored) {
                // the loader logs and tries the next source
            }
        }
        // Reached only when every source threw or gave a null or empty config.
        return null;
    }

    @Test
    public void cachedConfigIsServedWhenTheServerCannotBeReached() throws Exception {
        ConfigCache cache = new ConfigCache(new File(tmp.getRoot(), "42_0"));
        // The empty cache gives nothing, so the server's version 3 config is returned and stored.
        assertEquals("{\"v\":3}", load(cache, new Server(new ConfigVersion(3, false), "{\"v\":3}")));

        Server unreachable = new Server(null, null);
        // With the server throwing, the cached version 3 config is served and stored again, so the
        // version stays 3.
        assertEquals("{\"v\":3}", load(cache, unreachable));
        assertEquals(3, cache.getVersion().getValue());
    }

    @Test
    public void newerServerVersionReplacesTheCachedConfig() throws Exception {
        File dir = new File(tmp.getRoot(), "42_0");
        ConfigCache cache = new ConfigCache(dir);
        cache.store("{\"v\":3}", new ConfigVersion(3, false), false);

        // Same number and same flag: the cached text wins over the server's different text.
        assertEquals("{\"v\":3}", load(cache, new Server(new ConfigVersion(3, false), "{\"v\":3,\"server\":true}")));
        // Same number 3 but with the flag set: the server's config is chosen and written to the
        // cache.
        assertEquals("{\"v\":3,\"server\":true}",
                load(cache, new Server(new ConfigVersion(3, true), "{\"v\":3,\"server\":true}")));
        // A higher number, 4 against 3, wins.
        assertEquals("{\"v\":4}", load(cache, new Server(new ConfigVersion(4, false), "{\"v\":4}")));

        // A new ConfigCache on the same directory reads version 4 back, so store writes to disk
        // and not only to memory.
        ConfigCache reopened = new ConfigCache(dir);
        assertEquals("{\"v\":4}", reopened.getConfig());
        assertEquals(4, reopened.getVersion().getValue());
    }

    @Test
    public void emptyCacheAndUnreachableServerGiveNoConfig() {
        ConfigCache cache = new ConfigCache(new File(tmp.getRoot(), "7_0"));
        // The empty cache gives no config and the server throws, so load returns null and nothing
        // is stored.
        assertNull(load(cache, new Server(null, null)));
        assertNull(cache.getConfig());
    }
}
