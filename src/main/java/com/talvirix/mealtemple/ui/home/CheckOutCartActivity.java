/*
 * Shows one shop's cart, lets the user change or remove items, and sends the cart to a preview
 * request before opening the order confirmation screen. The launching intent supplies the cart as
 * an OrderDetail, plus a shop and a "calculate" map whose location and country values seed
 * requestParams. After each cart change, initPriceDetail recomputes the subtotal and quantity and
 * sets a result intent, and the "items" request list is rebuilt and written into MockupData's
 * current order detail. Checkout requires, in order, a stored token, a subtotal of at least the
 * shop minimum, and a phone and user name in MockupData; each failed step opens a dialog instead.
 * Results from the edit, login and confirmation screens come back through activityLauncher
 * callbacks and replace the result this screen returns.
 */
package com.talvirix.mealtemple.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.AddOn;
import com.talvirix.mealtemple.api.model.ItemRequestParam;
import com.talvirix.mealtemple.api.model.OrderDetail;
import com.talvirix.mealtemple.api.model.OrderItem;
import com.talvirix.mealtemple.api.model.PreView;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.request.OrderWs;
import com.talvirix.mealtemple.api.request.ProfileWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.adpater.CartItemAdapter;
import com.talvirix.mealtemple.ui.profile.EditProfileActivity;
import com.talvirix.mealtemple.ui.profile.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CheckOutCartActivity extends BaseActivity implements View.OnClickListener {
    private View progressBar;

    /**
     * Set to true after any RESULT_OK from the login screen opened by loginAlert, and returned by
     * the back button and onBackPressed.
     */
    private boolean isLogin = false;
    private TextView totalQtyTv, subTotalTv, totalAfterProTv, shopNameTv;
    /**
     * Receives row actions from CartItemAdapter: a delete goes straight to editOrderItems, and an
     * edit opens AddToCartActivity and merges the returned item back into the list.
     */
    private final CartItemAdapter.onItemEditedListener onOrderItemEditQtyListener = new CartItemAdapter.onItemEditedListener() {
        @Override
        public void onOrderItemEditQty(OrderItem orderItem, int qty, int position, boolean isDelete) {
            if (isDelete) {
                // Both flags are false, so editOrderItems removes the matching row when qty is 0;
                // for any other qty it copies orderItem's own quantity onto the matching row.
                editOrderItems(orderItem, qty, false, false);
            } else {
                // Remembered for editOrderItems' replacement branch, which runs only when
                // isInsertedNew is true; the one call in this class passes false.
                positions = position;
                Intent intent = new Intent(CheckOutCartActivity.this, AddToCartActivity.class);
                // These extra keys are what AddToCartActivity receives, including the shop and the
                // item's product promotion type and value.
                intent.putExtra("action", "EDIT");
                intent.putExtra("orderitems", orderItem);
                intent.putExtra("count", qty);
                intent.putExtra("shopedit", shop);
                intent.putExtra("type_promo", orderItem.getPromotionType());
                intent.putExtra("promotion", orderItem.getProductPromotion());

                // The edited item comes out of the list before the edit screen opens. If the edit
                // is cancelled or returns no item, it goes back to its place in the cart.
                orderItemArrayList.remove(orderItem);
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() != RESULT_OK || result.getData() == null
                            || result.getData().getSerializableExtra("orderItem") == null) {
                        // Putting the item back at its old adapter index keeps the row order; the
                        // list shrank by one, so the index is still within range as long as
                        // position was an index of this list.
                        orderItemArrayList.add(position, orderItem);
                    }
                    // When the result is OK but carries no item, the restore above has already
                    // run, and the null check below returns before anything else changes.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data1 = result.getData();
                        if (data1 != null) {
                            OrderItem orderItems = (OrderItem) data1.getSerializableExtra("orderItem");
                            if (orderItems == null) return;
                            boolean isExist = false;
                            // A returned item merges into an existing row with the same product
                            // id, comment, options and add-ons. For example, a remaining row of
                            // qty 2 plus a returned identical item of qty 3 becomes one row of qty
                            // 5. The edited item was removed earlier, so it cannot match itself.
                            for (int i = 0; i < orderItemArrayList.size(); i++) {
                                OrderItem tempOrderItem = orderItemArrayList.get(i);
                                if (tempOrderItem.getProductId() == orderItems.getProductId()
                                        && tempOrderItem.getComment().equals(orderItems.getComment())
                                        && isSameOption(orderItems.getOption(), tempOrderItem.getOption())
                                        && isSameOption(orderItems.getAddOns(), tempOrderItem.getAddOns())) {
                                    tempOrderItem.setQty(tempOrderItem.getQty() + orderItems.getQty());
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                orderItemArrayList.add(orderItems);
                            }
                            // The subtotal and quantity are recomputed before the list is written
                            // into the shared order detail.
                            initPriceDetail();
                            MockupData.getCurrentOrderDetail().setOrderItemList(orderItemArrayList);
                            MockupData.getCurrentOrderDetail().getRequestParams().put("account_id", shop.getShopId());
                            MockupData.getCurrentOrderDetail().getRequestParams().put("country_code", countryCode);
                            MockupData.getCurrentOrderDetail().setRequestParams(requestParams);
                            // The "items" list is rebuilt from the rows now held by the current
                            // order detail, one ItemRequestParam per row, so the next preview
                            // sends the edited cart.
                            requestParams.remove("items");
                            List<Object> itemsReq = new ArrayList<>();
                            for (OrderItem item : MockupData.getCurrentOrderDetail().getOrderItemList()) {
                                itemsReq.add(getItemRequestParam(item));
                            }
                            requestParams.put("items", itemsReq);

                            // A new adapter over the same list redraws every row after a merge or
                            // append.
                            recyclerView.setAdapter(new CartItemAdapter(orderItemArrayList, onOrderItemEditQtyListener));
                        }
                    }
                });
            }
        }

        // Once the adapter reports that the last row is gone, checkout stays disabled. In this
        // class, only the delayed re-enable after a checkout tap sets it enabled again.
        @Override
        public void onLastItemRemove(boolean isRemove) {
            if (isRemove) {
                findViewById(R.id.cart_checkout).setEnabled(false);
            }
        }
    };
    /**
     * The body of the preview request, filled in onCreate from the "calculate" extra and updated
     * with a new "items" list whenever the cart changes.
     */
    private final HashMap<String, Object> requestParams = new HashMap<>();
    private List<OrderItem> orderItemArrayList;
    private float valuesDataIntent;
    private Shop shop;
    private AlertDialog.Builder builder;
    /**
     * Index of the row being edited, or null before the first edit.
     */
    private Integer positions;
    /**
     * The last preview returned by the server; null until onViewOrder succeeds, and sent in the
     * result set by initPriceDetail.
     */
    private PreView preViewed;
    private RecyclerView recyclerView;
    /**
     * Kept current by initPriceDetail and compared against the shop minimum at checkout.
     */
    private double subTotal;
    private final int REQUEST_CODE_EDIT_PROFILE = 5678;
    /**
     * Shop from the "shop" extra, forwarded as is to the confirmation screen even when its id
     * differs from the cart's shop.
     */
    private Shop shopRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_cart);
        // Shared with popupMessageUpdatePhone; loginAlert builds its own dialog.
        builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        totalQtyTv = findViewById(R.id.totalQty);
        subTotalTv = findViewById(R.id.subTotal);
        totalAfterProTv = findViewById(R.id.subTotal_After);
        shopNameTv = findViewById(R.id.shopName);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.cart_checkout).setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText(R.string.cart);
        Intent intent = getIntent();
        // Starts empty, so the loops below and the price code work when no cart is passed in.
        orderItemArrayList = new ArrayList<>();

        if (intent.hasExtra("orderDetail")) {
            OrderDetail orderDetail = (OrderDetail) intent.getSerializableExtra("orderDetail");
            // An extra that is present but null ends setup here, before the list view and prices
            // are set up.
            if (orderDetail == null) return;
            orderItemArrayList = orderDetail.getOrderItemList();
            shop = orderDetail.getShop();
        }
        if (intent.hasExtra("shop")) {
            shopRefresh = (Shop) intent.getSerializableExtra("shop");
            if (shopRefresh == null) return;
            // The refreshed shop replaces the cart's shop only when the ids match; for example, a
            // cart for shop 4 and an extra for shop 9 keep shop 4 for pricing and the minimum.
            if (shopRefresh.getShopId() == shop.getShopId()) shop = shopRefresh;
            shopNameTv.setText(String.format(Locale.US, "%s", shop.getName()));
        } else {
            // Without a "shop" extra the screen shows the empty-cart state: the subtotal field's
            // default of 0, checkout disabled and the no-record image. The currency sign is blank
            // when no config is loaded.
            subTotalTv.setText(String.format("%s %s", Constant.getConfig() != null ? Constant.getConfig().getCurrencySign() : "", Util.formatPrice(subTotal)));
            findViewById(R.id.cart_checkout).setEnabled(false);
            findViewById(R.id.imgNoRecord).setVisibility(View.VISIBLE);
        }

        if (intent.hasExtra("calculate")) {
            HashMap<String, Object> values = (HashMap<String, Object>) intent.getSerializableExtra("calculate");
            if (values == null) return;
            // The location keys are copied exactly as spelled in the incoming map.
            requestParams.put("account_id", values.get("account_id"));
            requestParams.put("country_code", values.get("country_code"));
            requestParams.put("latitute", values.get("latitute"));
            requestParams.put("longitute", values.get("longitute"));

            // One product id per row, so a product in two rows with different options appears
            // twice.
            List<Object> itemIds = new ArrayList<>();
            for (int i = 0; i < orderItemArrayList.size(); i++) {
                itemIds.add(orderItemArrayList.get(i).getProductId());
            }
            requestParams.put("item_ids", itemIds);

            List<Object> itemsReq = new ArrayList<>();
            for (OrderItem item : orderItemArrayList) {
                itemsReq.add(getItemRequestParam(item));
            }
            requestParams.put("items", itemsReq);

            // The list view is set up only in this branch, and editOrderItems and the edit
            // callback call setAdapter on it.
            initPriceDetail();
            recyclerView = findViewById(R.id.cart_items);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new CartItemAdapter(orderItemArrayList, onOrderItemEditQtyListener));

        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cart_checkout) {
            clickOnCheckOut(view);
        } else if (view.getId() == R.id.backButton) {
            // Replaces any result set earlier by initPriceDetail, editOrderItems or the
            // confirmation callback with one holding only isLogin.
            Intent intent = new Intent();
            intent.putExtra("isLogin", isLogin);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void clickOnCheckOut(View view) {
        progressBar.setVisibility(View.VISIBLE);
        Util.firebaseAnalytics(CheckOutCartActivity.this, "click_on", "cart_checkout");

        // The button is disabled for 1000 ms to absorb repeated taps; the re-enable is posted
        // before the checks, so it also runs when a check fails.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
        // Without a stored token, the user goes to login first, and the minimum and profile checks
        // are skipped.
        if (Util.getString("token", this).isEmpty()) {
            progressBar.setVisibility(View.GONE);
            loginAlert();
        } else {
            // For example, a subtotal of 8.50 against a minimum of 10 shows the minimum-order
            // message with the formatted minimum.
            if (subTotal < shop.getMin()) {
                progressBar.setVisibility(View.GONE);
                Util.popupMessage("", getString(R.string.store_minimum_order) + " " + Constant.getConfig().getCurrencySign() + " " + Util.formatPrice(shop.getMin()), CheckOutCartActivity.this);

            } else {
                // A null or empty phone or name, or the name "Guest", counts as a missing profile.
                if (MockupData.LOGIN_PHONE == null || MockupData.USER_NAME == null || MockupData.LOGIN_PHONE.equals("") || MockupData.USER_NAME.equals("") || MockupData.USER_NAME.equals("Guest")) {
                    progressBar.setVisibility(View.GONE);
                    popupMessageUpdatePhone(getString(R.string.profile), CheckOutCartActivity.this);
                } else {
                    viewOrder(requestParams);
                }
            }
        }
    }

    private void loginAlert() {
        Util.firebaseAnalytics(CheckOutCartActivity.this, "error_message", "not_login");
        // Each call builds a fresh builder, separate from the builder field used by
        // popupMessageUpdatePhone.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setMessage(R.string.you_havent_acc);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.checkLogin), (dialog, which) -> {
            Intent intent = new Intent(CheckOutCartActivity.this, LoginActivity.class);
            intent.putExtra("action", "checkout");
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    // Set on any OK result, even when the returned intent is null and nothing else
                    // happens.
                    isLogin = true;
                    Intent data1 = result.getData();
                    if (data1 != null) {
                        String userPhone = data1.getStringExtra("userPhone");
                        if (userPhone == null || userPhone.equals("")) {
                            // A login without a phone opens the profile prompt directly and does
                            // not rerun the checkout checks.
                            popupMessageUpdatePhone("Profile", CheckOutCartActivity.this);
                        } else {
                            // signed in now: the minimum and the phone and name are checked as for a tap
                            clickOnCheckOut(findViewById(R.id.cart_checkout));
                        }
                    }
                }
            });
        });

        builder.show();
    }

    /**
     * Turns a cart row into the request shape: add-on ids and option ids in list order (add-ons
     * with ids 3 and 7 give [3, 7]), the quantity and comment, and is_promotion always 0.
     */
    private ItemRequestParam getItemRequestParam(OrderItem item) {

        List<AddOn> itemAddOnArray = item.getAddOns();
        List<Integer> addOnIds = new ArrayList<>();
        for (AddOn addOn : itemAddOnArray) {
            addOnIds.add(addOn.getId());
        }

        List<AddOn> itemAddOpt = item.getOption();
        List<Integer> optionIds = new ArrayList<>();
        for (AddOn add : itemAddOpt) {
            optionIds.add(add.getId());
        }

        ItemRequestParam itemReq = new ItemRequestParam();
        itemReq.setProductId(item.getProductId());
        itemReq.setQty(item.getQty());
        itemReq.setComment(item.getComment());
        itemReq.setAddOnIds(addOnIds);
        itemReq.setIs_promotion(0);
        itemReq.setOptionIds(optionIds);
        return itemReq;
    }

    /**
     * Recomputes subtotal from the rows, sets a result intent addressed to
     * OrderConfirmationActivity that carries the subtotal and the last preview, and refreshes both
     * labels. The quantity is the sum over rows, so rows of qty 2 and 3 show 5.
     */
    private void initPriceDetail() {
        subTotal = calculateTotalPrice(orderItemArrayList);
        Intent intent = new Intent(CheckOutCartActivity.this, OrderConfirmationActivity.class);
        intent.putExtra("subtotalcart", subTotal);
        intent.putExtra("preView", preViewed);
        setResult(RESULT_OK, intent);
        int qty = 0;
        for (OrderItem item : orderItemArrayList) {
            qty += item.getQty();
        }
        subTotalTv.setText(String.format("%s %s", Constant.getConfig() != null ? Constant.getConfig().getCurrencySign() : "", Util.formatPrice(subTotal)));

        totalQtyTv.setText(String.format(Locale.US, "%d", qty));
    }

    private void viewOrder(HashMap<String, Object> requestParams) {
        // The preview request is sent only when a base URL is configured.
        if (Constant.getBaseUrl() != null) {
            OrderWs orderWs = new OrderWs();
            orderWs.preViewOrder(requestParams, this, new OrderWs.CreateOrderListener() {
                @Override
                public void onCreateSuccess(String message) {

                }

                @Override
                public void onCreateSuccessWithKess(String message, String imageLink) {

                }

                @Override
                public void onCreateError(String message, int kessPoint) {
                    progressBar.setVisibility(View.GONE);
                    // The server message "Unauthenticated.", compared ignoring case, sends the
                    // user back to the login dialog.
                    if (message.equalsIgnoreCase("Unauthenticated.")) {
                        loginAlert();
                    } else {
                        Util.popupMessage(null, message, CheckOutCartActivity.this);
                    }
                }

                @Override
                public void onViewOrder(PreView preView) {
                    progressBar.setVisibility(View.GONE);
                    // Only logs when the phone is an empty string or the name is null, empty or
                    // "Guest". Because && binds tighter than ||, a null phone together with a
                    // valid name still reaches the confirmation screen.
                    if ((MockupData.LOGIN_PHONE != null && MockupData.LOGIN_PHONE.equals("")) || MockupData.LOGIN_PHONE == null && MockupData.USER_NAME == null || MockupData.USER_NAME == null || MockupData.USER_NAME.equals("") || MockupData.USER_NAME.equals("Guest")) {
                        Util.logDebug("noData", "no");
                    } else {
                        preViewed = preView;
                        Intent intent = new Intent(CheckOutCartActivity.this, OrderConfirmationActivity.class);
                        intent.putExtra("orderDetail", MockupData.getCurrentOrderDetail());
                        intent.putExtra("shop", shopRefresh);
                        intent.putExtra("preView", preViewed);
                        // On an OK return, a "tipCount" extra is copied into "subtotal" as an int
                        // (tipCount 2 gives subtotal 2), and the returned intent becomes this
                        // screen's result.
                        activityLauncher.launch(intent, result -> {
                            if (result.getResultCode() == RESULT_OK) {
                                Intent data1 = result.getData();
                                if (data1 != null) {
                                    if (data1.hasExtra("tipCount")) {
                                        int tipCount = data1.getIntExtra("tipCount", 0);
                                        data1.putExtra("subtotal", tipCount);
                                    }
                                    setResult(RESULT_OK, data1);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Per row: the base price plus all option prices, less one promotion, clamped at zero; then
     * add-on prices are added and the sum is multiplied by qty. For example, price 10 with one
     * option priced 2 carrying a 10 percentage promotion gives 12 − 1.2 = 10.8; an add-on of 1.5
     * makes 12.3, and qty 2 gives 24.6.
     */
    private double calculateTotalPrice(List<OrderItem> orderItems) {
        double total = 0;
        for (OrderItem orderItem : orderItems) {
            double promotionPrice = 0;
            String promotionTypeSign = null;
            double addOnPrice = 0;
            double optionPrice;
            double price1 = orderItem.getPrice();
            String promoType = orderItem.getPromotionType();
            double proPrice = orderItem.getProductPromotion();
            if (orderItem.getOption().size() > 0) {
                float promotion = 0;
                List<AddOn> options = orderItem.getOption();
                // Option prices add up across every option, while the promotion and its sign are
                // overwritten on each pass, so only the last option's values are left.
                for (AddOn option : options) {
                    promotion = option.getPromotion();
                    promotionTypeSign = option.getPromotion_type_sign();
                    addOnPrice = addOnPrice + option.getPrice();
                }

                // a promotion on the last option replaces the product promotion
                if (promotion > 0) {
                    if (promotionTypeSign != null && promotionTypeSign.equals("percentage")) {
                        double percent = (price1 + addOnPrice) * promotion;
                        promotionPrice = percent / 100;

                    } else if (promotionTypeSign != null && promotionTypeSign.equals("amount")) {
                        // An amount promotion is taken off once per unit, not scaled by the number
                        // of options.
                        promotionPrice = promotion;
                    }
                } else {
                    if (promoType != null && promoType.equals("percentage")) {
                        double percent = (price1 + addOnPrice) * proPrice;
                        promotionPrice = percent / 100;

                    } else if (promoType != null && promoType.equals("amount")) {
                        promotionPrice = proPrice;
                    }
                }
                optionPrice = price1 + addOnPrice - promotionPrice;

            } else {
                if (promoType != null && promoType.equals("percentage")) {
                    double percent = price1 * proPrice;
                    promotionPrice = percent / 100;

                } else if (promoType != null && promoType.equals("amount")) {
                    promotionPrice = proPrice;
                }

                optionPrice = price1 - promotionPrice;
            }

            // For example, an amount promotion of 15 on a price of 10 gives 0, not −5; add-ons are
            // still added after the clamp, so they are never discounted.
            if (optionPrice < 0) {
                optionPrice = 0;
            }

            if (orderItem.getAddOns().size() > 0) {
                List<AddOn> addOns = orderItem.getAddOns();
                for (AddOn addOn : addOns) {
                    optionPrice = optionPrice + addOn.getPrice();
                }
            }
            // Each row contributes its unit price times its quantity.
            total += optionPrice * orderItem.getQty();
        }
        return total;

    }


    /**
     * An empty list leaves MockupData's current order detail as it was. Otherwise a new detail is
     * built with this shop and list, its params are set, and the highlight map is refreshed from
     * it.
     */
    private void saveLatestStateItems(List<OrderItem> orderItems) {
        if (orderItems.size() > 0) {
            OrderDetail orderDetail = new OrderDetail();
            orderDetail.setShop(shop);
            orderDetail.setStoreId(shop.getShopId());
            orderDetail.setOrderItemList(orderItems);
            MockupData.setCurrentOrderDetail(orderDetail);
            MockupData.getCurrentOrderDetail().getRequestParams().put("account_id", shop.getShopId());
            MockupData.getCurrentOrderDetail().getRequestParams().put("country_code", countryCode);
            MockupData.getCurrentOrderDetail().setRequestParams(requestParams);
            MockupData.setHighLightItemIds(getMapHighlight());
        }
    }

    /**
     * Sums quantities per product id across rows and skips rows with qty 0. For example, product
     * 12 in rows of qty 1 and 2 maps "12" to 3. It reads the detail that saveLatestStateItems has
     * just stored.
     */
    private HashMap<String, Integer> getMapHighlight() {
        OrderDetail orderDetail = MockupData.getCurrentOrderDetail();
        HashMap<String, Integer> hashMapItems = new HashMap<>();
        if (orderDetail != null)
            for (OrderItem item : orderDetail.getOrderItemList()) {
                if (item.getQty() > 0) {
                    int qty = item.getQty();
                    String id = String.valueOf(item.getProductId());
                    if (hashMapItems.containsKey(id)) {
                        qty = qty + hashMapItems.get(id);
                    }
                    hashMapItems.put(String.valueOf(item.getProductId()), qty);
                }
            }
        return hashMapItems;
    }

    /**
     * Two empty lists match, and lists of different sizes never match. Otherwise, for each id in
     * addOnList, every equal id in addOnUsers counts as a match, and the total must equal the list
     * size: [1, 2] against [2, 1] gives 2 matches and is true, while [1, 2] against [1, 3] gives 1
     * and is false.
     */
    private boolean isSameOption(List<AddOn> addOnUsers, List<AddOn> addOnList) {
        List<Integer> matched = new ArrayList<>();
        List<Integer> newAddOn = new ArrayList<>();
        boolean isCheck = true;
        if (addOnUsers.size() == 0 && addOnList.size() == 0) return true;
        if (addOnUsers.size() != addOnList.size()) return false;

        for (int i = 0; i < addOnList.size(); i++) {
            int addonId = addOnList.get(i).getId();
            for (int y = 0; y < addOnUsers.size(); y++) {
                if (addonId == addOnUsers.get(y).getId()) {
                    matched.add(addonId);
                }
            }
            newAddOn.add(addonId);
        }
        if (matched.size() != newAddOn.size()) {
            isCheck = false;
        }
        return isCheck;
    }

    /**
     * Rows match when they share product id, options, add-ons and comment. When c is 0, the first
     * matching row is removed. When c is not 0, the matching row takes orderItem's own quantity,
     * not c. The replacement branch runs only when isInsertedNew is true and positions is set.
     */
    private void editOrderItems(OrderItem orderItem, int c, boolean isInserted, boolean isInsertedNew) {
        for (int i = 0; i < orderItemArrayList.size(); i++) {
            OrderItem orderItem1 = orderItemArrayList.get(i);
            if (c == 0 && orderItem.getProductId() == orderItem1.getProductId()
                    && isSameOption(orderItem.getOption(), orderItem1.getOption())
                    && isSameOption(orderItem.getAddOns(), orderItem1.getAddOns())
                    && orderItem1.getComment().equals(orderItem.getComment())) {
                orderItemArrayList.remove(orderItem1);
                initPriceDetail();
                break;
            } else if (c != 0 && orderItem.getProductId() == orderItem1.getProductId()
                    && isSameOption(orderItem.getOption(), orderItem1.getOption())
                    && isSameOption(orderItem.getAddOns(), orderItem1.getAddOns())
                    && orderItem1.getComment().equals(orderItem.getComment())) {
                orderItem1.setQty(orderItem.getQty());
                initPriceDetail();
                isInserted = true;
                break;
            } else {
                if (positions != null && isInsertedNew) {
                    orderItemArrayList.set(positions, orderItem);
                    initPriceDetail();
                    isInserted = true;
                    break;
                }
            }
        }
        // The adapter is rebuilt after the loop whether or not a row matched.
        recyclerView.setAdapter(new CartItemAdapter(orderItemArrayList, onOrderItemEditQtyListener));
        initPriceDetail();
        MockupData.getCurrentOrderDetail().getRequestParams().put("account_id", shop.getShopId());
        MockupData.getCurrentOrderDetail().getRequestParams().put("country_code", countryCode);
        MockupData.getCurrentOrderDetail().setRequestParams(requestParams);
        if (!isInserted) {
            // An item that matched no row is appended only when its own quantity is 0.
            if (orderItem.getQty() == 0) {
                orderItemArrayList.add(orderItem);
            }
        }
        // The "items" list is rebuilt from the final rows, so the next preview request matches
        // what is shown.
        List<Object> itemsReq = new ArrayList<>();
        for (OrderItem item : orderItemArrayList) {
            itemsReq.add(getItemRequestParam(item));
        }
        requestParams.put("items", itemsReq);
        // For an empty cart the save is skipped, and the setOrderItemList call below still writes
        // the empty list into the existing current detail.
        saveLatestStateItems(orderItemArrayList);
        Intent intent1 = new Intent();
        intent1.putExtra("orderItem", orderItem);
        // The cast selects the Serializable overload of putExtra, and it succeeds only if the
        // list's runtime class implements Serializable.
        intent1.putExtra("orderItemQty", (Serializable) orderItemArrayList);
        MockupData.getCurrentOrderDetail().setOrderItemList(orderItemArrayList);
        intent1.putExtra("subtotal", valuesDataIntent);
        setResult(RESULT_OK, intent1);
    }

    private void popupMessageUpdatePhone(String title, Activity activity) {
        // The shared builder keeps its earlier title when title is null; OK shows the progress bar
        // and fetches the profile.
        if (builder != null && !builder.create().isShowing()) {
            Util.firebaseAnalytics(CheckOutCartActivity.this, "error_message", "user_information_missing");

            if (title != null) {
                builder.setTitle(title);
            }

            builder.setMessage(R.string.you_miss_data);
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress bar stays visible until viewProfile's success or error callback
                    // hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    viewProfile();

                }
            });
            builder.show();
        }
    }

    /**
     * Runs only with a base URL and a non-empty token. It loads the user and opens
     * EditProfileActivity through startActivityForResult with REQUEST_CODE_EDIT_PROFILE rather
     * than through activityLauncher.
     */
    private void viewProfile() {
        if (Constant.getBaseUrl() != null) {
            String userToken = Util.getString("token", this);
            if (userToken != null && !userToken.isEmpty()) {
                ProfileWs profileWs = new ProfileWs();
                profileWs.viewProfiles(this, new ProfileWs.ProfileViewAndUpdate() {
                    @Override
                    public void onLoadProfileSuccess(User user) {
                        progressBar.setVisibility(View.GONE);
                        Intent intent = new Intent(CheckOutCartActivity.this, EditProfileActivity.class);
                        intent.putExtra("user", user);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
                    }

                    @Override
                    public void onUpdateProfilesSuccess(boolean isSuccess, User user) {
                    }

                    @Override
                    public void onError(String message) {
                        progressBar.setVisibility(View.GONE);
                        // The error popup appears only when the device is online; offline, the
                        // callback just hides the progress bar.
                        if (Util.isConnectedToInternet(CheckOutCartActivity.this)) {
                            Util.popupMessage(getString(R.string.error), message, CheckOutCartActivity.this);


                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same result as the back button: only isLogin, replacing any earlier result.
        Intent intent = new Intent();
        intent.putExtra("isLogin", isLogin);
        setResult(RESULT_OK, intent);
        finish();
    }
}
