/*
 * Lists the user's orders for one status group and loads further pages as the user scrolls to the
 * end. statusPosition picks the server status list, and loadOrderTask requests page currentPage of
 * sizePage items and puts a fresh adapter over mOrderList. getOrderListener appends each response,
 * keeping only orders whose type matches OrderFragment.ACTION_FILTER_ORDER when a filter is set.
 * The scroll listener, the success callback and onError all adjust currentPage and size together,
 * while pull-to-refresh and a RESULT_OK from the detail screen both notify
 * OrderFragment.storesPager's adapter.
 */
package com.talvirix.mealtemple.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Order;
import com.talvirix.mealtemple.api.model.OrderEShoppingDetail;
import com.talvirix.mealtemple.api.model.response.OrderResponseDetail;
import com.talvirix.mealtemple.api.model.response.ResponseOrderDetailTaxi;
import com.talvirix.mealtemple.api.request.OrderWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseFragment;
import com.talvirix.mealtemple.ui.order.adpater.ListOrderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListOrderFragment extends BaseFragment {

    /**
     * Only checked for null here; a null status means no request is made.
     */
    private String status;
    private final List<Order> mOrderList = new ArrayList<>();
    private ListOrderAdapter adapter;
    private ImageView emptyText;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * size is the item count expected once every requested page comes back full, less the orders
     * the type filter left out. Paging continues only while the adapter count still equals it.
     */
    private int total, statusPosition, scrollDown, currentItem;
    /**
     * Cleared when a page is requested and set again on the next drag, so one drag triggers at
     * most one page request.
     */
    private Boolean isScrolling = true;
    private String listStatuses;
    /**
     * One-based page index sent with each request.
     */
    private int currentPage = 1;
    private int size = 10;
    /**
     * Page size sent to the server and the step by which size grows.
     */
    private final int sizePage = 10;

    public ListOrderFragment() {
        // Required empty public constructor
    }

    public static ListOrderFragment newInstance(String status, int statusPosition) {
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putInt("statusPosition", statusPosition);
        ListOrderFragment listOrderFragment = new ListOrderFragment();
        listOrderFragment.setArguments(bundle);
        return listOrderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_list_order, container, false);

        final RecyclerView recycleView = mView.findViewById(R.id.list_order);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        recycleView.setLayoutManager(linearLayoutManager);
        emptyText = mView.findViewById(R.id.empty_text);
        progressBar = mView.findViewById(R.id.progressBar);
        swipeRefreshLayout = mView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            OrderFragment.storesPager.getAdapter().notifyDataSetChanged();
        });
        if (getArguments() != null && getArguments().containsKey("status")) {
            status = (String) getArguments().getSerializable("status");
            statusPosition = getArguments().getInt("statusPosition");
            // Positions 0, 1 and 2 map to comma-separated server status lists; any other position
            // leaves listStatuses null.
            if (statusPosition == 0) {
                listStatuses = "PENDING,PREPARING,DELIVERING";
            } else if (statusPosition == 1) {
                listStatuses = "COMPLETE";
            } else if (statusPosition == 2) {
                listStatuses = "REJECT,CANCELLED,FAILED";
            }
            // Instance fields outlive the view, so when the view is rebuilt while orders are still
            // held, the list and paging state are reset before the new load.
            if (mOrderList.size() != 0) {
                adapter.clear();
                currentPage = 1;
                size = 10;
            }
        }
        String userToken = Util.getString("token", mActivity);
        // Without a saved token or a status nothing is requested and only the empty image shows.
        if (!userToken.isEmpty() && status != null) {
            loadOrderTask(recycleView);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItem = linearLayoutManager.getChildCount();
                total = linearLayoutManager.getItemCount();
                scrollDown = linearLayoutManager.findFirstVisibleItemPosition();
                // Requests the next page only on a downward scroll with the last item visible and
                // a full count. Example: after page 1 returns 10 orders, size is 10; with 5
                // children starting at position 5, 5 + 5 == 10 == size, so page 2 is requested and
                // size becomes 20. If page 2 then brings 7, total 17 never equals 20 and paging
                // stops.
                if (dy > 0 && isScrolling && (currentItem + scrollDown == total) && (total == size)) {
                    isScrolling = false;
                    currentPage++;
                    progressBar.setVisibility(View.VISIBLE);
                    recycleView.scrollToPosition(mOrderList.size() - 1);
                    if (!userToken.isEmpty()) {
                        loadOrderTask(recycleView);
                    }
                    size += sizePage;
                }
            }
        });

        return mView;
    }

    private void loadOrderTask(RecyclerView recyclerView) {// DELIVERING, COMPLETE, REJECT
        progressBar.setVisibility(View.VISIBLE);
        new OrderWs().listOrder(statusPosition, mActivity, listStatuses, currentPage, sizePage, getOrderListener);
        // A new adapter over the same mOrderList is set on every load, so earlier pages stay in
        // the list; the success callback notifies whichever adapter is current.
        adapter = new ListOrderAdapter(mOrderList, itemClickListener, mActivity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens OrderDetailActivity with the order and its status; a RESULT_OK return notifies the
     * OrderFragment pager adapter.
     */
    private final ListOrderAdapter.OrderItemClickListener itemClickListener = order -> {
        Intent intent = new Intent(mActivity, OrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("status", order.getStatus());
        activityLauncher.launch(intent, result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                OrderFragment.storesPager.getAdapter().notifyDataSetChanged();
            }
        });
    };
    private final OrderWs.GetOrderListener getOrderListener = new OrderWs.GetOrderListener() {
        @Override
        public void onLoadOrderSuccess(List<Order> orderList) {
            // The empty image is hidden for any non-empty page, even if the filter below then
            // drops all of its orders; the check after the loop shows it again when the whole list
            // is still empty.
            if (orderList.size() != 0) {
                emptyText.setVisibility(View.GONE);
            }
            if (OrderFragment.ACTION_FILTER_ORDER.equals("")) {
                mOrderList.addAll(orderList);
            } else {
                for (Order or : orderList
                ) {
                    // Type matching ignores case, and getType_order() must be non-null for every
                    // order while a filter is set.
                    if (or.getType_order().equalsIgnoreCase(OrderFragment.ACTION_FILTER_ORDER)) {
                        mOrderList.add(or);
                    } else {
                        // A filtered-out order still counts toward a full server page.
                        size--;
                    }
                }
            }

            if (mOrderList.isEmpty()) emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadDetailAmaZon(OrderEShoppingDetail response) {

        }

        @Override
        public void onLoadDetailSuccess(OrderResponseDetail orderResponseDetail) {

        }

        @Override
        public void onLoadDetailTaxiSuccess(ResponseOrderDetailTaxi responseOrderDetailTaxi) {

        }

        @Override
        public void onError(String error) {
            progressBar.setVisibility(View.GONE);
            // A failed later page steps page and size back so scrolling can request it again.
            if (currentPage > 1) {
                currentPage--;
                size -= sizePage;
            }
            swipeRefreshLayout.setRefreshing(false);
            // Errors are toasted only when a connection exists; otherwise the failure shows
            // nothing beyond the hidden progress bar.
            if (Util.isConnectedToInternet(mActivity))
                Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
        }
    };
}
