package com.solrafen.norranex.application.configloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts the config sources in the order they should be tried: the newest version first. On equal
 * versions a local source comes before a remote one, so an unchanged config is not downloaded
 * again, unless the remote version is marked force update. Sources that cannot tell their
 * version come last, in their given order.
 */
public class ConfigLoader {

    private final List<ConfigProvider> sources;

    public ConfigLoader(List<ConfigProvider> sources) {
        this.sources = sources;
    }

    public List<ConfigProvider> getSourcesSortedByVersion() {
        final List<ConfigProvider> known = new ArrayList<>();
        final List<ConfigVersion> versions = new ArrayList<>();
        final List<ConfigProvider> unknown = new ArrayList<>();
        for (ConfigProvider source : sources) {
            ConfigVersion version = source.getVersion();
            if (version == null) {
                unknown.add(source);
            } else {
                known.add(source);
                versions.add(version);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < known.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int byVersion = versions.get(b).compareTo(versions.get(a));
                if (byVersion != 0) {
                    return byVersion;
                }
                return Integer.compare(rank(known.get(a), versions.get(a)), rank(known.get(b), versions.get(b)));
            }
        });
        List<ConfigProvider> sorted = new ArrayList<>();
        for (int i : order) {
            sorted.add(known.get(i));
        }
        sorted.addAll(unknown);
        return sorted;
    }

    /**
     * Among equal versions: a forced remote copy first, then local copies, then remote ones.
     */
    private static int rank(ConfigProvider source, ConfigVersion version) {
        if (source.isRemote()) {
            return version.isForceUpdate() ? 0 : 2;
        }
        return 1;
    }
}
