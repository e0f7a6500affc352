/*
 * Shows one shop's header, menu and running cart, and lets the user add products and go to
 * checkout. onCreate reads the shop from the launch intent, restores any stored cart from
 * MockupData and asks StoreWs for the shop's details. The success callback fills the header,
 * checks opening hours, then asks ProductWs for the products, which become tabs and adapter
 * sections. Items returned from AddToCartActivity are merged into the cart, totalled in the bottom
 * sheet and saved to MockupData as an OrderDetail, which CheckOutCartActivity receives and may
 * change on return. Two static fields hold the shop-closed flag and the sorted opening minutes,
 * and onCreate resets both.
 */
package com.talvirix.mealtemple.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.AddOn;
import com.talvirix.mealtemple.api.model.Menu;
import com.talvirix.mealtemple.api.model.OrderDetail;
import com.talvirix.mealtemple.api.model.OrderItem;
import com.talvirix.mealtemple.api.model.Product;
import com.talvirix.mealtemple.api.model.ProductDetail;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.api.request.ProductWs;
import com.talvirix.mealtemple.api.request.StoreWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.adpater.ProductItemSectionAdapter;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView shopNameTv;
    private TextView distanceTv;
    private TextView minOrderTv;
    private TextView deliveryFeeTv;
    private TextView dfText;
    private TextView deliveryTimeTv;
    private View bigProgress;
    private TabLayout tabLayout;
    private TextView shopClose;
    private TextView shopTimeOpen;
    private MaterialButton gotoCheckout;
    private AppBarLayout appbar;

    private ProgressBar progressBar;
    private RatingBar shopDetailRb;
    private ImageView upButton;
    private ImageView shopLogo;
    private ImageView shopCover;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private ProductItemSectionAdapter itemSection;

    /**
     * Cart lines shown in the bottom sheet. It starts empty, is replaced by the stored order's
     * list when one exists, and is replaced again by the list that comes back from the cart
     * screen.
     */
    private List<OrderItem> mOrderItemList = new ArrayList<>();
    /**
     * Last subtotal worked out by showCartBottomSheet. saveLatestStateItems copies it into the
     * stored order, so the sheet must be refreshed before saving.
     */
    private float totalPrice;
    /**
     * Last item count from showCartBottomSheet, copied into the stored order together with
     * totalPrice.
     */
    private int countItem;
    /**
     * Adapter item count, refreshed on every scroll event.
     */
    private int childCount;
    private Shop shop;
    private Shop saveShop;
    /**
     * Promotion taken from the latest cart item, or from MockupData's global promotion when the
     * item has none.
     */
    private float promotion;
    private TextView itemCountTv;
    private TextView totalAfterProTv;
    private TextView grandTotalTv;
    private View bottomDesign;
    private List<Menu> menuList;
    private float valueTotalIntent;
    private LinearLayout discountLayout;
    private TextView txtDiscount;
    private TextView txtDiscountOn;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Cumulative adapter positions of the header row that starts each following section. Each
     * section adds its product count plus one header row, so sections of 3 and 4 products give [4,
     * 9].
     */
    private final List<Integer> countPositionList = new ArrayList<>();
    /**
     * Tab titles in the order the tabs were added, so index i matches tab i.
     */
    private final List<String> countTabList = new ArrayList<>();
    /**
     * Parameters passed to the cart screen as "calculate" and saved with the order. The keys are
     * filled in by requestParam and goCartScreen.
     */
    private final HashMap<String, Object> requestParams = new HashMap<>();
    private String currencySign = "";  //$
    private RecyclerView recyclerViewProduct;
    /**
     * Favourite toggle state kept by parity, where even means favourite. It starts at 2 or 1 from
     * the saved preference and each tap adds one, so 1 becomes 2 and marks the shop as a
     * favourite.
     */
    private int counter = 1;
    private final SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
    /**
     * Built in setUpShop once the shop name is known. It is shown when a product of a closed shop
     * is tapped and cancelled in onStop.
     */
    private Toast toast;

    /**
     * Static, so it outlives the activity. checkShopClose appends four minute values to it, and
     * onCreate replaces it with a new list so hours from an earlier shop don't remain.
     */
    public static List<Integer> shopOpenHours = new ArrayList<>();
    /**
     * Static closed flag set by setCloseBanner and severClose. While it is true, product taps show
     * the toast instead of opening AddToCartActivity. onCreate resets it for each new screen.
     */
    public static boolean checkShopCloseOpen = false;

    /**
     * True while the list is idle. Tab selections only scroll the list when this is true, so tabs
     * selected by the scroll listener during a drag or fling don't move the list back.
     */
    private Boolean isScrolling = true;
    /**
     * Login state returned by the cart screen, passed back to the caller when this screen closes.
     */
    private Boolean isLogin = false;

    //Set Item For Checkout to list
    private final CartItemChangeListener onCartItemAddedListener = new CartItemChangeListener() {
        @Override
        public void onCartItemAdded(OrderItem orderItem) {
            // While the local list is empty the item goes into it. Otherwise it is merged into the
            // item list of the order held by MockupData.
            if (orderItem == null) return;
            //check item if existing in cart items
            if (mOrderItemList.size() == 0) {
                checkItemAddCart(orderItem, mOrderItemList);
            } else {
                checkItemAddCart(orderItem, MockupData.getCurrentOrderDetail().getOrderItemList());
            }
        }

        @Override
        public void onExistingCartRemove() {
            // Called before onCartItemAdded when AddToCartActivity returns a "clearCart" extra, so
            // the new item starts a fresh local list.
            mOrderItemList.clear();
        }
    };


    //when click on item menu
    private final ProductItemSectionAdapter.onProductItemClickListener onProductItemClickListener = new ProductItemSectionAdapter.onProductItemClickListener() {
        // Sends the product, its promotion value and type, and the shop id to AddToCartActivity.
        // On RESULT_OK with an "orderItem" extra, the item is merged into the cart and the
        // per-product counts shown on the menu are rebuilt.
        public void onProductItemClick(final View view, Product product, float getPromotion, String getPromotion_type) {
            if (!checkShopCloseOpen) {
                // The tapped row stays disabled for 300 ms, so a quick second tap cannot open the
                // add-to-cart screen twice.
                view.setEnabled(false);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 300);
                Intent intent = new Intent(ShopDetailActivity.this, AddToCartActivity.class);
                intent.putExtra("item", product);
                intent.putExtra("promoValue", getPromotion);
                intent.putExtra("promoType", getPromotion_type);
                intent.putExtra("shopId", shop.getShopId());
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent1 = result.getData();
                        if (intent1 != null) {
                            OrderItem orderItem = (OrderItem) intent1.getSerializableExtra("orderItem");
                            if (orderItem == null) return;
                            if (onCartItemAddedListener != null) {
                                // "clearCart" means the new item replaces the existing cart, so
                                // the local list is emptied before the merge.
                                if (intent1.hasExtra("clearCart"))
                                    onCartItemAddedListener.onExistingCartRemove();

                                onCartItemAddedListener.onCartItemAdded(orderItem);
                                MockupData.setHighLightItemIds(getMapHighlight());
                            }
                            OrderDetail currentOrderDetail = MockupData.getCurrentOrderDetail();
                            // Rebuilds the same per-product quantity map as getMapHighlight from
                            // the stored order and publishes it before the sections are redrawn.
                            HashMap<String, Integer> highlightItemIds = new HashMap<>();
                            //Show count Item in each menu
                            if (currentOrderDetail != null) {
                                for (OrderItem setOrderItem : currentOrderDetail.getOrderItemList()) {
                                    if (setOrderItem.getQty() > 0) {
                                        int qty = setOrderItem.getQty();
                                        String key = String.valueOf(setOrderItem.getProductId());
                                        if (highlightItemIds.containsKey(key)) {
                                            qty += highlightItemIds.get(key);
                                        }
                                        highlightItemIds.put(String.valueOf(setOrderItem.getProductId()), qty);
                                    }
                                }
                            }
                            MockupData.setHighLightItemIds(highlightItemIds);
                            // Redraws every section so each product row picks up its new count.
                            sectionAdapter.notifyDataSetChanged();
                        }
                    }
                });

            } else {
                // The shop is marked closed, so only the closed-shop toast appears.
                toast.show();
            }
        }
    };

    /**
     * Binds the views, reads the shop from the "shop" extra and starts loading its details. That
     * extra is required, because loadShopDetail, readState and the favourite handler all read the
     * shop's id. The stored cart and global promotion are restored before the first bottom-sheet
     * refresh, and the scroll and tab listeners keep the list and the tabs in step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        shopNameTv = findViewById(R.id.shop_detail_name); // shop name
        minOrderTv = findViewById(R.id.shop_detail_minorder); //min order
        deliveryTimeTv = findViewById(R.id.shop_detail_delivery_time); //minutes
        dfText = findViewById(R.id.shop_detail_delivery_feeText);
        deliveryFeeTv = findViewById(R.id.shop_detail_delivery_fee); // $2
        distanceTv = findViewById(R.id.shop_detail_distance); //1.5 km
        gotoCheckout = findViewById(R.id.goto_checkout);
        final ImageView checkedIsFavorite = findViewById(R.id.save_favorite_btn);
        shopDetailRb = findViewById(R.id.shop_detail_rated);
        tabLayout = findViewById(R.id.tablayout);
        itemCountTv = findViewById(R.id.item_count);
        grandTotalTv = findViewById(R.id.grand_total);
        totalAfterProTv = findViewById(R.id.grand_total_after);
        bottomDesign = findViewById(R.id.bottom_design);
        shopClose = findViewById(R.id.shop_cover_close);
        shopTimeOpen = findViewById(R.id.shop_cover_closeText);
        progressBar = findViewById(R.id.progressBar);
        upButton = findViewById(R.id.upButton);
        appbar = findViewById(R.id.app_bar);
        discountLayout = findViewById(R.id.discountLayout);
        txtDiscount = findViewById(R.id.txtDiscount);
        txtDiscountOn = findViewById(R.id.txtDiscountOn);
        shopLogo = findViewById(R.id.shop_profile_image_detail);
        recyclerViewProduct = findViewById(R.id.list_shop);
        shopCover = findViewById(R.id.shop_cover);
        bigProgress = findViewById(R.id.bigProgress);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewProduct.setLayoutManager(linearLayoutManager);
        // Both static fields are reset here; otherwise values from a previously shown shop would
        // carry over.
        checkShopCloseOpen = false;
        shopOpenHours = new ArrayList<>();
        bottomDesign.setOnClickListener(this);
        View buttonBack = findViewById(R.id.backButton);
        buttonBack.setOnClickListener(this);
        upButton.setOnClickListener(this);
        gotoCheckout.setOnClickListener(this);

        if (getIntent() != null && getIntent().hasExtra("shop")) {
            shop = (Shop) getIntent().getSerializableExtra("shop");
        }

        // Details load only when the device is online and a base URL is configured. Otherwise the
        // header and menu stay unfilled.
        if (Util.isConnectedToInternet(this) && Constant.getBaseUrl() != null) {
            loadShopDetail(countryCode, shop.getShopId(), 0, 0);
        }
        // Sets the parity counter to match the saved favourite state, so the first tap flips it.
        if (readState()) {
            counter = 2;
            checkedIsFavorite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_black_24dp));
        } else {
            counter = 1;
            checkedIsFavorite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_border_black_24dp));
        }

        checkedIsFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, counter 2 (favourite) becomes 3, which is odd, so the shop is
                // unmarked, its preference set to false and it is taken off the favourites list.
                // isContain keeps the same shop id from being added twice.
                counter++;
                if (counter % 2 == 0) {
                    checkedIsFavorite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_black_24dp));
                    saveState(true);
                    if (!isContain(shop)) {
                        MockupData.getFavouriteshops().add(shop);
                    }
                } else {
                    checkedIsFavorite.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_border_black_24dp));
                    saveState(false);
                    if (isContain(shop)) {
                        removeItem(shop);
                    }
                }
            }
        });
        // The sheet is shown or hidden only by showCartBottomSheet, with dragging turned off.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomDesign);
        bottomSheetBehavior.setDraggable(false);

        // The local list refers to an existing stored cart, so the bottom sheet shows it
        // straight away.
        if (MockupData.getCurrentOrderDetail() != null) {
            mOrderItemList = MockupData.getCurrentOrderDetail().getOrderItemList();
        }

        if (MockupData.getPromotion() > 0) {
            promotion = MockupData.getPromotion();
        }
        // Passing null makes the sheet total mOrderItemList, which at this point is the stored
        // cart if there is one.
        showCartBottomSheet(null);

        recyclerViewProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle gives true; dragging or settling gives false.
                isScrolling = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                childCount = linearLayoutManager.getItemCount();
                //show button tab
                if (firstVisiblePosition > 5) {
                    upButton.setVisibility(View.VISIBLE);
                }

                //slide product with tab
                if (!isScrolling) {
                    // While the list moves, the selected tab follows section boundaries. Scrolling
                    // down, a first visible row one past a stored position selects the next tab.
                    // Scrolling up, a first visible row equal to stored position i selects tab i.
                    // With positions [4, 9], reaching row 5 downward selects tab 1, and reaching
                    // row 4 upward selects tab 0.
                    for (int i = 0; i < countPositionList.size(); i++) {
                        if (dy > 0 && firstVisiblePosition == countPositionList.get(i) + 1) {
                            tabLayout.getTabAt(i + 1).select();
                            break;
                        } else if (dy < 0 && firstVisiblePosition + 1 == countPositionList.get(i) + 1) {
                            tabLayout.getTabAt(i).select();
                            break;
                        }
                    }
                }
            }
        });

        //tab with product scroll part
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only selections made while the list is idle scroll it. Selections coming from
                // the scroll listener arrive while the list is moving and are ignored here.
                if (isScrolling) {
                    if (tab.getPosition() != 0) {
                        // Any tab except the first collapses the app bar, so the section sits
                        // right under the tabs.
                        appbar.setExpanded(false);
                    }
                    for (int mPosition = 0; mPosition < countTabList.size(); mPosition++) {
                        if (tab.getText().equals(countTabList.get(mPosition))) {
                            // Tab 0 goes to the top, and tab i goes to countPositionList[i - 1],
                            // the header row of section i. With [4, 9], tab 1 scrolls to row 4.
                            linearLayoutManager.scrollToPositionWithOffset(mPosition == 0 ? 0 : countPositionList.get(mPosition - 1), 0);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    //set shop
    private void setUpShop(Shop mShop) {
        // Fills the header from the loaded shop: the closed-shop toast text, images, minimum
        // order, delivery fee and time, rating and distance, then the request parameters. The
        // currency sign comes from Constant's config when one is present; otherwise it stays
        // empty.
        toast = Toast.makeText(getBaseContext(), getString(R.string.shop_is_close) + " " + mShop.getName() + " " + getString(R.string.is_close), Toast.LENGTH_SHORT);
        shopNameTv.setText(mShop.getName());
        Glide.with(this).load(mShop.getShopProfileImage()).into(shopLogo);
        Glide.with(shopCover.getContext()).load(mShop.getImage()).into(shopCover);
        if (Constant.getConfig() != null) {
            currencySign = Constant.getConfig().getCurrencySign();
        }
        // A zero minimum is shown as a formatted 0.0.
        if (mShop.getMin() != 0) {
            minOrderTv.setText(String.format(" %s %s", currencySign, Util.formatPrice(mShop.getMin())));
        } else {
            minOrderTv.setText(String.format(" %s %s", currencySign, Util.formatPrice(0.0)));
        }
        // Delivery counts as free when the shop is flagged free or the fee is zero. In that case
        // the fee label is hidden.
        if (mShop.isFree_delivery_fee() || mShop.getDelivery_fee() == 0) {
            dfText.setVisibility(View.GONE);
            deliveryFeeTv.setText(String.format("%s", getString(R.string.free_delivery)));
        } else {
            dfText.setVisibility(View.VISIBLE);
            deliveryFeeTv.setText(String.format(" %s %s", currencySign, Util.formatPrice(mShop.getDelivery_fee())));
        }

        // Delivery minutes come from isMinDelivery, which gives 30 when the value is null. For
        // example, 90 gives "1 hour(s) : 30 mins", 120 gives "2 hour(s)" and 45 gives "45 mins".
        if (isMinDelivery(mShop.getMinDelivery()) >= 60) {
            int mHour = isMinDelivery(mShop.getMinDelivery()) / 60;
            int min = isMinDelivery(mShop.getMinDelivery()) % 60;
            if (min != 0) {
                deliveryTimeTv.setText(String.format("%s hour(s) : %s mins", mHour, min));
            } else {
                deliveryTimeTv.setText(String.format("%s hour(s)", mHour));
            }
        } else {
            deliveryTimeTv.setText(String.format("%s mins", isMinDelivery(mShop.getMinDelivery())));
        }

        shopDetailRb.setRating(mShop.getShopRate());
        distanceTv.setText(String.format("%s km", "  " + Util.formatDistance(mShop.getDistance())));
        // When a cart is already stored, the parameters use that order's shop, which can differ
        // from the shop on screen.
        if (MockupData.getCurrentOrderDetail() != null) {
            requestParam(MockupData.getCurrentOrderDetail().getShop());
        } else {
            requestParam(mShop);
        }
    }

    /**
     * Matches favourites by shop id rather than by object, so a reloaded Shop instance still
     * counts as present.
     */
    private boolean isContain(Shop item) {
        List<Shop> favouriteshops = MockupData.getFavouriteshops();
        for (Shop existingItem : favouriteshops) {
            if (existingItem.getShopId() == item.getShopId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the same keys on each call. The "items" key is added later by goCartScreen.
     */
    private void requestParam(Shop shop) {
        requestParams.put("account_id", shop.getShopId());
        requestParams.put("country_code", countryCode);
        requestParams.put("latitute", latitude);
        requestParams.put("longitute", longitude);
        requestParams.put("deliveryFee", shop.getDelivery_fee());
    }

    /**
     * Back returns RESULT_OK with the current isLogin, so the caller learns of a login made in the
     * cart screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            Intent intent = new Intent();
            intent.putExtra("isLogin", isLogin);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.bottom_design) {
            Util.firebaseAnalytics(this, "click_on", "go_to_cart");
            // Disabled for 500 ms so a double tap cannot launch the cart screen twice.
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 500);
            goCartScreen();
        } else if (v.getId() == R.id.goto_checkout) {
            Util.firebaseAnalytics(this, "click_on", "go_to_cart");
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 500);
            goCartScreen();
        } else if (v.getId() == R.id.upButton) {
            // Selecting tab 0 while the list is idle also scrolls through the tab listener. The
            // explicit scroll and app-bar expansion cover the case where tab 0 was already
            // selected, since reselecting does not call onTabSelected.
            tabLayout.getTabAt(0).select();
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
            appbar.setExpanded(true);
        }
    }

    /**
     * Opens CheckOutCartActivity with the stored order, the shop and the parameter map, with the
     * current items under "items". On RESULT_OK it updates isLogin. If an "orderItem" came back,
     * it takes the returned list under "orderItemQty", sets the matching product's quantity and
     * drops the line at zero. It then rebuilds the menu counts and refreshes the bottom sheet from
     * mOrderItemList.
     */
    private void goCartScreen() {
        Intent intent = new Intent(ShopDetailActivity.this, CheckOutCartActivity.class);
        intent.putExtra("orderDetail", MockupData.getCurrentOrderDetail());
        intent.putExtra("shop", shop);
        if (MockupData.getCurrentOrderDetail() != null) {
            // With a stored order, the request targets that order's shop, not necessarily the shop
            // on screen.
            requestParams.put("account_id", MockupData.getCurrentOrderDetail().getShop().getShopId());
            requestParams.put("country_code", countryCode);
            requestParams.put("latitute", latitude);
            requestParams.put("longitute", longitude);
        }
        requestParams.put("items", mOrderItemList);
        intent.putExtra("calculate", requestParams);
        activityLauncher.launch(intent, result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent result_intent = result.getData();
                if (result_intent != null) {
                    // Keeps the current value when the extra is missing.
                    isLogin = result_intent.getBooleanExtra("isLogin", isLogin);
                    if (result_intent.hasExtra("orderItem")) {
                        OrderItem transOrderItem = (OrderItem) result_intent.getSerializableExtra("orderItem");
                        if (transOrderItem == null) return;
                        promotion = transOrderItem.getProductPromotion();
                        if (result_intent.hasExtra("orderItemQty")) {
                            mOrderItemList = (List<OrderItem>) result_intent.getSerializableExtra("orderItemQty");
                        }
                        //if qty == 0 --> removeItem
                        for (int i = 0; i < mOrderItemList.size(); i++) {
                            // Only the first line with the product id is updated. The loop stops
                            // right after a removal, so no shifted index is visited.
                            OrderItem orderItem = mOrderItemList.get(i);
                            if (orderItem.getProductId() == transOrderItem.getProductId()) {
                                orderItem.setQty(transOrderItem.getQty());
                                if (orderItem.getQty() == 0) {
                                    mOrderItemList.remove(orderItem);
                                }
                                break;
                            }
                        }
                    }

                    //Show count Item in each menu
                    OrderDetail currentOrderDetail = MockupData.getCurrentOrderDetail();
                    HashMap<String, Integer> highlightItemIds = new HashMap<>();

                    if (currentOrderDetail != null) {
                        for (OrderItem setOrderItem : currentOrderDetail.getOrderItemList()) {
                            if (setOrderItem.getQty() > 0) {
                                int qty = setOrderItem.getQty();
                                String key = String.valueOf(setOrderItem.getProductId());
                                if (highlightItemIds.containsKey(key)) {
                                    qty += highlightItemIds.get(key);
                                }
                                highlightItemIds.put(String.valueOf(setOrderItem.getProductId()), qty);
                            }
                        }
                    }
                    // If the returned item had no promotion, the global one from MockupData is
                    // used.
                    if (promotion == 0) {
                        promotion = MockupData.getPromotion();
                    }
                    MockupData.setHighLightItemIds(highlightItemIds);
                    sectionAdapter.notifyDataSetChanged();
                    showCartBottomSheet(mOrderItemList);
                }
            }
        });
    }

    //function last favourite
    private void saveState(boolean checkedIsFavorite) {
        // Stores one boolean per shop in the "Favourite" preferences file, under "shopId" followed
        // by the id. apply writes it asynchronously.
        SharedPreferences sp = getSharedPreferences("Favourite", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("shopId" + shop.getShopId(), checkedIsFavorite);
        ed.apply();
    }

    /**
     * A missing key reads as not favourite.
     */
    private boolean readState() {
        SharedPreferences sp = getSharedPreferences("Favourite", MODE_PRIVATE);
        return sp.getBoolean("shopId" + shop.getShopId(), false); //default value = FALSE
    }

    //load shop detail from api
    private void loadShopDetail(String countryCode, int account_id, int customer_id, int deliveryFee) {
        // Asks StoreWs for this shop's details, passing 0 for customer id and delivery fee along
        // with the current location. On failure the spinner is hidden and the message shown. On
        // success the shop field is replaced by the loaded shop, the header is filled, opening
        // hours are checked, menus are sorted by label and products are loaded. The list callback
        // does nothing here.
        StoreWs storeWs = new StoreWs();
        storeWs.loadStoresDetail(this, countryCode, account_id, customer_id, deliveryFee, latitude, longitude, new StoreWs.LoadStoreCallback() {
            public void onLoadSuccess(List<Shop> shops) {

            }

            @Override
            public void onLoadFailed(String messages) {
                bigProgress.setVisibility(View.GONE);
                Util.popupMessage(null, messages, ShopDetailActivity.this);
            }

            @Override
            public void onLoadStoreDetail(Shop mShop) {
                bigProgress.setVisibility(View.GONE);
                shop = mShop;
                setUpShop(shop);
                menuList = shop.getProductMenu();
                // checkShopClose with false returns true, so any shop with opening hours goes
                // through setCloseBanner, which decides from the clock whether to show the closed
                // banner.
                if (!shop.getOpenHours().isEmpty()) {
                    if (ShopDetailActivity.checkShopClose(shop, false)) {
                        setCloseBanner(shop);
                        // When the server-wide closed check is true, the banner text becomes the
                        // service-unavailable message.
                        if (Util.checkShopCloseServer()) {
                            severClose();
                        }
                    }
                }
                //sort menu in store with labels
                if (!menuList.isEmpty()) {
                    // Ascending String order by label, so "Drinks" comes before "Mains".
                    Collections.sort(menuList, (o1, o2) -> o1.getLabel().compareTo(o2.getLabel()));
                }
                loadAllProducts(recyclerViewProduct);
            }
        });
    }


    /**
     * Re-reads the saved favourite state on return, so the heart icon matches preferences changed
     * elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean checkedIsFavorite = readState();
        final ImageView imgView = findViewById(R.id.save_favorite_btn);
        if (checkedIsFavorite) {
            imgView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_black_24dp));
        } else {
            imgView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_border_black_24dp));
        }
    }


    //check Same Option
    private boolean isSameOption(List<AddOn> newAddOns, List<AddOn> oldAddOn) {
        // Compares two option lists by id, ignoring order. Two empty lists match, and lists of
        // different sizes never match. Otherwise it counts how many ids of the old list occur in
        // the new one. Old [1, 2] and new [2, 1] give 2 matches for 2 ids, so true; new [1, 3]
        // gives 1 match for 2 ids, so false.
        List<Integer> currentAddOnIds = new ArrayList<>();
        List<Integer> newAddOnIds = new ArrayList<>();
        if (newAddOns.size() == 0 && oldAddOn.size() == 0) return true;
        if (newAddOns.size() != oldAddOn.size()) return false;
        for (int i = 0; i < oldAddOn.size(); i++) {
            int id = oldAddOn.get(i).getId();
            for (int j = 0; j < newAddOns.size(); j++) {
                if (id == newAddOns.get(j).getId())
                    currentAddOnIds.add(id);
            }
            newAddOnIds.add(id);
        }
        return currentAddOnIds.size() == newAddOnIds.size();
    }

    //Check Duplicate Item to Add again, if same Description & Topping
    private void checkItemAddCart(OrderItem orderItem, List<OrderItem> orderItems) {
        // Merges the item into the given list when a line with the same product id, comment,
        // options and add-ons exists, adding the quantities (2 plus 1 becomes 3). Otherwise it
        // appends the item. The sheet is refreshed before saving so that totalPrice and countItem
        // are current when copied into the stored order.
        if (orderItem.getProductPromotion() > 0)
            promotion = orderItem.getProductPromotion();
        else {
            promotion = MockupData.getPromotion();
        }
        boolean exist = false;
        for (int i = 0; i < orderItems.size(); i++) {
            OrderItem currentItem = orderItems.get(i);
            if (currentItem.getProductId() == orderItem.getProductId() && currentItem.getComment().equals(orderItem.getComment())
                    && isSameOption(orderItem.getOption(), currentItem.getOption()) && isSameOption(orderItem.getAddOns(), currentItem.getAddOns())) {
                currentItem.setQty(currentItem.getQty() + orderItem.getQty());
                exist = true;
                break;
            }
        }
        if (!exist) {
            orderItems.add(orderItem);
        }
        showCartBottomSheet(orderItems);
        saveLatestStateItems(orderItems);
    }

    /**
     * Chooses which list to total: null means mOrderItemList; otherwise the stored order's list
     * when one exists, else the given list. Each line's price is base price plus option prices,
     * less a promotion. The option promotion and sign seen last in the option loop win when
     * positive; otherwise the item's own "percentage" or "amount" promotion applies. The result is
     * floored at zero, add-ons are added without discount, and the total is multiplied by
     * quantity.
     */
    private void showCartBottomSheet(List<OrderItem> orderItems) {
        List<OrderItem> rootOrderItems;
        if (orderItems == null) {
            rootOrderItems = mOrderItemList;
        } else if (MockupData.getCurrentOrderDetail() != null) {
            rootOrderItems = MockupData.getCurrentOrderDetail().getOrderItemList();
        } else {
            rootOrderItems = orderItems;
        }

        double subTotal = 0;
        int totalItem = 0;
        String getTaxSign = "";
        float getOptionPromotion = 0f;

        for (int i = 0; i < rootOrderItems.size(); i++) {
            OrderItem item = rootOrderItems.get(i);
            int qty = item.getQty();

            double unitPrice = item.getPrice();
            String promotion_type = item.getPromotionType();
            float pPromotion = item.getProductPromotion();
            double promote_price = 0;

            if (item.getOption().size() > 0) {
                double option_price = 0;
                for (AddOn addOn : item.getOption()) {
                    getOptionPromotion = addOn.getPromotion();
                    getTaxSign = addOn.getPromotion_type_sign();
                    option_price = option_price + addOn.getPrice();
                }
                // Example: price 10 with options 2 and 3 and a 10 percentage promotion gives a
                // discount of (5 + 10) × 10 / 100 = 1.5, a unit price of 15 and a paid price of
                // 13.5. An add-on of 1 makes it 14.5, and quantity 2 adds 29 to the subtotal.
                if (getOptionPromotion > 0) {
                    if (getTaxSign != null && getTaxSign.equals("percentage"))
                        promote_price = (option_price + item.getPrice()) * getOptionPromotion / 100;
                    else if (getTaxSign != null && getTaxSign.equals("amount"))
                        promote_price = getOptionPromotion;
                } else {
                    if (promotion_type != null && promotion_type.equals("percentage"))
                        promote_price = (option_price + item.getPrice()) * pPromotion / 100;
                    else if (promotion_type != null && promotion_type.equals("amount"))
                        promote_price = pPromotion;
                }
                unitPrice = option_price + item.getPrice();

            } else if (promotion_type != null && promotion_type.equals("percentage")) {
                promote_price = item.getPrice() * pPromotion / 100.0;
            } else if (promotion_type != null && promotion_type.equals("amount")) {
                promote_price = pPromotion;
            }
            double paid_price = unitPrice - promote_price;
            // An amount discount larger than the price would give a negative line, so the line is
            // clamped to 0.
            if (paid_price < 0) {
                paid_price = 0;
            }
            for (AddOn addOn : item.getAddOns()) {
                paid_price = paid_price + addOn.getPrice();
            }
            subTotal += paid_price * qty;
            totalItem += qty;

            if (qty == 0) {
                // Zero-quantity lines are removed from the chosen list itself. Decrementing i
                // keeps the next line from being skipped.
                rootOrderItems.remove(i--);
            }
        }
        if (MockupData.getCurrentOrderDetail() != null) {
            saveShop = MockupData.getCurrentOrderDetail().getShop();
            // A non-zero valueTotalIntent overrides the computed subtotal, less the stored shop's
            // delivery fee.
            if (valueTotalIntent != 0) {
                subTotal = (double) valueTotalIntent - saveShop.getDelivery_fee();
            }
        }
        if (totalItem > 0) {
            // The sheet shows and expands only when at least one item is counted.
            bottomDesign.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomDesign.setVisibility(View.GONE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Kept for saveLatestStateItems.
        countItem = totalItem;
        totalPrice = (float) subTotal;
        // Locale.US keeps the count in Western digits whatever the device locale.
        itemCountTv.setText(String.format(Locale.US, "%d", totalItem));
        grandTotalTv.setText(String.format("%s %s", currencySign, Util.formatPrice(subTotal)));
    }


    //Save Latest State In Order Detail
    private void saveLatestStateItems(List<OrderItem> orderItems) {
        // Replaces the stored order with a new OrderDetail holding the current shop, location,
        // fee, items, total, count and parameter map. An empty list leaves the stored order as it
        // was.
        if (orderItems.size() > 0) {
            OrderDetail orderDetail = new OrderDetail();
            orderDetail.setShop(shop);
            orderDetail.setCountry_code(countryCode);
            orderDetail.setLat(latitude);
            orderDetail.setLng(longitude);
            orderDetail.setStoreId(shop.getShopId());
            orderDetail.setDeliveryFee(shop.getDelivery_fee());
            orderDetail.setOrderItemList(orderItems);
            MockupData.setCurrentOrderDetail(orderDetail);
            MockupData.getCurrentOrderDetail().setTotalPrice(totalPrice);
            MockupData.getCurrentOrderDetail().setItemCount(countItem);
            MockupData.getCurrentOrderDetail().setRequestParams(requestParams);
        }
    }


    //Remove item from last favourite
    private void removeItem(Shop removeItem) {
        // Removes, by index from MockupData's list, the favourites whose shop id matches.
        List<Shop> favouriteItems = MockupData.getFavouriteshops();
        for (int i = 0; i < favouriteItems.size(); i++) {
            if (favouriteItems.get(i).getShopId() == removeItem.getShopId()) {
                MockupData.getFavouriteshops().remove(i);
            }
        }
    }

    //hours MinDelivery
    private int isMinDelivery(Integer valArr) {
        // Delivery minutes, with a default of 30 when the shop gives none.
        int getMinDelivery = 30; //default value
        if (valArr != null) {
            getMinDelivery = valArr;
        }
        return getMinDelivery;
    }

    /**
     * Appends four minute-of-day values from the first two opening-hour entries to the static
     * shopOpenHours, then sorts ascending. An entry marked closed (isClose 1) contributes 0 and 0,
     * which sort first. The second pair is added close-then-open, but the sort makes that order
     * irrelevant. At least two entries must exist. The result is true unless inverter is true.
     * Entries 540–840 and 1020–1320 give [540, 840, 1020, 1320].
     */
    public static Boolean checkShopClose(Shop s, boolean inverter) {
        boolean open = true;
        if (inverter) {
            open = false;
        }
        if (s.getOpenHours().get(0).getIsClose() != 1) {
            shopOpenHours.add(s.getOpenHours().get(0).getOpenTime());
            shopOpenHours.add(s.getOpenHours().get(0).getCloseTime());
        } else {
            shopOpenHours.add(0);
            shopOpenHours.add(0);
        }

        if (s.getOpenHours().get(1).getIsClose() != 1) {
            shopOpenHours.add(s.getOpenHours().get(1).getCloseTime());
            shopOpenHours.add(s.getOpenHours().get(1).getOpenTime());
        } else {
            shopOpenHours.add(0);
            shopOpenHours.add(0);
        }

        Collections.sort(shopOpenHours);

        return open;
    }

    //show closed banner with the next opening time
    private void setCloseBanner(Shop shop) {
        // Turns the clock into minutes since midnight (14:30 is 870) and compares it with the
        // sorted shopOpenHours, so checkShopClose must run first. Any vacation entry shows the
        // vacation banner, and a time inside either window shows nothing. Otherwise the banner
        // shows the first window's start; between windows, the second start. After that it uses
        // the open_tmr_at time from entry 2 or 3 if that entry isn't closed, or else a
        // closed-today-and-tomorrow notice. Entries 2 and 3 must exist.
        Calendar now = Calendar.getInstance();
        int minuteShop = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE); //Will convert to minute.
        int openTime2 = shop.getOpenHours().get(2).getOpenTime();
        int openTime3 = shop.getOpenHours().get(3).getOpenTime();
        if (shop.getVacation().size() != 0) {
            shopClose.setVisibility(View.VISIBLE);
            shopTimeOpen.setVisibility(View.VISIBLE);
            checkShopCloseOpen = true;
            shopTimeOpen.setText(String.format("%s", getString(R.string.shop_on_vacation)));
        } else if ((minuteShop >= shopOpenHours.get(0) && minuteShop <= shopOpenHours.get(1)) || (minuteShop >= shopOpenHours.get(2) && minuteShop <= shopOpenHours.get(3))) { //today
        } else {
            shopClose.setVisibility(View.VISIBLE);
            shopTimeOpen.setVisibility(View.VISIBLE);
            checkShopCloseOpen = true;
            if (minuteShop < shopOpenHours.get(0)) {
                // Minutes are zero-padded, so 545 is shown as 9 followed by ":05".
                shopTimeOpen.setText(String.format("%s %s %s%s", getString(R.string.open_at), (shopOpenHours.get(0) / 60), ":", (shopOpenHours.get(0) % 60) < 10 ? "0" + (shopOpenHours.get(0) % 60) : (shopOpenHours.get(0) % 60)));
            } else if (minuteShop > shopOpenHours.get(1) && minuteShop < shopOpenHours.get(2)) {
                shopTimeOpen.setText(String.format("%s %s %s%s", getString(R.string.open_at), (shopOpenHours.get(2) / 60), ":", (shopOpenHours.get(2) % 60) < 10 ? "0" + (shopOpenHours.get(2) % 60) : (shopOpenHours.get(2) % 60)));
            } else if (openTime2 < openTime3 && shop.getOpenHours().get(2).getIsClose() != 1) {
                shopTimeOpen.setText(String.format("%s %s %s%s", getString(R.string.open_tmr_at), (shop.getOpenHours().get(2).getOpenTime() / 60), ":", (shop.getOpenHours().get(2).getOpenTime() % 60) < 10 ? "0" + (shop.getOpenHours().get(2).getOpenTime() % 60) : (shop.getOpenHours().get(2).getOpenTime() % 60)));
            } else if (shop.getOpenHours().get(3).getIsClose() != 1) {
                shopTimeOpen.setText(String.format("%s %s %s%s", getString(R.string.open_tmr_at), (shop.getOpenHours().get(3).getOpenTime() / 60), ":", (shop.getOpenHours().get(3).getOpenTime() % 60) < 10 ? "0" + (shop.getOpenHours().get(3).getOpenTime() % 60) : (shop.getOpenHours().get(3).getOpenTime() % 60)));
            } else {
                shopTimeOpen.setText(getString(R.string.today_and_tmr_is_close));
            }
        }
    }

    //Banner Sever Close
    private void severClose() {
        // Marks the shop closed so product taps show the toast. Only the shopClose text changes
        // here, not shopTimeOpen.
        shopClose.setVisibility(View.VISIBLE);
        checkShopCloseOpen = true;
        shopClose.setText(String.format("%s", getString(R.string.the_service_is_not_vailable)));
    }

    //check count product highlight
    private HashMap<String, Integer> getMapHighlight() {
        // Sums quantities per product id over the stored order, because one product can fill
        // several lines with different options. Keys are the ids as strings, so two lines of
        // product 7 with 2 and 1 give "7" mapped to 3. The map is empty when no order is stored.
        OrderDetail currentOrderDetail = MockupData.getCurrentOrderDetail();
        HashMap<String, Integer> highlightItemIds = new HashMap<>();
        if (currentOrderDetail != null) {
            for (OrderItem setOrderItem : currentOrderDetail.getOrderItemList()) {
                if (setOrderItem.getQty() > 0) {
                    int qty = setOrderItem.getQty();
                    String key = String.valueOf(setOrderItem.getProductId());
                    if (highlightItemIds.containsKey(key)) {
                        qty += highlightItemIds.get(key);
                    }
                    highlightItemIds.put(String.valueOf(setOrderItem.getProductId()), qty);
                }
            }
        }
        return highlightItemIds;
    }

    /**
     * Products load only when a base URL is set. In onLoadAllProduct, each non-empty group becomes
     * a tab, a title entry, a cumulative position and a ProductItemSectionAdapter section, in the
     * map's iteration order. The adapter is attached at the end.
     */
    private void loadAllProducts(RecyclerView recyclerViewProduct) {
        if (Constant.getBaseUrl() != null) {
            ProductWs productWs = new ProductWs();
            productWs.loadAllProducts(this, countryCode, shop.getShopId(), 0, 0, latitude, longitude, new ProductWs.LoadProductCallback() {
                @Override
                public void onLoadFailed(String messages) {
                    progressBar.setVisibility(View.GONE);
                    Util.popupMessage(null, messages, ShopDetailActivity.this);
                }

                public void onLoadSuccess(List<Product> products) {
                }

                public void onLoadProductDetail(ProductDetail product) {
                }

                //productDetail keeps all of the product then we will check
                public void onLoadAllProduct(HashMap<String, List<Product>> mapList, List<ProductDetail> listOfList, Shop mShop) {
                    // A shop-wide promotion shows its value cut to int, so 15.5 shows as 15. The
                    // product-group banner is then skipped.
                    if (mShop.getIs_promotion() == 1) { //on all product
                        discountLayout.setVisibility(View.VISIBLE);
                        txtDiscountOn.setText(R.string.on_all_products);
                        txtDiscount.setText(String.format("%s %s %s", (int) mShop.getPromotion(), mShop.getPromotion_type_sign(), getString(R.string.discount)));
                    }
                    List<Product> checkAllProduct = new ArrayList<>();
                    // checkAllProduct is still empty here, so checkDiscountOnProductGroup scans
                    // the group details.
                    if (discountLayout.getVisibility() != View.VISIBLE)
                        checkDiscountOnProductGroup(listOfList, checkAllProduct);
                    progressBar.setVisibility(View.GONE);
                    int positionCount = 0;
                    for (Map.Entry<String, List<Product>> entry : mapList.entrySet()) {
                        if (entry.getValue().size() > 0) {
                            tabLayout.addTab(tabLayout.newTab().setText(entry.getKey()));
                            countTabList.add(entry.getKey());
                            // Each section takes its products plus one header row, so groups of 3
                            // and 4 give 4 and then 9.
                            positionCount = positionCount + entry.getValue().size() + 1;
                            countPositionList.add(positionCount);
                            // Each section gets the current highlight map, so products already in
                            // the cart show their counts.
                            itemSection = new ProductItemSectionAdapter(entry.getKey(), entry.getValue(), onProductItemClickListener, getMapHighlight());
                            sectionAdapter.addSection(itemSection);
                            checkAllProduct.addAll(entry.getValue());
                        }
                    }
                    recyclerViewProduct.setAdapter(sectionAdapter);
                }
            });
        }
    }

    //Items with Promotion
    private void checkDiscountOnProductGroup(List<ProductDetail> listOfList, List<Product> checkAllProduct) {
        // Collects the values and names of promoted entries, from the group details when the
        // product list is empty and from the products otherwise. It then shows the name list and
        // the value range. The comma depends on position i in the whole list. A at 10, B without
        // promotion and C at 20 give "A,C" and "20.0 - 10.0" plus the last promoted sign; a single
        // value gives "10.0" and the sign.
        List<Float> promotionValue = new ArrayList<>();
        StringBuilder getDiscountProduct = new StringBuilder();
        String getPromotionTypeSign = "";
        String promotionOn = "";
        if (checkAllProduct.isEmpty()) {
            int i = 1;
            for (ProductDetail pd : listOfList) {
                if (pd.getIs_promotion() == 1) {
                    promotionValue.add(pd.getPromotion());
                    if (listOfList.size() == 1 || listOfList.size() == i)
                        getDiscountProduct.append(pd.getName());
                    else
                        getDiscountProduct.append(pd.getName()).append(",");
                    getPromotionTypeSign = pd.getPromotion_type_sign();
                    promotionOn = getString(R.string.on_product_group);
                }
                i++;
            }
        } else {
            int i = 1;
            for (Product product : checkAllProduct) {
                if (product.getIs_promotion() == 1) {
                    promotionValue.add(product.getPromotion());
                    if (checkAllProduct.size() == 1 || checkAllProduct.size() == i)
                        getDiscountProduct.append(product.getName());
                    else
                        getDiscountProduct.append(product.getName()).append(",");
                    getPromotionTypeSign = product.getPromotion_type_sign();
                    promotionOn = getString(R.string.on_product);
                }
                i++;
            }
        }

        if (!promotionValue.isEmpty()) {
            // orElseThrow is never reached, because the list was checked to be non-empty.
            double minValue = promotionValue
                    .stream()
                    .mapToDouble(Float::floatValue)
                    .min().orElseThrow(NoSuchElementException::new);

            double maxValue = promotionValue
                    .stream()
                    .mapToDouble(Float::floatValue)
                    .max().orElseThrow(NoSuchElementException::new);

            discountLayout.setVisibility(View.VISIBLE);
            txtDiscountOn.setText(String.format("%s : %s", promotionOn, getDiscountProduct));
            if (promotionValue.size() > 1)
                txtDiscount.setText(String.format("%s - %s%s %s", maxValue, minValue, getPromotionTypeSign, getString(R.string.discount)));
            else
                txtDiscount.setText(String.format("%s%s %s", minValue, getPromotionTypeSign, getString(R.string.discount)));
        }
    }

    /**
     * Cancels the closed-shop toast so it does not stay on screen after leaving.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (toast != null)
            toast.cancel();
    }


    /**
     * Callback pair used by the product-click result handler: clear the cart, then add the new
     * item.
     */
    public interface CartItemChangeListener {
        void onCartItemAdded(OrderItem orderItem);
        void onExistingCartRemove();
    }

    /**
     * Same result as the back button: RESULT_OK with isLogin.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isLogin", isLogin);
        setResult(RESULT_OK, intent);
        finish();
    }
}
