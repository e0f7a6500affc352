/*
 * Shows a paged list of shops for a category and optional tag, loading 10 per page from StoreWs
 * and appending each page to shopList, which the adapter displays. Paging has two triggers. When
 * no NestedScrollView is given, a drag at the end of a full list requests the next page. When the
 * fragment is built with an enclosing NestedScrollView, reaching that view's bottom does it
 * instead. While a load is running the progress bars are visible, and they also block shop taps. A
 * tapped shop opens its detail screen, and an OK result with data is forwarded to the OnRefresh
 * host.
 */
package com.talvirix.mealtemple.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.api.request.StoreWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.BaseFragment;
import com.talvirix.mealtemple.ui.home.adpater.ShopListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShopListFragment extends BaseFragment {
    /**
     * Static, so every instance shares these values; isPullAble is cleared after any successful
     * load.
     */
    public static boolean isHaveCategory, isPullAble = true;
    private Boolean isScrolling = true;
    private ShopListAdapter adapter;
    private ImageView imgNoSever;
    private OnRefresh onRefresh;
    private int mCategoryId, mTagId;
    private ProgressBar progressBar;
    private TextView emptyTv;
    /**
     * currentItem, total and scrollDown hold the layout manager's counts captured at the start of
     * a drag.
     */
    private int currentItem;
    private int total;
    private int scrollDown;
    private NestedScrollView nestedScrollView;
    private ProgressBar progressBarHome;
    /**
     * currentPage is the 1-based page requested next. size is the item count expected if every
     * loaded page came back full: 10, then 20, and so on.
     */
    private int currentPage = 1, size = 10;
    private final int sizePage = 10;
    /**
     * The same list is handed to each new adapter, and successful loads append to it.
     */
    private List<Shop> shopList = new ArrayList<>();

    public ShopListFragment() {
        super();
    }

    /**
     * The scroll view is kept only in a field, not in the arguments, so an instance built through
     * the no-argument constructor has none and uses the RecyclerView paging.
     */
    public ShopListFragment(NestedScrollView nestedScrollView) {
        super();
        this.nestedScrollView = nestedScrollView;
    }

    public static ShopListFragment newInstance(NestedScrollView nestedScrollView){
        return new ShopListFragment(nestedScrollView);
    }

    static ShopListFragment newInstance(int categoryId) {
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        ShopListFragment fragment = new ShopListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ShopListFragment newInstance(int categoryId, int tagId) {
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putInt("tagId", tagId);
        ShopListFragment fragment = new ShopListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        emptyTv = view.findViewById(R.id.empty_text);
        progressBar = view.findViewById(R.id.progressBar);
        imgNoSever = view.findViewById(R.id.iamgeNoSever);
        progressBarHome = view.findViewById(R.id.progressBarHome);
        RecyclerView recyclerView = view.findViewById(R.id.list_shop);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is off so the list scrolls together with an enclosing scroll view
        // instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        // An adapter already exists when the view is rebuilt for the same instance; the list and
        // paging are reset so loading starts again from page 1.
        if (adapter != null) {
            shopList = new ArrayList<>();
            adapter.clear();
            currentPage = 1;
            size = 10;
        }

        if (getArguments() != null && getArguments().containsKey("categoryId")) {
            mCategoryId = getArguments().getInt("categoryId");
            Intent showDemo = new Intent();
            showDemo.putExtra("categoryId", mCategoryId);
        }
        if (getArguments() != null && getArguments().containsKey("tagId")) {
            mTagId = getArguments().getInt("tagId");
            if (shopList.size() != 0) {
                adapter.clear();
                currentPage = 1;
                size = 10;
            }
        }
        if (getArguments() != null && getArguments().containsKey("isHaveCategory")) {
            isHaveCategory = getArguments().getBoolean("isHaveCategory");
        }
        // Requests page 1, or the page currentPage points to, for this category and tag.
        loadAllShop(recyclerView);

        // Load the next page when the user drags at the end of a full page
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The end-of-list check runs only when a drag begins, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                    currentItem = linearLayoutManager.getChildCount();
                    total = linearLayoutManager.getItemCount();
                    scrollDown = linearLayoutManager.findFirstVisibleItemPosition();
                    // Example: 10 items, first visible position 4 and 6 children gives 4 + 6 = 10
                    // = total, and total equals size 10, so page 2 is requested and size becomes
                    // 20. After a short page, total no longer equals size and no more pages are
                    // requested.
                    if (isScrolling && (currentItem + scrollDown == total)) {
                        if (total == size) {
                            isScrolling = false;
                            currentPage += 1;
                            progressBar.setVisibility(View.VISIBLE);
                            progressBarHome.setVisibility(View.VISIBLE);
                            recyclerView.scrollToPosition(shopList.size() - 1);
                            loadAllShop(recyclerView);
                            // size is raised right after the request, so the next drag expects the
                            // list to hold a full extra page.
                            size += sizePage;
                        }

                    }
                }
            }
        });


        if (nestedScrollView != null) {
            nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The bottom is reached when scrollY is at least the content height minus the
                    // viewport height; scrollY > oldScrollY limits this to downward scrolling.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                            scrollY > oldScrollY) {
                        int limit = 10;
                        // A next page is requested only when the list is a non-empty multiple of
                        // 10 and no load is running. Example: 20 shops leads to page 3, while 25
                        // shops means the last page was short, so nothing more is requested.
                        if ((shopList.size() % limit == 0) && shopList.size() != 0 && progressBarHome.getVisibility() != View.VISIBLE) {
                            currentPage += 1;
                            progressBar.setVisibility(View.VISIBLE);
                            progressBarHome.setVisibility(View.VISIBLE);
                            // With 20 shops this scrolls to position 9.
                            recyclerView.scrollToPosition(shopList.size() - (limit + 1));
                            loadAllShop(recyclerView);
                        }
                    }
                }
            });
        }

        return view;
    }

    private void loadAllShop(RecyclerView recyclerView) {
        // A new adapter wraps the same shopList on every call, so the items already loaded stay in
        // it.
        adapter = new ShopListAdapter(shopList, mListener);

        // While FINDLOCATION is set, the adapter is cleared and paging restarts at page 1; the
        // flag is reset after the next successful load.
        if (MockupData.FINDLOCATION) {
            adapter.clear();
            currentPage = 1;
            size = 10;
        }
        // Without a nested scroll view the adapter is attached right away; with one, it is
        // attached in onLoadSuccess once the data is in.
        if (nestedScrollView==null)
            recyclerView.setAdapter(adapter);

        // No request is made when there is no base URL, so any visible progress bar stays shown.
        if (Constant.getBaseUrl() != null)
            new StoreWs().loadStores(mActivity, BaseActivity.countryCode, mCategoryId, mTagId, currentPage, sizePage, BaseActivity.latitude, BaseActivity.longitude, new StoreWs.LoadStoreCallback() {
                @Override
                public void onLoadSuccess(List<Shop> shops) {
                    shopList.addAll(shops);
                    if (nestedScrollView!=null)
                        recyclerView.setAdapter(adapter);
                    else
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    progressBarHome.setVisibility(View.GONE);
                    MockupData.FINDLOCATION = false;
                    isPullAble = false;
                    // An empty list shows the empty text and image in both branches, whatever
                    // isHaveCategory holds; a list with shops hides them.
                    if (shopList.isEmpty() && !isHaveCategory) {
                        emptyTv.setVisibility(View.VISIBLE);
                        imgNoSever.setVisibility(View.VISIBLE);
                    } else if (shopList.isEmpty()) {
                        emptyTv.setVisibility(View.VISIBLE);
                        imgNoSever.setVisibility(View.VISIBLE);
                    } else {
                        emptyTv.setVisibility(View.GONE);
                        imgNoSever.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadFailed(String error) {
                    progressBar.setVisibility(View.GONE);
                    progressBarHome.setVisibility(View.GONE);
                    // A failed later page steps currentPage back and sets size to the current
                    // count. Example: with 10 shops, a failed page 2 leaves currentPage 1 and size
                    // 10, so the next drag at the end asks for page 2 again.
                    if (currentPage > 1) {
                        currentPage -= 1;
                        size = shopList.size();
                    }
                }

                @Override
                public void onLoadStoreDetail(Shop shop) {

                }
            });
    }

    private final ShopListAdapter.OnShopClickListener mListener = (view, shop) -> {
        // Taps are ignored while either progress bar is visible. The tapped view is disabled for
        // 300 ms so a double tap cannot open two detail screens.
        if (progressBar.getVisibility() != View.VISIBLE && progressBarHome.getVisibility() != View.VISIBLE) {
            Util.firebaseAnalytics(mActivity, "kiwiGo_shopId", "" + shop.getShopId());
            view.setEnabled(false);
            view.postDelayed(() -> view.setEnabled(true), 300);
            Intent intent = new Intent(mActivity, ShopDetailActivity.class);
            intent.putExtra("shop", shop);
            activityLauncher.launch(intent, result -> {
                // Only an OK result that carries data is forwarded, with its isLogin flag
                // defaulting to false.
                if (result.getResultCode() == BaseActivity.RESULT_OK && result.getData() != null)
                    onRefresh.onRefreshShop(result.getData().getBooleanExtra("isLogin", false));
            });
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment takes precedence over the activity; the cast throws
        // ClassCastException if the chosen one does not implement OnRefresh.
        Fragment parentFragment = getParentFragment();
        if (parentFragment!=null)
            onRefresh = (ShopListFragment.OnRefresh) parentFragment;
        else
            onRefresh = (ShopListFragment.OnRefresh) context;
    }

    public interface OnRefresh{
        void onRefreshShop(boolean isRefresh);
    }

}
