/*
 * Wraps another attachment source with an in-memory cache keyed by URL, with least-recently-used
 * eviction. The lookup happens at subscription time through defer, so each subscriber sees the
 * cache as it is then. A miss falls through to the delegate, and every success, including a hit,
 * is written back.
 */
package com.framework.ui.file_viewer.activity.alert_message.attachment;

import android.util.LruCache;

import com.framework.core.common.functional.Optional;
import com.framework.core.function.Supplier;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class CachedAttachmentSource implements AttachmentSource {

    /**
     * LruCache counts each entry as size one by default, so 100 is a limit on the number of
     * entries.
     */
    private final LruCache<String, Attachment> cache = new LruCache<>(100);

    private final AttachmentSource delegate;

    public CachedAttachmentSource(final AttachmentSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public Single<Attachment> fetch(String url) {
        return Single.defer(() -> fetchCached(url));
    }

    private SingleSource fetchCached(String url) throws Exception {
        final Optional<Single<Attachment>> cachedResult = Optional.ofNullable(cache.get(url))
                .map(Single::just);
        // This is wrapped in a supplier so the delegate is only called on a cache miss.
        final Supplier<Single<Attachment>> remoteResult = () -> fetchRemote(url);

        // Cached entries are served directly; anything else goes to the delegate and is stored
        return (cachedResult.isPresent() ? cachedResult.value : remoteResult.supply())
                .doOnSuccess((Attachment att) -> cacheResult(url, att));
    }

    private Single<Attachment> fetchRemote(String url) {
        return delegate.fetch(url);
    }

    private void cacheResult(String url, Attachment body) throws Exception {
        cache.put(url, body);
    }

}
