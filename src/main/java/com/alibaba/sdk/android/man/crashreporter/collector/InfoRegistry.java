/*
 * Holds information providers and, on collectInfo, merges each provider's current map into the
 * given one in registration order.
 */
package com.alibaba.sdk.android.man.crashreporter.collector;

import com.alibaba.sdk.android.man.crashreporter.core.collector.common.InfoProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The information providers attached to one {@link Collector}; a later provider's value wins
 * for a key that two share.
 */
final class InfoRegistry {
    private final List<InfoProvider> providers = new CopyOnWriteArrayList<>();

    InfoRegistry(Collector owner) {
    }

    void register(InfoProvider provider) {
        providers.add(provider);
    }

    void collectInfo(Map<String, String> info) {
        for (InfoProvider provider : providers) {
            // Providers are read afresh on every collection; example: A gives {k=1} and B,
            // registered after it, gives {k=2}, so the result holds k=2.
            info.putAll(provider.getInfo());
        }
    }
}
