/*
 * Sends a match request for a user and reports the outcome to a listener, a toast or a dialog.
 * sendMatch first runs checkProfileRequired, which can stop the request and show a profile dialog.
 * Otherwise it calls the concern API and holds the result back until a minimum time, chosen by
 * source, has passed since the call began. On success onMatchModel caches the remaining count,
 * posts a MatchEvent, tells the listener and deletes the local row on the database looper. On
 * failure onMatchError shows a dialog or toast and tells the listener with status -1.
 */
package com.ellelor.findme.ui.match2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.cache.PrefCache;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.ellelor.findme.event.MatchEvent;
import com.ellelor.findme.model.AddMatchModel;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.dialog.CheckProfileDialog;
import com.ellelor.findme.ui.dialog.MatchUseupDialog;
import com.netease.nim.uikit.RxBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.concurrent.TimeUnit;

public class MatchController {

	/** 匹配等待 */
	private static final int GIVE_LOVE_WAITING_TIME = 1800;
	private static final int GIVE_LOVE_WAITING_TIME_PPT = 700;

	private Context context;
	private MatchListener listener;

	public MatchController(Context context) {
		this.context = context;
	}

	/**
	 * Returns how much longer to wait so the total time since beforeTime reaches the source's
	 * waiting time: 1800 ms for source 0, 700 for source 1, 0 otherwise. E.g. source 0 with 500 ms
	 * used gives 1300; with 2000 ms used it gives 0.
	 */
	private long getRemainingDelay(long beforeTime, int source) {
		int waitingTime;
		if (source == 0) {
			waitingTime = GIVE_LOVE_WAITING_TIME;
		} else if (source == 1) {
			waitingTime = GIVE_LOVE_WAITING_TIME_PPT;
		} else {
			waitingTime = 0;
		}
		long usedMs = (SystemClock.uptimeMillis() - beforeTime);
		return  usedMs <= waitingTime ? waitingTime - usedMs :  0;
	}

	private static void deleteMatch(MatchItem item) {
        DataProvider.getDatabase().matchItemDao().deleteByUserId(item.getUserId());
	}

	private void handleMatchResult(MatchItem item, int source, AddMatchModel result) {
		onMatchModel(item, result, source);
	}

	@SuppressLint("CheckResult")
	private void onMatchModel(MatchItem item, AddMatchModel model, int source) {
		int matchStatus = model.getPairStatus();
		// The remaining count from the response is cached under "LEFT_NUM".
		PrefCache.putInt("LEFT_NUM", model.getRestLoveCount());
		// The second argument is true only when the source is 0.
		RxBus.get().post(new MatchEvent(1, source == 0, item));
		if (listener != null) listener.onMatch(matchStatus, item);
		// The row is deleted on the database looper to keep database work off the main thread; any
		// error there goes to an empty consumer and is dropped.
		Observable.just(item)
				.observeOn(AndroidSchedulers.from(DataProvider.getDbLooper()))
				.subscribe(item1 -> deleteMatch(item1), Functions.emptyConsumer());
	}

	private void onMatchError(Throwable e) {
		// Only an ApiException with code 9007 shows MatchUseupDialog; every other error shows the
		// failure toast.
		if (e instanceof ApiException && ((ApiException) e).getCode() == 9007) {
			new MatchUseupDialog(context).show();
		} else {
			ToastUtils.showToast(context, R.string.add_love_fail);
		}
		if (listener != null) listener.onMatch(-1, null);
	}

	@SuppressLint("CheckResult")
	public void sendMatch(MatchItem item, int source) {
		if (checkProfileRequired()) {
			return;
		}
		// Taken before the request starts, so the delay counts from here, not from when the
		// response arrives.
		long beforeTime = SystemClock.uptimeMillis();
		DataProvider.getService(ConcernApi.class)
				.addConcern(AppSession.getCurrentAccount(), item.getUserId())
				.compose(RxUtils.ioToMainTransformer())
				.compose(RxUtils.optionalTransformer())
				.delay(r -> Observable.timer(getRemainingDelay(beforeTime, source), TimeUnit.MILLISECONDS))
				.observeOn(AndroidSchedulers.mainThread())
				.map(Optional::get)
				.subscribe(result -> handleMatchResult(item, source, result),
						e -> onMatchError(e));
		// Posted right after subscribing, before any response comes back.
		RxBus.get().post(new MatchEvent(0, item));
	}

	public void setMatchListener(MatchListener listener) {
		this.listener = listener;
	}

	@SuppressLint("CheckResult")
	public void sendMatchByUserId(String userId) {
		MatchItem row = new MatchItem(userId);
		// Source 2 has no minimum wait.
		sendMatch(row, 2);
	}

	/**
	 * 检查匹配前是否需要视频认证或完善资料
	 */
	public boolean checkProfileRequired() {
		// Returns true when the match must not be sent: no current user, video auth other than 2
		// (dialog type 0), or info progress under 50 while the PrefCache flag is unset. The flag
		// is set before the count check, so later calls skip that branch while it stays set. The
		// PrefsStore count caps the type 2 dialog at three showings; e.g. count 3 sets the flag
		// but returns false.
		UserInfo user = LoginSession.getCurrentUser();
		if (user == null) {
			return true;
		}
		if (user.getVideoAuth() != 2) {
			new CheckProfileDialog(context, 0).show();
			return true;
		}
		if (user.getInfoProgress() < 50 && !PrefCache.getBoolean("PROFILE_TIP")) {
			int count = PrefsStore.getIntOrZero("PROFILE_TIP");
			PrefCache.putBoolean("PROFILE_TIP", true);
			if (count < 3) {
				new CheckProfileDialog(context, 2).show();
				PrefsStore.putInt("PROFILE_TIP", count + 1);
				return true;
			}
		}
		return false;
	}


	/**
	 * On error the listener gets a negative status (-1) and a null match.
	 */
	public interface MatchListener {
		/**
		 * @param status 小于0: 发生错误
		 * @param match 匹配的用户
		 */
		void onMatch(int status, MatchItem match);
	}
}
