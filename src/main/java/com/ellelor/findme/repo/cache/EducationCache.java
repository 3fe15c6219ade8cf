/*
 * Supplies option lists for profile forms: a fixed degree list, per-type related-info lists from
 * the misc service, keyword searches, and the user's address. Per-type lists and the address
 * follow one pattern: emit the in-memory value if it passes the isNotEmpty filter, otherwise
 * request it, and keep the result for later callers. Keyword searches skip the cache entirely.
 * Only lists fetched with an empty keyword are stored in relatedByKey.
 */
package com.ellelor.findme.repo.cache;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ellelor.findme.model.Address;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.MiscApi;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class EducationCache {

    /**
     * Keyed by the int type passed to observeDegrees, and holds only lists fetched without a
     * keyword.
     */
    private SparseArray<List<RelatedInfo>> relatedByKey = new SparseArray<>();
    private List<RelatedInfo> degrees = new ArrayList<>();
    private Address address;

    public static EducationCache getInstance() {

        return Holder.instance;
    }

    /**
     * The four built-in degree entries all use id -1, and every subscriber receives this same list
     * instance.
     */
    public EducationCache() {
        degrees.add(new RelatedInfo(-1,"大专"));
        degrees.add(new RelatedInfo(-1,"本科"));
        degrees.add(new RelatedInfo(-1,"硕士"));
        degrees.add(new RelatedInfo(-1,"博士"));
    }

    /**
     * Each subscription receives the list and then completion, so operators that wait for
     * onComplete finish.
     */
    private void emitDegrees(ObservableEmitter<List<RelatedInfo>> emitter) {

        emitter.onNext(degrees);
        emitter.onComplete();
    }

    public Observable<List<RelatedInfo>> observeDegreeList() {
        return Observable.create(this::emitDegrees);
    }

    private void cacheDegrees(String keyword, int type, Optional<List<RelatedInfo>> options) {
        if (TextUtils.isEmpty(keyword)) {
            relatedByKey.put(type, options.get());
        }
    }

    private Observable<Optional<List<RelatedInfo>>> localDegrees(int type, String keyword) {
        // A non-empty keyword always yields an Optional wrapping null, which sends the lookup to
        // the remote source. With an empty keyword the cached list for the type is wrapped, or
        // null if none is held.
        return TextUtils.isEmpty(keyword) ? Observable.just(new Optional<>(relatedByKey.get(type))) :
                Observable.just(new Optional<>(null));
    }

    private Observable<Optional<List<RelatedInfo>>> remoteDegrees(int type, String keyword) {
        // doOnNext stores the response before the filter in observeDegrees sees it, so a later
        // call for the same type is served from memory.
        return DataProvider.getService(MiscApi.class)
                .getRelatedInfo(type, keyword)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .doOnNext(result -> cacheDegrees(keyword, type, result));
    }

    public Observable<List<RelatedInfo>> observeDegrees(int type) {
        // Example: the first call for type 3 finds nothing cached, requests the list and stores
        // it. A second call for type 3 emits the stored list without a request.
        return Observable.concat(localDegrees(type, null), remoteDegrees(type, null))
                .filter(Optional::isNotEmpty)
                .firstElement()
                .toObservable()
                .map(Optional::get);
    }

    public Observable<List<RelatedInfo>> requestDegrees(int type, String keyword) {
        // Always goes to the network with a null third argument, and the result is never cached.
        return DataProvider.getService(MiscApi.class)
                .searchRelatedInfo(type, keyword, null)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer());
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    private Observable<Optional<Address>> localAddress() {
        return Observable.just(new Optional<>(address));
    }

    private Observable<Optional<Address>> remoteAddress() {
        return DataProvider.getService(UserApi.class)
                .getAddress(AppSession.getCurrentAccount())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer());
    }

    private Address updateAddress(Optional<Address> options) {
        address = options.get();
        return address;
    }

    /**
     * Same local-then-remote pattern as observeDegrees. updateAddress stores whichever value was
     * emitted, so a fetched address is kept for later calls.
     */
    public Observable<Address> observeAddress() {
        return Observable.concat(localAddress(), remoteAddress())
                .filter(Optional::isNotEmpty)
                .firstElement()
                .toObservable()
                .map(this::updateAddress);
    }



    static class Holder {
        static final EducationCache instance = new EducationCache();
    }
}
