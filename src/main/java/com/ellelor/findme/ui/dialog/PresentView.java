/*
 * Builds a two-page gift picker: page 0 shows every present from PresentManager and page 1 shows
 * the presents from the user's gift records, each in a paged grid with a page indicator. Tab
 * clicks and swipes both go through onPageChanged, which keeps the tab selection, pager position
 * and bottom send bar in step. Tapping a grid item stores it in selectedPresent, and the send,
 * recharge and close buttons forward to the PresentListener. createView has to run first, because
 * setBackground, onResume and the event handlers use the views it finds; onResume listens for
 * present download events and the balance, and onPause drops the event subscription.
 */
package com.ellelor.findme.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.ellelor.findme.R;
import com.ellelor.findme.ui.adapter.MultiTypeAdapter;
import com.ellelor.findme.ui.adapter.ViewHolderFactory;
import com.ellelor.findme.ui.viewholder.BaseViewHolder;
import com.ellelor.findme.ui.viewholder.PresentItemViewHolder;
import com.ellelor.findme.ui.widget.IndicatorView;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.event.PresentEvent;
import com.netease.nim.uikit.model.Present;
import com.netease.nim.uikit.model.PresentResult;
import com.netease.nim.uikit.session.present.PresentComponentInterface;
import com.netease.nim.uikit.session.present.PresentListener;
import com.netease.nim.uikit.session.present.PresentManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.List;

