/*
 * Supplies the chat UI kit's present delegate: it fetches the present list from the server and
 * caches it in memory, loads present records, sends presents and writes the returned balance into
 * the cached bill, and offers the wallet screen when credit is low. The presents field is the
 * state shared by the list methods. listPresent reads it through getPresents and falls back to
 * loadPresents, which refills it through setPresents.
 */
package com.ellelor.findme.session;

import android.app.Activity;
import android.content.Context;

import com.ellelor.findme.R;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.PresentApi;
import com.ellelor.findme.repo.cache.BillCache;
import com.ellelor.findme.model.BillInfo;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.ui.activity.WalletActivity;
import com.ellelor.findme.ui.dialog.NormalDialog;
import com.ellelor.findme.ui.dialog.PresentView;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.model.Present;
import com.netease.nim.uikit.model.PresentResult;
import com.netease.nim.uikit.session.present.PresentComponentInterface;
import com.netease.nim.uikit.session.present.PresentDelegate;
import com.netease.nim.uikit.session.present.PresentException;
import com.netease.nim.uikit.session.present.PresentListener;
import com.netease.nim.uikit.session.present.PresentLoadEntry;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

public class PresentDelegateImpl implements PresentDelegate {

    /**
     * Starts as null and is replaced each time loadPresents emits; getPresents wraps whatever it
     * currently holds.
     */
    private List<Present> presents;

    /**
     * A state of 200 counts as success: the server's new balance is copied into the cached
     * BillInfo, when one is cached, and the entry is re-emitted. Any other state, for example 500,
     * becomes a PresentException carrying that state and the server message, so subscribers
     * receive it on their error path.
     */
    private static ObservableSource handleSendResult(PresentLoadEntry entry, Result<PresentResult> result) {
        if (result.state() == 200) {
            BillInfo info = BillCache.getInstance().getBill();
            if (info != null) info.setBalance(result.data().getBalance());
            return Observable.just(entry);
        } else {
            return Observable.error(new PresentException(result.state(), result.message()));
        }

    }

    private static void openWallet(Activity context) {
        WalletActivity.start(context);
    }

    private void setPresents(Optional<List<Present>> optional) {
        this.presents = optional.get();
    }

    /**
     * Emits one Optional around the current field, which is empty-valued before the first
     * successful load.
     */
    public Observable<Optional<List<Present>>> getPresents() {
        return Observable.just(new Optional<>(presents));
    }

    /**
     * Requests the list for the logged-in account and converts the response to an Optional.
     * doOnNext stores each emitted value, so later listPresent calls can answer from memory.
     */
    public Observable<Optional<List<Present>>> loadPresents() {
        return DataProvider.getService(PresentApi.class)
                .getPresentList(AppSession.getCurrentAccount())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .doOnNext(this::setPresents);
    }

    @Override
    public String getPresentKey() {
        return "KEY_PRESENT_LIST";
    }

    @Override
    public Observable<List<Present>> listPresent() {
        // concat subscribes to loadPresents only after getPresents completes. If the cached
        // Optional is non-empty, firstElement takes it and disposes the chain, so no request is
        // made. If it is empty, the filter drops it and the network result is used. If both are
        // empty, the stream completes with no list.
        return Observable.concat(getPresents(), loadPresents())
                .filter(Optional::isNotEmpty)
                .firstElement().toObservable()
                .map(Optional::get);
    }

    @Override
    public Observable<List<PresentResult>> listPresentRecord(String account) {
        return DataProvider.getService(PresentApi.class)
                .getPresentRecords(AppSession.getCurrentAccount(), account)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer());
    }

    @Override
    public void onChargePrompt(int availableCredit, Activity activity) {
        // The right-hand button opens WalletActivity for the given activity; the left-hand button
        // only dismisses.
        new NormalDialog.Builder()
                .setContext(activity)
                .setTitleRes(R.string.hint)
                .setTextRes(R.string.credit_low)
                .setLeftText(R.string.iknow)
                .setRightText(R.string.recharge)
                .setRightCallback(() -> openWallet(activity))
                .build().show();
    }

    @Override
    public PresentComponentInterface presentListView(Context context, String sessionId, PresentListener listener) {
        // The view is created before it is returned, so the caller receives a built component.
        PresentView view = new PresentView(context, sessionId, listener);
        view.createView();
        view.setBackground(-1);
        return view;
    }

    @Override
    public Observable<PresentLoadEntry> sendPresent(String account, long balance, PresentLoadEntry entry) {
        // Sends only the id of the entry's present from the current account to the target account;
        // flatMap turns the server result into either the same entry or an error through
        // handleSendResult.
        return DataProvider.getService(PresentApi.class)
                .sendPresent(AppSession.getCurrentAccount(), account, entry.present.getId())
                .compose(RxUtils.ioToMainTransformer())
                .flatMap(result -> handleSendResult(entry, result));
    }

    @Override
    public void startChargeActivity(Context context) {
        WalletActivity.start(context);
    }
}
