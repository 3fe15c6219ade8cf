/*
 * Shows a paged, center-snapping list of recommended users and lets the user like each card. On
 * view creation the server is asked whether recommendations must be rebuilt. If so, the cached
 * tables are wiped and the list refreshes; otherwise the items, page, end flag and snap position
 * are restored from the database. matchCallback receives PagedList results, stores fetched pages
 * and switches between the list, loading and error views. Each snapped user is saved as a report,
 * and reports are uploaded every minute, on profile change and when the view is destroyed.
 */
package com.ellelor.findme.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ellelor.findme.ForegroundTracker;
import com.ellelor.findme.R;
import com.ellelor.findme.event.MatchEvent;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.login.ProfileDispatcher;
import com.ellelor.findme.model.Banner;
import com.ellelor.findme.model.Page;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.notification.CustomNotificationReceiver;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.cache.PrefCache;
import com.ellelor.findme.repo.data.BannerRepository;
import com.ellelor.findme.repo.data.PagedList;
import com.ellelor.findme.repo.database.dao.ReportDao;
import com.ellelor.findme.repo.database.enrty.BasicUser;
import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.repo.database.enrty.Record;
import com.ellelor.findme.repo.database.enrty.Report;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.repo.prefs.PrefsStore;
import com.ellelor.findme.ui.activity.MineActivity;
import com.ellelor.findme.ui.activity.WebViewActivity;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.animation.ScaleItemAnimator;
import com.ellelor.findme.ui.match2.MatchController;
import com.ellelor.findme.ui.uihelper.CenterSnapHelper;
import com.ellelor.findme.ui.uihelper.ItemScaleHelper;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.ui.viewholder.MatchViewHolder;
import com.ellelor.findme.ui.widget.MainTabView;
import com.ellelor.findme.util.FastClickChecker;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.RxBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