public class PresentView implements PresentComponentInterface {
    private TextView rechargeButton, leftTab, rightTab;
    private Button sendButton;
    private ImageView closeButton;
    private TextView balanceText;
    private ViewPager viewPager;
    private View rootView, bottomView;
    private String userId;
    private Context context;
    private List<Present> presents;
    private MultiTypeAdapter<Present> presentAdapter;
    private Disposable subscription;
    private Present selectedPresent;
    private PresentListener listener;
    /**
     * One factory serves both pages, so selectedView and selectedPresent are shared: picking an
     * item on either page replaces the selection made on the other.
     */
    private ViewHolderFactory<Present> itemFactory = new ViewHolderFactory<Present>() {
        private View selectedView;

        @Override
        public int getViewType(int i) {
            return R.layout.present_item_layout;
        }

        @Override
        public BaseViewHolder<Present> createViewHolder(int i, View view) {
            PresentItemViewHolder viewHolder = new PresentItemViewHolder(view);
            viewHolder.setListener((v, pos) -> selectItem(v, pos));
            return viewHolder;
        }

        // Clears the highlight on the previous item and highlights v. It then reads the present
        // through the adapter of v's parent RecyclerView, so the result comes from whichever
        // page's list was tapped. Tapping the same item twice leaves it selected, because nothing
        // here deselects it.
        private void selectItem(View v, int pos) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            if (selectedView != v) {
                selectedView = v;
            }
            v.setSelected(true);
            selectedPresent = ((MultiTypeAdapter<Present>) ((RecyclerView) v.getParent()).getAdapter()).getItem(pos);
        }
    };
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            onPageChanged(i);
        }
    };

    public PresentView(Context context, String userId, PresentListener listener) {
        this.context = context;
        this.listener = listener;
        this.userId = userId;
    }

    private void setupGridList(RecyclerView recyclerView, IndicatorView indicatorView) {
        // 2 rows, 4 columns, horizontal paging
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(2, 4, 1);
        recyclerView.setLayoutManager(layoutManager);
        PagerGridSnapHelper pagerSnapHelper = new PagerGridSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        // The callbacks passed here feed IndicatorView: a(i) sets its page count and b(i) sets its
        // selected page.
        layoutManager.a(new PagerGridLayoutManager.a_2() {
            @Override
            public void a(int i) {
                indicatorView.setPageCount(i);
            }

            @Override
            public void b(int i) {
                indicatorView.setSelectedPage(i);
            }
        });
    }

    private void bindRecordList(RecyclerView recyclerView, List<Present> records) {
        recyclerView.setAdapter(new MultiTypeAdapter<>(context, records, itemFactory));
    }

    /**
     * Does nothing until an item has been tapped. The selection is not cleared after sending, so
     * repeated taps give the same present again.
     */
    private void onSendClick(View v) {
        if (selectedPresent != null) {
            listener.onGive(selectedPresent);
        }
    }

    /**
     * Only download start and end events count, and only after the all-presents list has loaded,
     * since presents stays null before that. The present is found with List.indexOf, which
     * compares with equals, and only that row of the page-0 adapter is redrawn; the records page
     * has its own adapter and is not refreshed.
     */
    private void onPresentEvent(PresentEvent event) {
        if (presents != null &&
                (event.getType() == PresentEvent.TYPE_DL_START ||
                        event.getType() == PresentEvent.TYPE_DL_END)) {
            int index = presents.indexOf(event.getPresent());
            if (index != -1) {
                presentAdapter.notifyItemChanged(index);
            }
        }
    }

    private void showBalance(Double amount) {
        // intValue truncates, so a balance of 12.9 shows as "12 U币".
        balanceText.setText(String.format("%s U币", amount.intValue()));
    }

    private void setBottomVisible(boolean flag) {
        // INVISIBLE keeps the bar's layout space while it is hidden.
        bottomView.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    private void selectLeftTab() {
        // Marks the left tab directly instead of going through onPageChanged, so the bottom bar
        // keeps whatever visibility the layout gives it.
        leftTab.setSelected(true);
        viewPager.setCurrentItem(0);
    }

    /**
     * Called both by tab clicks and by the pager's onPageSelected. When a tab click moves the
     * pager, onPageSelected fires again with the same index; by then getCurrentItem already equals
     * it, so the guard stops a second setCurrentItem. Page 0 shows the send bar and page 1 hides
     * it; any other index changes nothing.
     */
    private void onPageChanged(int index) {
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
        if (index == 0) {
            rightTab.setSelected(false);
            leftTab.setSelected(true);
            setBottomVisible(true);
        }
        if (index == 1) {
            rightTab.setSelected(true);
            leftTab.setSelected(false);
            setBottomVisible(false);
        }
    }

    @SuppressLint("CheckResult")
    private void loadAllPresents(RecyclerView recyclerView, IndicatorView indicatorView) {
        setupGridList(recyclerView, indicatorView);
        // The empty consumer ignores errors, which leaves the grid without an adapter. The
        // Disposable is not kept, so onPause does not cancel this load.
        PresentManager.getInstance().listPresent().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(presents -> bindPresentList(recyclerView, presents), Functions.emptyConsumer());
    }

    private void bindPresentList(RecyclerView recyclerView, List<Present> presents) {
        // Stored so that onPresentEvent can find a present's row in this list and notify
        // presentAdapter.
        this.presents = presents;
        presentAdapter = new MultiTypeAdapter<>(context, presents, itemFactory);
        recyclerView.setAdapter(presentAdapter);
    }

    private void onRechargeClick(View v) {
        listener.onCharge();
    }

    private void setupPager() {
        // The pager has exactly two pages. instantiateItem inflates a fresh page and starts its
        // load each time the pager creates it, so a page that is destroyed and recreated fetches
        // its data again.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                @SuppressLint("InflateParams") View itemView = LayoutInflater.from(context).
                        inflate(R.layout.present_list_layout, null);
                RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
                IndicatorView indicatorView = itemView.findViewById(R.id.indicator);
                if (position == 0) {
                    loadAllPresents(recyclerView, indicatorView);
                } else {
                    loadRecordPresents(recyclerView, indicatorView);
                }
                container.addView(itemView);
                return itemView;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page object returned by instantiateItem is the inflated view itself.
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(pageListener);
    }

    @SuppressLint("CheckResult")
    private void loadRecordPresents(RecyclerView recyclerView, IndicatorView indicatorView) {
        setupGridList(recyclerView, indicatorView);
        // The record list is flattened into single PresentResult items, each is converted with
        // toPresent, and the results are collected back into one list in the original order. As on
        // page 0, errors are swallowed.
        PresentManager.getInstance().listPresentRecord(userId).flatMap(strings -> {
            return Observable.fromIterable(strings);
        }).map(PresentResult::toPresent)
                .toList().
                toObservable().
                compose(RxUtils.ioToMainTransformer()).
                subscribe(present -> bindRecordList(recyclerView, present), Functions.emptyConsumer());
    }

    private void onCloseClick(View v) {
        listener.onClose();
    }

    @Override
    public View getView() {
        return rootView;
    }

    private void onRightTabClick(View v) {
        onPageChanged(1);
    }

    private void onLeftTabClick(View v) {
        onPageChanged(0);
    }

    @SuppressLint({"CheckResult", "InflateParams"})
    public View createView() {
        // Inflated without a parent; the dialog attaches it with setContentView.
        rootView = LayoutInflater.from(context).inflate(R.layout.present_dialog, null);
        closeButton = rootView.findViewById(R.id.close);
        viewPager = rootView.findViewById(R.id.view_pager);
        rechargeButton = rootView.findViewById(R.id.recharge_button);
        sendButton = rootView.findViewById(R.id.send_present);
        bottomView = rootView.findViewById(R.id.bottom);
        leftTab = rootView.findViewById(R.id.present_left);
        rightTab = rootView.findViewById(R.id.present_right);
        balanceText = rootView.findViewById(R.id.balance_button);
        leftTab.setOnClickListener(v -> onLeftTabClick(v));
        rightTab.setOnClickListener(v -> onRightTabClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));
        rechargeButton.setOnClickListener(v -> onRechargeClick(v));
        sendButton.setOnClickListener(v -> onSendClick(v));
        setupPager();
        selectLeftTab();
        return rootView;
    }

    public void setBackground(int color) {
        rootView.setBackgroundColor(color);
    }

    @Override
    public void onPause() {
        // Disposes only the event-bus subscription and nulls the field, so a second onPause does
        // nothing. The balance request from onResume is not tracked.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onResume() {
        // Each call opens a new event subscription held in the single field, so pair it with
        // onPause. The balance is shown through showBalance, so createView must already have run.
        subscription = RxBus.get().toObservable(PresentEvent.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(event -> onPresentEvent(event), Functions.emptyConsumer());
        NimUIKit.getSessionListener().getBalance().
                subscribe(balance -> showBalance(balance), Functions.emptyConsumer());
    }
}
