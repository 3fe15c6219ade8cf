/*
 * Serves the banner list from an in-memory cache in front of a network call. Both public methods
 * concatenate the cached list with the remote request and keep the first value that passes the
 * filter. Because concat subscribes in order and firstElement stops after one value, the network
 * is reached only when the cached value is rejected. Whichever list is chosen is written back into
 * the banners field, which the next call reads.
 */
package com.ellelor.findme.repo.data;

import com.ellelor.findme.model.Banner;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.MiscApi;
import com.ellelor.findme.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

public class BannerRepository {

    /**
     * The single shared instance is created lazily by getInstance, and its banners field is the
     * cache for every caller.
     */
    private static BannerRepository instance;

    private List<Banner> banners;

    public static BannerRepository getInstance() {
        if (instance == null) {
            instance = new BannerRepository();
        }
        return instance;
    }

    /**
     * Used by onErrorReturn: the throwable is ignored and an Optional wrapping null is returned in
     * its place.
     */
    private static Optional emptyOptional(Throwable throwable) {
        return new Optional<List<Banner>>(null);
    }

    private static boolean hasBanner(Optional<List<Banner>> optional) {
        return optional.isNotEmpty();
    }

    /**
     * Stores the list as the cache, then emits its first banner, or completes without a value when
     * the list is empty.
     */
    private ObservableSource firstBanner(Optional<List<Banner>> optional) {
        banners = optional.get();
        if (!banners.isEmpty()) {
            return Observable.just(banners.get(0));
        }
        return Observable.empty();
    }

    private List updateBanners(Optional<List<Banner>> optional) {
        banners = optional.get();
        return banners;
    }

    /**
     * Observable.just wraps the cache when this method is called, not at subscription, and the
     * cache is null until a list has been stored.
     */
    private Observable<Optional<List<Banner>>> cachedBanners() {
        return Observable.just(new Optional<>(banners));
    }

    private static boolean hasBannerList(Optional<List<Banner>> optional) {
        return optional.isNotEmpty();
    }

    /**
     * onErrorReturn sits last, so it also replaces failures raised inside both transformers.
     */
    private Observable<Optional<List<Banner>>> remoteBanners() {
        return DataProvider.getService(MiscApi.class)
                .getBannerList()
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .onErrorReturn(throwable -> emptyOptional(throwable));
    }

    /**
     * If neither the cached value nor the remote value passes the filter, the stream completes
     * without emitting.
     */
    public Observable<List<Banner>> getBanners() {
        final BannerRepository repo = this;
        return Observable.concat(cachedBanners(), remoteBanners())
                .filter(optional -> hasBannerList(optional))
                .firstElement()
                .toObservable()
                .map(optional -> repo.updateBanners(optional));
    }

    public Observable<Banner> getFirstBanner() {
        final BannerRepository repo = this;
        return Observable.concat(cachedBanners(), remoteBanners())
                .filter(optional -> hasBanner(optional))
                .firstElement()
                .toObservable()
                .flatMap(optional -> repo.firstBanner(optional));


    }
}