public class FindMeFragment extends NavigableFragment
    implements ProfileDispatcher.ProfileListener, CenterSnapHelper.OnSnapListener {
  @BindView(R.id.load_view)
  ImageView mLoadView;
  @BindView(R.id.head_view)
  MainTabView mHeadView;
  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;
  @BindView(R.id.smart_refresh_layout)
  SmartRefreshLayout mRefreshLayout;
  @BindView(R.id.error_view)
  View mErrorView;
  @BindView(R.id.error_text)
  TextView mErrorText;
  @BindView(R.id.error_button)
  TextView mErrorButton;
  @BindView(R.id.icon_ad)
  ImageView mIconAd;
  /**
   * Card at the snap center, set by onSnapViewChanged; updateLeftNum writes the remaining count
   * into it.
   */
  private MatchViewHolder currentHolder;
  private MatchController loveController;
  private MultiTypeAdapter<MatchItem> adapter;
  private PagedList<MatchItem> matchList;
  private ScaleItemAnimator scrollHelper;
  private ItemScaleHelper dividerHelper;
  private CenterSnapHelper uiHelper;
  private GifDrawable loadingDrawable;
  private Unbinder unbinder;
  private final CompositeDisposable viewDisposables = new CompositeDisposable();
  private Handler handler;
  /**
   * Set true by restoreList and false by resetList; onItemsInserted writes items to the database
   * only while it is false.
   */
  private boolean loaded;
  /**
   * Held as fields so that the same instances posted to handler can be cancelled with
   * removeCallbacks.
   */
  private Runnable updateLeftRunnable = this::updateLeftNum;
  private Runnable postRefreshRunnable = FindMeFragment::postRefreshEvent;
  /**
   * Registered in onCreateView and removed in onDestroyView. The first reloads the list and the
   * second removes a notified user, and both touch views.
   */
  private ForegroundTracker.ForegroundListener foregroundListener = this::reload;
  private CustomNotificationReceiver.CustomReceiveListener notificationListener = this::onMatchReceived;

  /**
   * Any status other than -1 removes the liked item and updates the remaining count 700 ms later.
   * A status of -1 cancels the pending refresh event and resets the heart so the card can be liked
   * again.
   */
  private void handleCheckResult(int position, int status, MatchItem item, MatchViewHolder holder) {
    if (status != -1) {
      removeMatchAt(position, item);
      handler.postDelayed(updateLeftRunnable, 700);
    } else {
      handler.removeCallbacks(postRefreshRunnable);
      holder.resetLoveIcon();
    }
  }

  /**
   * The list may have changed since the click, so the item at position is checked first. If it
   * differs, the item's current index is used, and nothing happens if it is gone. Example: a card
   * liked at 3 that is now at 2 after an earlier removal is removed at index 2.
   */
  private void removeMatchAt(int position, MatchItem item) {
    MatchItem find = matchList.getItem(position);
    if (find == null || !find.equals(item)) {
      int index = matchList.getItems().indexOf(item);
      if (index > -1) {
        matchList.removeItemAt(index);
        adapter.notifyItemRemoved(index);
        if (matchList.getSize() == 0) {
          showEmptyState();
        }
      }
    } else {
      matchList.removeItemAt(position);
      adapter.notifyItemRemoved(position);
      if (matchList.getSize() == 0) {
        showEmptyState();
      }
    }
  }

  @SuppressLint("CheckResult")
  private void startLoveAnimation(final int position, final MatchItem item, final MatchViewHolder holder) {
    loveController.sendMatch(item, 0);
    holder.startAnimation();
    handler.postDelayed(postRefreshRunnable, 700);
    loveController.setMatchListener((status, matchedItem) ->
        handleCheckResult(position, status, item, holder));
  }

  /**
   * Frees per-card resources whenever RecyclerView recycles a holder.
   */
  private void releaseHolder(RecyclerView.ViewHolder holder) {
    if (holder instanceof MatchViewHolder) {
      ((MatchViewHolder) holder).release();
    }
  }

  public View getHeadView() {
    return mHeadView;
  }

  /**
   * The icon and its click handler are set at once. The bitmap arrives later from Glide, is
   * center-cropped and is applied when ready.
   */
  private void showBanner(final Banner banner) {
    Glide.with(this).load(banner.getImageUrl()).asBitmap().centerCrop().into(
        new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource,
              com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
            mIconAd.setImageDrawable(new BitmapDrawable(getResources(), resource));
          }
        });
    mIconAd.setVisibility(View.VISIBLE);
    mIconAd.setOnClickListener((v) -> onBannerClicked(banner, v));
  }

  private void onBannerClicked(Banner banner, View view) {
    openWebPage(banner.getTitle(), banner.getContentUrl());
  }

  @SuppressLint("CheckResult")
  private void removeMatchItem(MatchItem item) {
    for (MatchItem one : matchList.getItems()) {
      if (!one.equals(item)) {
        continue;
      }
      matchList.removeItem(one);
      adapter.notifyDataSetChanged();
      if (matchList.getSize() == 0) {
        showEmptyState();
      }
      break;
    }
  }

  private static void saveReport(Report report) {
    DataProvider.getDatabase().reportDao().insert(report);
  }

  /**
   * Pulling up requests the next page.
   */
  private void onLoadMore(RefreshLayout layout) {
    resetList(false);
  }

  // Clears the cached match list, paging records and reports.
  private static void clearCache(ObservableEmitter emitter) {
    DataProvider.getDatabase().matchItemDao().deleteAll();
    DataProvider.getDatabase().recordDao().deleteAll();
    DataProvider.getDatabase().reportDao().deleteAll();
    emitter.onNext(0);
    emitter.onComplete();
  }

  /**
   * Stored under snap.position, which restoreList reads back.
   */
  private static void saveSnapPosition(Integer integer) {
    DataProvider.getDatabase().recordDao().insert(Record.getInt("snap.position", integer));
  }

  private void onTimerTick(Long tick) {
    uploadRecords();
  }

  private void openWebPage(String title, String url) {
    WebViewActivity.startWithTitle(getActivity(), url, title);
  }

  /**
   * A failed cache wipe still ends in a network refresh.
   */
  private void onLoadError(Throwable error) {
    resetList(true);
  }

  /**
   * Does nothing until initRefresh has created the GIF.
   */
  private void showLoading(boolean show) {
    if (loadingDrawable == null) {
      return;
    }
    if (show) {
      mLoadView.setVisibility(View.VISIBLE);
      loadingDrawable.start();
    } else {
      mLoadView.setVisibility(View.GONE);
      loadingDrawable.stop();
    }
  }

  private static boolean isNotFromRecommend(MatchEvent event) {
    return !event.isFromRecommend();
  }

  /**
   * Type 1 marks a viewed user; uploadRecords reads back only this type.
   */
  private static Report toReport(MatchItem matchItem) {
    return new Report(matchItem.getUserId(), 1);
  }

  /**
   * Receives the single value that clearCache emits after wiping the tables, then refreshes the
   * list.
   */
  private void onPositionFailed(Integer position) {
    resetList(true);
  }

  /**
   * Parses the JSON message into a BasicUser and removes the card carrying that user id.
   */
  private void onMatchReceived(String s, String message) {
    BasicUser user = JSON.parseObject(message, BasicUser.class);
    removeMatchItem(new MatchItem(user.getUserId()));
  }

  /**
   * If reading the cache fails, the caches are wiped and the list is refreshed.
   */
  private void onRestoreError(Throwable error) {
    loadSnapPosition();
  }

  /**
   * A non-empty cache restores the page counter, end flag and items, then scrolls to the saved
   * snap position, or to 0 when that position is out of range. For example, 10 cached items with a
   * saved position of 12 scroll to 0. An empty cache triggers a network refresh.
   */
  private void restoreList(List<MatchItem> dbList) {
    if (!dbList.isEmpty()) {
      int position = DataProvider.getDatabase().recordDao().getIntValue("snap.position");
      int page = DataProvider.getDatabase().recordDao().getIntValue("match.page");
      boolean provided = DataProvider.getDatabase().recordDao().getBooleanValue("match.all.provided");
      loaded = true;
      matchList.setPage(page);
      matchList.setEnded(provided);
      matchList.addItems(dbList);
      mRefreshLayout.setNoMoreData(provided);
      mRecyclerView.scrollToPosition((position >= dbList.size()) ? 0 : position);
    } else {
      resetList(true);
    }
  }

  @SuppressLint("CheckResult")
  private void loadFromSource(boolean rebuild) {
    if (rebuild) {
      loadSnapPosition();
    } else {
      loadFromCache();
    }
  }

  private static boolean isMatchType(MatchEvent event) {
    return event.getType() == 1;
  }

  /**
   * Reads every cached item; the argument only carries the chain onto the database looper.
   */
  private static List loadCachedList(Integer integer) {
    return DataProvider.getDatabase().matchItemDao().getAll();
  }

  private void onCacheError(Throwable error) {
    loadSnapPosition();
  }

  /**
   * Deletes the given reports after their ids have been sent, so the next upload skips them.
   */
  private static void saveReports(List reports) {
    DataProvider.getDatabase().reportDao().delete(reports);
  }

  /**
   * Clears loaded so that onItemsInserted stores whatever arrives next.
   */
  private void resetList(boolean refresh) {
    loaded = false;
    if (refresh) {
      matchList.refresh();
    } else {
      matchList.loadMore();
    }
  }

  private void initRefresh() {
    mRefreshLayout.setOnLoadMoreListener((layout) -> onLoadMore(layout));
    loadingDrawable = GifDrawable.createFromResource(getResources(), R.drawable.find_loading);
    mLoadView.setImageDrawable(loadingDrawable);
  }

  private void initRecycler() {
    uiHelper.attachToRecyclerView(mRecyclerView);
    dividerHelper.attach(mRecyclerView);
    scrollHelper.setRecyclerView(mRecyclerView);
    mRecyclerView.setAdapter(adapter);
    // Attaching this listener means recycled holders are released.
    mRecyclerView.setRecyclerListener((holder) -> releaseHolder(holder));
  }

  /**
   * The red dot shows while KEY_AVATAR is false; no avatar is set without a logged-in user.
   */
  private void initHead() {
    UserInfo member = LoginSession.getCurrentUser();
    mHeadView.setRedDotVisible(!PrefsStore.getBoolean("KEY_AVATAR"));
    if (member != null) {
      mHeadView.setAvatar(member.getAvatar(), R.drawable.def_avatar);
    }
  }

  @SuppressLint("CheckResult")
  private void subscribeBanners() {
    // Banner errors are ignored, so the ad icon just stays hidden.
    viewDisposables.add(BannerRepository.getInstance().getFirstBanner().subscribe(this::showBanner,
        Functions.emptyConsumer()));
  }

  @SuppressLint("CheckResult")
  private void loadMatchList() {
    DataProvider.getService(ConcernApi.class)
        .needRebuildRecommend(AppSession.getCurrentAccount())
        .compose(RxUtils.ioToMainTransformer())
        .compose(RxUtils.resultTransformer())
        .subscribe((rebuild) -> loadFromSource(rebuild), (e) -> onCacheError(e));
    showLoading(true);
    mRefreshLayout.setNoMoreData(false);
    mRefreshLayout.setVisibility(View.GONE);
    mErrorView.setVisibility(View.GONE);
  }

  @SuppressLint("CheckResult")
  private void loadFromCache() {
    // The read runs on the database looper; its result goes to restoreList.
    Observable.just(0).map((integer) -> loadCachedList(integer))
        .compose(RxUtils.looperTransformer(DataProvider.getDbLooper()))
        .subscribe((dbList) -> restoreList((List<MatchItem>) dbList),
            (e) -> onRestoreError(e));
  }

  @SuppressLint("CheckResult")
  private void loadSnapPosition() {
    // Both outcomes of the wipe end in resetList(true).
    createSnapObservable()
        .compose(RxUtils.looperTransformer(DataProvider.getDbLooper()))
        .subscribe(this::onPositionFailed, (e) -> onLoadError(e));
  }

  @SuppressLint("CheckResult")
  private void uploadRecords() {
    // Does nothing without a logged-in account or without type 1 reports.
    if (TextUtils.isEmpty(AppSession.getCurrentAccount())) {
      return;
    }
    ReportDao reportDao = DataProvider.getDatabase().reportDao();
    List<Report> list = reportDao.findByType(1);
    if (list.size() <= 0) {
      return;
    }
    // The user ids are separated by commas to form a single upload parameter.
    StringBuilder builder = new StringBuilder(list.get(0).getUserId());
    for (int i = 1; i < list.size(); i++) {
      builder.append(",");
      builder.append(list.get(i).getUserId());
    }
    // The upload result is ignored.
    DataProvider.getService(ConcernApi.class)
        .uploadBrowsedUsers(AppSession.getCurrentAccount(), builder.toString())
        .compose(RxUtils.ioToMainTransformer())
        .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    // The same reports are then deleted on the database scheduler.
    Observable.just(list).observeOn(DataProvider.getScheduler())
        .subscribe(FindMeFragment::saveReports, Functions.emptyConsumer());
  }

  private Observable<Integer> createSnapObservable() {
    return Observable.create(FindMeFragment::clearCache);
  }

  private void showEmptyState() {
    mRefreshLayout.setVisibility(View.GONE);
    mErrorView.setVisibility(View.VISIBLE);
    // The text says recommendations are finished when the list has ended, otherwise that it is
    // empty; there is no retry button in either case.
    mErrorText.setText(matchList.isEnded() ? R.string.recommend_finished :
            R.string.findme_match_empty);
    mErrorButton.setVisibility(View.GONE);
  }

  @SuppressLint("CheckResult")
  private void subscribeMatchEvents() {
    // Only type 1 events not marked as from recommend remove an item; the subscription ends when
    // the view is destroyed.
    viewDisposables.add(RxBus.get().toObservable(MatchEvent.class)
        .filter(FindMeFragment::isMatchType)
        .filter(FindMeFragment::isNotFromRecommend)
        .compose(bindUntilActivityEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .map(MatchEvent::getItem)
        .subscribe(this::removeMatchItem, Functions.emptyConsumer()));
  }

  @SuppressLint("CheckResult")
  private void startTimer() {
    // Uploads viewed users once a minute, first after one minute, until the view is destroyed.
    viewDisposables.add(Observable.interval(1L, 1L, TimeUnit.MINUTES)
        .compose(bindUntilActivityEvent(ActivityEvent.DESTROY))
        .subscribe(this::onTimerTick, Functions.emptyConsumer()));
  }

  /**
   * Hooks called by PagedList: fetchPage requests one recommendations page for the current
   * account, and the others update the views from its results.
   */
  private final PagedList.DataProvider<MatchItem> matchCallback =
      new PagedList.DataProvider<MatchItem>() {
        @Override
        public Observable<Result<Page<MatchItem>>> fetchPage(int page) {
          return DataProvider.getService(ConcernApi.class)
              .getRecommendUsers(AppSession.getCurrentAccount(), page);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onItemsInserted(List<MatchItem> list, int position, int count) {
          // Position 0 means a first page or refresh, so the whole adapter is rebound; later pages
          // insert only their range.
          if (position > 0) {
            adapter.notifyItemRangeInserted(position, count);
          } else {
            adapter.notifyDataSetChanged();
          }
          if (!loaded) {
            // The page number and new items are cached on the database scheduler so that
            // restoreList can bring them back later.
            Observable.just(matchList.getPage()).observeOn(DataProvider.getScheduler())
                .subscribe((page) -> DataProvider.getDatabase().recordDao().insert(
                    Record.getInt("match.page", page)), Functions.emptyConsumer());
            Observable.just(list).observeOn(DataProvider.getScheduler())
                .subscribe((l) -> DataProvider.getDatabase().matchItemDao().insert(l),
                    Functions.emptyConsumer());
            loaded = false;
          }
          mRefreshLayout.setVisibility(View.VISIBLE);
          showLoading(false);
          finishRefreshing();
        }

        @Override
        public void onDataError() {
          // Shows the network error with a retry button, which calls loadMatchList, and blocks
          // load-more until then.
          mRefreshLayout.setVisibility(View.GONE);
          mErrorView.setVisibility(View.VISIBLE);
          mErrorText.setText(R.string.string_match_network_error);
          mErrorButton.setVisibility(View.VISIBLE);
          mRefreshLayout.setNoMoreData(true);
          showLoading(false);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onNoMore() {
          // Stores match.all.provided so that a restored list stays ended.
          Observable.just(0).observeOn(DataProvider.getScheduler())
              .subscribe((integer) -> DataProvider.getDatabase().recordDao().insert(
                      Record.getBoolean("match.all.provided", true)),
                  Functions.emptyConsumer());
          mRefreshLayout.setNoMoreData(true);
        }

        @Override
        public void onRefreshStart() {
          // Shows the empty state while the refresh runs, until onItemsInserted makes the list
          // visible again.
          showEmptyState();
          showLoading(false);
        }

        // Ends whichever of refresh or load-more is running, with no delay.
        private void finishRefreshing() {
          if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh(0);
          }
          if (mRefreshLayout.isLoading()) {
            mRefreshLayout.finishLoadMore(0);
          }
        }
      };

  private void reload() {
    loadMatchList();
  }

  private final ViewHolderFactory<MatchItem> itemListener = new ViewHolderFactory<MatchItem>() {
    @Override
    public int getViewType(int position) {
      // Every item uses the same layout.
      return R.layout.match_item;
    }

    @Override
    public BaseViewHolder<MatchItem> createViewHolder(int viewType, View view) {
      BaseViewHolder<MatchItem> holder = new MatchViewHolder(view, 1);
      holder.setListener((v, position) -> onLoveClick(v, position));
      return holder;
    }

    private void onLoveClick(View v, int position) {
      // A click on a holder that is being removed reports NO_POSITION and is ignored. Only the
      // love button acts, and not when checkProfileRequired returns true.
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      if (v.getId() == R.id.match_love) {
        if (loveController.checkProfileRequired()) {
          return;
        }
        loveAt(position);
      }
    }

    private void loveAt(int position) {
      // Debounced, and skipped when the card is off screen or already animating, so one card
      // cannot be liked twice in a row.
      if (FastClickChecker.isFastClick()) {
        return;
      }
      MatchViewHolder holder = (MatchViewHolder)
          mRecyclerView.findViewHolderForAdapterPosition(position);
      if (holder == null || holder.isAnimating()) {
        return;
      }
      startLoveAnimation(position, matchList.getItemAt(position), holder);
    }
  };

  @SuppressLint("CheckResult")
  @Override
  public void onSnapPositionChanged(int position) {
    // Fetch the next page when only a few items are left.
    if (matchList.getSize() - position < 5 && !matchList.isEnded()) {
      // Example: 20 items snapped at 16 leave 4, so the next page is requested.
      resetList(false);
    }
    // Stores the snapped user as a type 1 report and saves the position, both on the database
    // scheduler.
    Observable.just(matchList.getItem(position)).map(FindMeFragment::toReport)
        .observeOn(DataProvider.getScheduler())
        .subscribe(FindMeFragment::saveReport, Functions.emptyConsumer());
    Observable.just(position)
        .observeOn(DataProvider.getScheduler())
        .subscribe(FindMeFragment::saveSnapPosition, Functions.emptyConsumer());
  }

  @Override
  public void onSnapViewChanged(RecyclerView.ViewHolder pre, RecyclerView.ViewHolder cur) {
    // Releases the card leaving the center and stops the animation of the new one, which becomes
    // currentHolder.
    if (pre instanceof MatchViewHolder) {
      ((MatchViewHolder) pre).release();
    }
    if (cur instanceof MatchViewHolder) {
      currentHolder = (MatchViewHolder) cur;
      currentHolder.stopAnimation();
    }
  }

  @Override
  public void onLastItemReached() {
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These objects outlive the view. The snap helper built here is shared by the scale helper and
    // the item animator.
    handler = new Handler();
    uiHelper = new CenterSnapHelper(this);
    dividerHelper = new ItemScaleHelper(uiHelper);
    scrollHelper = new ScaleItemAnimator(uiHelper);
    matchList = new PagedList<>(null);
    adapter = new MultiTypeAdapter<>(getActivity(), matchList.getItems(), itemListener);
    loveController = new MatchController(getActivity());
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Views are bound before any init that uses them, and matchCallback is attached before
    // loadMatchList so results reach it. Each registration here is undone in onDestroyView.
    View root = inflater.inflate(R.layout.fragment_findme, container, false);
    unbinder = ButterKnife.bind(this, root);
    matchList.setListener(matchCallback);
    initRefresh();
    initRecycler();
    loadMatchList();
    initHead();
    subscribeBanners();
    subscribeMatchEvents();
    startTimer();
    CustomNotificationReceiver.getInstance().setListener(9002, notificationListener, true);
    LoginSession.registerProfileListener(this, true);
    ForegroundTracker.getInstance().updateListener(foregroundListener, true);
    return root;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Flushes pending reports, then undoes the registrations from onCreateView and cancels queued
    // runnables so none fire after unbind.
    uploadRecords();
    CustomNotificationReceiver.getInstance().setListener(9002, notificationListener, false);
    LoginSession.registerProfileListener(this, false);
    ForegroundTracker.getInstance().updateListener(foregroundListener, false);
    matchList.setListener((PagedList.DataProvider<MatchItem>) null);
    viewDisposables.clear();
    unbinder.unbind();
    handler.removeCallbacks(postRefreshRunnable);
    handler.removeCallbacks(updateLeftRunnable);
  }

  @Override
  public void onProfileChanged(List<String> updatedProps) {
    // Uploads pending reports and redraws the avatar and red dot.
    uploadRecords();
    initHead();
  }

  @OnClick(R.id.error_button)
  void onErrorClicked() {
    // Retries the whole load chain.
    loadMatchList();
  }

  @OnClick(R.id.head_view)
  void onHeadViewClicked() {
    if (FastClickChecker.isFastClick()) {
      return;
    }
    // The red dot is hidden once the profile screen is opened.
    mHeadView.setRedDotVisible(false);
    MineActivity.start(getActivity());
  }

  private static void postRefreshEvent() {
    // Type 3 event, posted 700 ms after a like unless handleCheckResult gets -1 first.
    RxBus.get().post(new MatchEvent(3));
  }

  private void updateLeftNum() {
    if (currentHolder != null) {
      // LEFT_NUM defaults to 0; only the centered card is updated.
      int total = PrefCache.getInt("LEFT_NUM", 0);
      currentHolder.setLeftNum(total);
    }
  }
}
