/*
 * Builds the home screen: it inflates the layout, wires the cart, search, wallet and category
 * controls, and fills each section from web service callbacks that attach adapters and show or
 * hide views. getAllWebService starts the category, profile and config loads. A successful
 * category load then mounts the ShopListFragment child and chains the classified-ad loads
 * (getProductAds, and getBuySellCategoryList followed by getProductClassified). Much state is
 * shared through static fields on MockupData, ShopListFragment, Constant and BaseActivity, which
 * other screens also read and write. Many actions end in reloadMainActivity, which restarts
 * MainActivity on the home tab instead of refreshing in place, while pull-to-refresh and a changed
 * delivery location rerun the same load chain.
 */
package com.talvirix.mealtemple.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.AvailableServer;
import com.talvirix.mealtemple.api.model.Category;
import com.talvirix.mealtemple.api.model.OrderDetail;
import com.talvirix.mealtemple.api.model.OrderItem;
import com.talvirix.mealtemple.api.model.PaymentService;
import com.talvirix.mealtemple.api.model.ProductsAds;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.api.model.response.ZoneCountry;
import com.talvirix.mealtemple.api.request.BuySellWs;
import com.talvirix.mealtemple.api.request.CategoryWs;
import com.talvirix.mealtemple.api.request.ConfigWs;
import com.talvirix.mealtemple.api.request.ProfileWs;
import com.talvirix.mealtemple.api.request.ServerUrlWs;
import com.talvirix.mealtemple.api.request.StoreWs;
import com.talvirix.mealtemple.helper.AbsolutefitLayourManager;
import com.talvirix.mealtemple.helper.DotsIndicatorDecoration;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.BaseFragment;
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity;
import com.talvirix.mealtemple.ui.buy_sell.BuySellActivity;
import com.talvirix.mealtemple.ui.buy_sell.ListProductAdsActivity;
import com.talvirix.mealtemple.ui.buy_sell.ProductDetailClassifiedActivity;
import com.talvirix.mealtemple.ui.buy_sell.SelectCategoryTagDialogActivity;
import com.talvirix.mealtemple.ui.buy_sell.adapter.ProductClassifiedsAdapter;
import com.talvirix.mealtemple.ui.delivery_package.DeliveryPackageActivity;
import com.talvirix.mealtemple.ui.e_shopping.CartItemEShoppingActivity;
import com.talvirix.mealtemple.ui.home.adpater.PopCategoryAdapter;
import com.talvirix.mealtemple.ui.home.adpater.ShopSuggestionAdapter;
import com.talvirix.mealtemple.ui.news.NewsActivity;
import com.talvirix.mealtemple.ui.payment.ScanMeFragment;
import com.talvirix.mealtemple.ui.payment.TransferActivity;
import com.talvirix.mealtemple.ui.profile.EditProfileActivity;
import com.talvirix.mealtemple.ui.profile.LoginActivity;
import com.talvirix.mealtemple.ui.profile.SetChangePinActivity;
import com.talvirix.mealtemple.ui.taxi.TaxiMapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the scan, my-code, transfer, reward and see-all buttons, and as
 * ShopListFragment.OnRefresh so the child shop list can ask for a full reload or a cart-button
 * update.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ShopListFragment.OnRefresh {
    /**
     * Set only by config() on success and public static, so other classes can read the last loaded
     * Config; the payment reordering in config() works on Constant.getConfig(), not on this
     * reference.
     */
    public static Config splashConfig;

    private RecyclerView recyclerViewCategories;
    private PopCategoryAdapter popCategoryAdapter;
    private LinearLayout totalBalance, layoutCategorise;
    private ImageView goToCard;
    private TextView txtWalletMoney;
    /**
     * Read from dimension and colour resources in onCreateView and used only to build the category
     * DotsIndicatorDecoration; color and color1 currently come from the same colour resource.
     */
    private int radius, dotsHeight, color, color1;

    private SwipeRefreshLayout refreshLayout;
    private User profileUser;
    private TextView deliveryLocationTv, txtSeeAllSuggestion;
    /**
     * One-shot flag: set by the OK button of popupMessageUpdatePhone and cleared by the next
     * successful profile response, which then opens EditProfileActivity.
     */
    private boolean checkViewProfile = false;
    private RecyclerView list_suggest_shop, list_popular_shop;
    private NestedScrollView nestScroll;
    private View viewSuggestShop, viewPopularShop;
    private RecyclerView listProClassifiedsRey;
    private LinearLayout viewProductBuySell;
    private ProgressBar progressBar_classifier, progressCategory, progressBar_suggestion, progressBar_popular;
    /**
     * Shared by getProductAds and getProductClassified, which both append to it; refresh and
     * getUrls swap in a new empty list before reloading, so results from an earlier load are not
     * shown twice.
     */
    private ArrayList<ProductsAds> productsAdsArrayList = new ArrayList<>();
    /**
     * Empty until getBuySellCategoryList succeeds; while empty, a BUY_SELL category tap only shows
     * a "coming soon" toast.
     */
    private ArrayList<Category> listBuySellCategoryTag = new ArrayList<>();

    /**
     * Null until getBuySellCategoryList succeeds, and passed to BuySellActivity exactly as it is.
     */
    private ArrayList<ZoneCountry> zoneCountryArrayList;
    /**
     * Set by getBuySellCategoryList to the first tag category feed URL found, or to "" when none
     * has one; getProductClassified reads it.
     */
    private String feedUrl = "";
    /**
     * Last category visited by the loop in getBuySellCategoryList; the see-all button does nothing
     * while this is null.
     */
    private Category categoryId;


    private AbsolutefitLayourManager classifiedLayoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Static flag read by ShopListFragment; onResume sets it back to false whenever there is
        // no connection.
        ShopListFragment.isPullAble = true;

        recyclerViewCategories = view.findViewById(R.id.list_cat);
        layoutCategorise = view.findViewById(R.id.layoutCategorise);
        txtWalletMoney = view.findViewById(R.id.walletMoney);
        totalBalance = view.findViewById(R.id.total_balance);
        refreshLayout = view.findViewById(R.id.pull_fresh);
        ImageView btnSearchAllStore = view.findViewById(R.id.btnSearchAllStore);
        deliveryLocationTv = view.findViewById(R.id.home_delivery_location);
        LinearLayout mapDeliveryLocation = view.findViewById(R.id.map_delivery_location1);
        progressBar_classifier = view.findViewById(R.id.progressBar_classifier);
        viewProductBuySell = view.findViewById(R.id.viewProductBuySell);
        goToCard = view.findViewById(R.id.haveCardView);


        progressCategory = view.findViewById(R.id.progressCategory);
        progressBar_suggestion = view.findViewById(R.id.progressBar_suggestion);
        progressBar_popular = view.findViewById(R.id.progressBar_popular);
        list_suggest_shop = view.findViewById(R.id.list_suggest_shop);
        list_popular_shop = view.findViewById(R.id.list_popular_shop);
        viewSuggestShop = view.findViewById(R.id.view_SuggestionShop);
        viewPopularShop = view.findViewById(R.id.view_PopularShop);
        txtSeeAllSuggestion = view.findViewById(R.id.btn_sell_all_suggestion);
        nestScroll = view.findViewById(R.id.nestScroll);

        // Only the spinner colour is set here; setOnRefreshListener further down decides what a
        // pull actually reloads.
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        Util.start(mActivity, "stop");

        radius = getResources().getDimensionPixelSize(R.dimen.radius);
        dotsHeight = getResources().getDimensionPixelSize(R.dimen.dots_height);
        int indicatorStart = getResources().getDimensionPixelSize(R.dimen.indicator_start);
        int indicatorEnd = getResources().getDimensionPixelSize(R.dimen.indicator_end);
        color1 = ContextCompat.getColor(view.getContext(), R.color.colorPrimary);
        color = ContextCompat.getColor(view.getContext(), R.color.colorPrimary);
        // The true argument lets the spinner scale in, and the two dimensions set its start and
        // end vertical offsets.
        refreshLayout.setProgressViewOffset(true, indicatorStart, indicatorEnd);

        // The saved address replaces the layout's default text only when it is non-null and
        // non-empty.
        if (MockupData.DELIVERY_ADDRESS != null && !MockupData.DELIVERY_ADDRESS.equals("")) {
            deliveryLocationTv.setText(MockupData.DELIVERY_ADDRESS);
        }

        // Must stay after the findViewById calls above, because the load chain uses
        // progressCategory, refreshLayout, layoutCategorise and the other view fields.
        getAllWebService();
        AbsolutefitLayourManager categoryLayoutManager = new AbsolutefitLayourManager(view.getContext(), 2, 0, false, 4);
        classifiedLayoutManager = new AbsolutefitLayourManager(mActivity, 1, 0, false, 2);

        recyclerViewCategories.setLayoutManager(categoryLayoutManager);

        listProClassifiedsRey = view.findViewById(R.id.list_product_classifieds);
        TextView btn_see_all = view.findViewById(R.id.btn_see_all);
        btn_see_all.setText(R.string.see_all);

        // Horizontal managers are set here because getSuggestionStore only attaches adapters and
        // never sets a layout manager.
        list_suggest_shop.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        list_popular_shop.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        getSuggestionStore(list_suggest_shop,list_popular_shop);


        // A pull shows both shop spinners, drops the old ad list so getProductAds starts from
        // empty, and then reruns the category, profile, config and shop-suggestion loads.
        refreshLayout.setOnRefreshListener(() -> {
                    progressBar_suggestion.setVisibility(View.VISIBLE);
                    progressBar_popular.setVisibility(View.VISIBLE);
                    productsAdsArrayList = new ArrayList<>();
                    getAllWebService();

                    getSuggestionStore(list_suggest_shop,list_popular_shop);

                }
        );

        mapDeliveryLocation.setOnClickListener(view1 -> startActivityEditAddress());

        btnSearchAllStore.setOnClickListener(view2 -> {
            Intent intent = new Intent(mActivity, ShopSearchActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is added on this launch only; the other launches in this
            // class do not set it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        });

        // show Cart
        view.findViewById(R.id.btnFoodCart).setOnClickListener(view13 -> openCardActivity());
        // The product cart opens with no extras, whereas the food cart in openCardActivity is
        // given the current order.
        view.findViewById(R.id.btnProductCart).setOnClickListener(view14 -> {
            Intent intent = new Intent(mActivity, CartItemEShoppingActivity.class);
            startActivity(intent);
        });

        // toggle the cart view
        goToCard.setOnClickListener(view3 -> {
            // Each of the three toggles looks up viewAllCart again through the captured root view
            // and flips it between VISIBLE and GONE.
            if (view.findViewById(R.id.viewAllCart).getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.viewAllCart).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.viewAllCart).setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.swapCard).setOnClickListener(view3 -> {
            if (view.findViewById(R.id.viewAllCart).getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.viewAllCart).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.viewAllCart).setVisibility(View.VISIBLE);
            }
        });

        // A GONE view receives no clicks, so in practice tapping the panel itself can only hide
        // it.
        view.findViewById(R.id.viewAllCart).setOnClickListener(view3 -> {
            if (view.findViewById(R.id.viewAllCart).getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.viewAllCart).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.viewAllCart).setVisibility(View.VISIBLE);
            }
        });

        // These four buttons and see-all are dispatched by id in onClick(View).
        view.findViewById(R.id.scan).setOnClickListener(this);
        view.findViewById(R.id.my_code).setOnClickListener(this);
        view.findViewById(R.id.transfer).setOnClickListener(this);
        view.findViewById(R.id.reward).setOnClickListener(this);
        btn_see_all.setOnClickListener(this);

        // The result callback only reads the result code and does nothing with it.
        txtSeeAllSuggestion.setOnClickListener(view12 -> activityLauncher.launch(
                new Intent(mActivity, ListShopSuggestionActivity.class),
                activityResult -> activityResult.getResultCode()));

        return view;
    }


    /**
     * open card activity
     */
    private void openCardActivity() {
        // Order, shop and calculation extras are attached only when a food order exists; otherwise
        // the checkout screen opens with none.
        Intent intent = new Intent(mActivity, CheckOutCartActivity.class);
        if (MockupData.getCurrentOrderDetail() != null) {
            intent.putExtra("orderDetail", MockupData.getCurrentOrderDetail());
            intent.putExtra("shop", MockupData.getCurrentOrderDetail().getShop());
            intent.putExtra("calculate", MockupData.getCurrentOrderDetail().getRequestParams());
        }
        activityLauncher.launch(intent, result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {

                // After a successful return the cart is re-read: with no current order the
                // highlight map is replaced and the cart button hidden, otherwise the button is
                // shown.
                if (MockupData.getCurrentOrderDetail() == null) {
                    OrderDetail currentOrderDetail = MockupData.getCurrentOrderDetail();
                    HashMap<String, Integer> highLightItemIds = new HashMap<>();


                    if (currentOrderDetail != null) {
                        // Sums positive quantities per product id, using the id as a string key;
                        // for example two items with product id 5 and quantities 2 and 3 give "5"
                        // mapped to 5, and an item with quantity 0 is skipped.
                        for (OrderItem orderItem : currentOrderDetail.getOrderItemList()) {
                            if (orderItem.getQty() <= 0)
                                continue;

                            int qty = orderItem.getQty();
                            String productId = String.valueOf(orderItem.getProductId());
                            if (highLightItemIds.containsKey(productId)) {
                                qty += highLightItemIds.get(productId);
                            }
                            highLightItemIds.put(String.valueOf(orderItem.getProductId()), qty);
                        }
                    }
                    // The map replaces MockupData's highlight ids outright, so products
                    // highlighted before are cleared.
                    MockupData.setHighLightItemIds(highLightItemIds);
                    goToCard.setVisibility(View.GONE);

                } else {
                    goToCard.setVisibility(View.VISIBLE);
                }
                // An isLogin extra set to true means a login happened inside the cart flow, so the
                // whole MainActivity is restarted on the home tab.
                if (result.getData().hasExtra("isLogin")) {
                    if (result.getData().getBooleanExtra("isLogin", false)) {
                        reloadMainActivity();
                    }
                }
            }
        });

    }

    /**
     * init Popular Category
     */

    private void initPopularCategories(RecyclerView recyclerViewCategories) {
        // The spinner is shown first and hidden only by the success callback, so it stays visible
        // when there is no base URL or the load fails.
        progressCategory.setVisibility(View.VISIBLE);

        // Clearing the old adapter keeps a stale category list from showing while the new one
        // loads.
        if (popCategoryAdapter != null) {
            popCategoryAdapter.clear();
        }
        String language = Util.getString("language", mActivity);
        if (Constant.getBaseUrl() != null) {
            // Uses the static country code and the saved language preference as the request
            // parameters.
            new CategoryWs().listMainCategories(mActivity, BaseActivity.countryCode, language, new CategoryWs.LoadCategoryCallback() {
                @Override
                public void onLoadSuccess(List<Category> categoryList) {

                    progressCategory.setVisibility(View.GONE);
                    // An empty list hides both the category row and the buy/sell section and
                    // clears both MockupData category flags, and it also tells ShopListFragment,
                    // through its static flag, that there are no categories.
                    if (categoryList.isEmpty()) {
                        recyclerViewCategories.setVisibility(View.GONE);
                        ShopListFragment.isHaveCategory = false;
                        viewProductBuySell.setVisibility(View.GONE);
                        MockupData.isHaveCategoryBuySell = false;
                        MockupData.isHaveCategoryShopping = false;
                    } else {
                        recyclerViewCategories.setVisibility(View.VISIBLE);
                        ShopListFragment.isHaveCategory = true;

                    }

                    // Stops at the first BUY_SELL entry with the flag true; for types [SHOP,
                    // BUY_SELL, NEWS] the flag is false after SHOP and true at BUY_SELL. On an
                    // empty list the loop does not run, and the flag keeps the false set just
                    // above.
                    for (Category category : categoryList) {
                        if (category.getType().equalsIgnoreCase("BUY_SELL")) {
                            MockupData.isHaveCategoryBuySell = true;
                            break;
                        } else {
                            MockupData.isHaveCategoryBuySell = false;
                        }
                    }

                    // Same scan as above for E_SHOPPING, matched without regard to case.
                    for (Category category : categoryList) {
                        if (category.getType().equalsIgnoreCase("E_SHOPPING")) {
                            MockupData.isHaveCategoryShopping = true;
                            break;
                        } else {
                            MockupData.isHaveCategoryShopping = false;
                        }
                    }



                    // A new adapter is built on every load, and it receives the shared
                    // categoryClickListener.
                    popCategoryAdapter = new PopCategoryAdapter(categoryList, categoryClickListener);
                    recyclerViewCategories.setAdapter(popCategoryAdapter);
                    // The dots indicator is added only for more than 7 categories (8 get dots, 7
                    // do not) and only when no decoration is present yet, so repeated loads do not
                    // stack indicators.
                    int itemDecorationCount = recyclerViewCategories.getItemDecorationCount();
                    if (categoryList.size() > 7) {
                        if (itemDecorationCount == 0) {
                            recyclerViewCategories.addItemDecoration(new DotsIndicatorDecoration(
                                    radius,
                                    radius * 4,
                                    dotsHeight, color1,
                                    color));
                        }
                    }

                    //init Shop List Fragment
                    if (!mActivity.isFinishing()) {
                        // commit() throws IllegalStateException once the host state has been
                        // saved; that case is swallowed, so the shop list is simply not replaced.
                        try {
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.view_shop_layout, ShopListFragment.newInstance(nestScroll), "ShopListFragment")
                                    .commit();
                        } catch (IllegalStateException e) {
                        }
                    }
                    // The ad and buy/sell tag loads start only after categories load, so a failed
                    // category load leaves the classified section empty.
                    getProductAds();
                    getBuySellCategoryList();
                }

                @Override
                public void onLoadFailed(String message) {
                    // A failure hides the buy/sell section, and the popup is shown only when the
                    // device is online.
                    MockupData.isHaveCategoryBuySell = false;
                    viewProductBuySell.setVisibility(View.GONE);
                    if (Util.isConnectedToInternet(mActivity)) {
                        Util.popupMessage(null, message, mActivity);
                    }
                }
            });
        }
    }


    /**
     * Dispatches on the category type, compared without regard to case; a type that matches none
     * of the branches does nothing.
     */
    private final PopCategoryAdapter.CategoryClickListener categoryClickListener = new PopCategoryAdapter.CategoryClickListener() {
        @Override
        public void onCategoryClick(Category category) {

            String token = Util.getString("token", mActivity);

            if (category.getType().equalsIgnoreCase("SHOP")) {
                Intent intent = new Intent(mActivity, ShopListActivity.class);
                intent.putExtra("category", category);
                activityLauncher.launch(intent, activityResult -> activityResult.getResultCode());

            } else if (category.getType().equalsIgnoreCase("TAXI")) {
                // TAXI gates run in order: a login token, then a complete profile, then a
                // confirmed PIN, and only then the map screen.
                if (token.isEmpty()) {
                    loginAlert();
                }else if (MockupData.LOGIN_PHONE != null && MockupData.LOGIN_PHONE.equals("") || MockupData.LOGIN_PHONE == null && MockupData.USER_NAME == null || MockupData.USER_NAME.equals("") || MockupData.USER_NAME.equals("Guest")) {
                    popupMessageUpdatePhone();
                } else if (profileUser != null && !profileUser.isConfirmPin()) {
                    Intent intent = new Intent(mActivity, SetChangePinActivity.class);
                    intent.putExtra("user", profileUser);
                    // getActivityResult refetches the profile on RESULT_OK, so a newly set PIN is
                    // seen on the next tap.
                    getActivityResult(intent);
                } else {
                    Intent intent = new Intent(mActivity, TaxiMapActivity.class);
                    intent.putExtra("category", category);
                    startActivity(intent);
                }
            } else if (category.getType().equalsIgnoreCase("SEND")) {
                // SEND uses the same login and profile-completeness checks as TAXI but has no PIN
                // step.
                if (token.isEmpty()) {
                    loginAlert();
                } else if (MockupData.LOGIN_PHONE != null && MockupData.LOGIN_PHONE.equals("") || MockupData.LOGIN_PHONE == null && MockupData.USER_NAME == null ||
                        MockupData.USER_NAME.equals("") || MockupData.USER_NAME.equals("Guest")  ) {
                    popupMessageUpdatePhone();
                } else {
                    Intent intent = new Intent(mActivity, DeliveryPackageActivity.class);
                    startActivity(intent);
                }
            } else if (category.getType().equalsIgnoreCase("NEWS")) { // NEWS
                Intent intent = new Intent(mActivity, NewsActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);
            }else if (category.getType().equalsIgnoreCase("BUY_SELL")) {
                // The tag list is filled only by getBuySellCategoryList, which runs after a
                // successful category load.
                if (listBuySellCategoryTag.isEmpty()){
                    Toast.makeText(mActivity, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mActivity, BuySellActivity.class);
                intent.putExtra("category",listBuySellCategoryTag);
                // The zone list is null if the tag request has not succeeded yet.
                intent.putExtra("zoneList",zoneCountryArrayList);
                intent.putExtra("title", category.getName());
                intent.putExtra("user", MockupData.USER_NAME);
                activityLauncher.launch(intent, activityResult -> {
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                        reloadMainActivity();
                    }
                });
            } else if (category.getType().equalsIgnoreCase("E_SHOPPING")) {
                // E_SHOPPING opens the tag-selection dialog with an action string and the category
                // id, and a RESULT_OK return restarts MainActivity.
                Intent intent = new Intent(mActivity, SelectCategoryTagDialogActivity.class);
                intent.putExtra("action","e_shopping");
                intent.putExtra("cateId",category.getId());

                activityLauncher.launch(intent, activityResult -> {
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                        reloadMainActivity();
                    }
                });
            }

        }
    };

    /**
     * ask the user to complete the missing profile data, then open edit profile
     */
    private void popupMessageUpdatePhone() {
        // Logs an analytics event before showing the dialog; cancel just closes it.
        Util.firebaseAnalytics(mActivity, "error_message", "user_information_missing");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.DialogTheme);
        builder.setMessage(R.string.you_miss_data);
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // viewProfile does nothing without a token, so in that case the flag stays
                        // set until a later successful profile load consumes it.
                        checkViewProfile = true;
                        viewProfile();
                    }
                });
        builder.show();
    }

    /**
     * message to ask user view login first
     */
    private void loginAlert() {
        // Logs an analytics event; the positive button opens LoginActivity, and a RESULT_OK return
        // restarts MainActivity on the home tab.
        Util.firebaseAnalytics(mActivity, "error_message", "not_login");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.DialogTheme);
        builder.setMessage(R.string.you_havent_acc);
        builder.setNegativeButton(mActivity.getString(R.string.cancel), null);
        builder.setPositiveButton(mActivity.getString(R.string.checkLogin),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.putExtra("action", "checkout");

                        activityLauncher.launch(intent, activityResult2 -> {
                            if (activityResult2.getResultCode() == Activity.RESULT_OK) {
                                reloadMainActivity();
                            }
                        });
                    }
                });

        builder.show();
    }

    /**
     * Restarts the host on the home tab; FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
     * existing MainActivity in the task.
     */
    private void reloadMainActivity() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.putExtra("tabId", R.id.navigation_home);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    private void startActivityEditAddress() {
        // MapsActivity is expected to return the new address in a "delivery_address" extra with
        // RESULT_OK.
        Intent intent = new Intent(mActivity, MapsActivity.class);
        activityLauncher.launch(intent, activityResult -> {

            if (activityResult.getResultCode() == Activity.RESULT_OK) {

                Intent data = activityResult.getData();

                if (data != null && data.hasExtra("delivery_address")) {
                    String delivery_address = data.getStringExtra("delivery_address");
                    // Sets the location flag and empties the highlight ids, since product
                    // selections made for the old location are dropped.
                    MockupData.FINDLOCATION = true;
                    MockupData.highLightItemIds = new HashMap<>(); //clear all product selected when change the location
                    deliveryLocationTv.setText(delivery_address);

                    // MainActivity is restarted before getUrls runs, and getUrls' callback checks
                    // isAdded, so it only reloads if this fragment is still attached.
                    Intent intent1 = new Intent(mActivity, MainActivity.class);
                    intent1.putExtra("tabId", R.id.navigation_home);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    getUrls();

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline, the shop list's pull flag is turned off; it is turned back on only in
        // onCreateView or reLoadFragment.
        if (!Util.isConnectedToInternet(mActivity)) {
            ShopListFragment.isPullAble = false;
        }
        // Without a view the views below cannot be touched, so the cart and back-key setup is
        // skipped.
        if (getView() == null) {
            return;
        }

        // The cart button shows for a pending food order or a non-empty e-shopping cart, and is
        // hidden otherwise.
        if (MockupData.getCurrentOrderDetail() != null) {
            goToCard.setVisibility(View.VISIBLE);
        } else if (MockupData.getEShoppingCart(mActivity) != null && !MockupData.getEShoppingCart(mActivity).isEmpty()) {
            goToCard.setVisibility(View.VISIBLE);
        } else {
            goToCard.setVisibility(View.GONE);
        }

        // back button closes the app
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                mActivity.finishAffinity();
                return true;
            }
            return false;
        });


        // The login flag is cleared before the restart, so this reload happens only once per set.
        if (MockupData.isLogin) {
            MockupData.isLogin = false;
            reloadMainActivity();
        }

    }

    /**
     * Skipped entirely when there is no base URL; errors are shown as a popup whether or not the
     * device is online.
     */
    private void config() {
        if (Constant.getBaseUrl() != null) {
            new ConfigWs().readConfig(mActivity, BaseActivity.countryCode, new ConfigWs.ReadConfigCallback() {
                @Override
                public void onSuccess(Config config) {
                    splashConfig = config;

                    // Moves the first cash service to the end of the config's payment list and
                    // keeps its logo; the list is changed inside the for-each loop, so the break
                    // right after is what keeps a fail-fast list from throwing
                    // ConcurrentModificationException.
                    for (PaymentService paymentService : Constant.getConfig().getPaymentServiceList()) {
                        if (paymentService.getIsCash() == 1) {
                            Constant.ICON_PAY_BY_CASH = paymentService.getLogo();
                            Constant.getConfig().getPaymentServiceList().remove(paymentService);
                            Constant.getConfig().getPaymentServiceList().add(Constant.getConfig().getPaymentServiceList().size(), paymentService);
                            break;
                        }
                    }
                    // Then moves the first service of the type named below to the very end, so for
                    // [cash, A, that type] the result is [A, cash, that type], with cash just
                    // before it.
                    for (PaymentService paymentService : Constant.getConfig().getPaymentServiceList()) {
                        if (paymentService.getType() != null && paymentService.getType().equals("KESS_PAY")) {
                            Constant.getConfig().getPaymentServiceList().remove(paymentService);
                            Constant.getConfig().getPaymentServiceList().add(Constant.getConfig().getPaymentServiceList().size(), paymentService);
                            break;
                        }
                    }

                }

                @Override
                public void onError(String message) {
                    Util.popupMessage(null, message, mActivity);
                }
            });
        }
    }

    /**
     * get List Of Suggestion Shop
     * get List popular Store
     *
     * @param list_suggest_shop
     * @param list_popular_shop
     */
    private void getSuggestionStore(RecyclerView list_suggest_shop, RecyclerView list_popular_shop) {

        // The 10 passed here matches the size check in the callback; the results arrive as two
        // lists, suggested shops and popular shops.
        new StoreWs().getSuggestShop(
                mActivity,
                BaseActivity.countryCode,
                BaseActivity.latitude,
                BaseActivity.longitude,
                1,
                10,
                new StoreWs.LoadStoreSuggestCallback() {
                    @Override
                    public void onLoadSuccess(List<Shop> shops, List<Shop> shopPopulars) {

                        progressBar_suggestion.setVisibility(View.GONE);
                        progressBar_popular.setVisibility(View.GONE);

                        // The See all link shows only when exactly 10 suggestions came back; 10
                        // shows it, while 7 (or 11) hides it.
                        if (shops.size() == 10){
                            txtSeeAllSuggestion.setVisibility(View.VISIBLE);
                        }else {
                            txtSeeAllSuggestion.setVisibility(View.GONE);
                        }

                        //Check List Suggestion
                        if (!shops.isEmpty()) {
                            viewSuggestShop.setVisibility(View.VISIBLE);
                            list_suggest_shop.setAdapter(new ShopSuggestionAdapter(shops, suggestion, mActivity));

                        } else {
                            viewSuggestShop.setVisibility(View.GONE);
                        }
                        // Check List Popular
                        if (!shopPopulars.isEmpty()) {
                            viewPopularShop.setVisibility(View.VISIBLE);
                            list_popular_shop.setAdapter(new ShopSuggestionAdapter(shopPopulars, suggestion, mActivity));

                        } else {
                            viewPopularShop.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadFailed(String message) {
                        // A failure hides both shop sections and shows no message.
                        viewSuggestShop.setVisibility(View.GONE);
                        viewPopularShop.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Opens the shop detail screen; the result code is read and not used.
     */
    private final ShopSuggestionAdapter.OnClickSuggestion suggestion = shop -> {
        Intent intent = new Intent(mActivity, ShopDetailActivity.class);
        intent.putExtra("shop", shop);
        activityLauncher.launch(intent, activityResult111 -> activityResult111.getResultCode());
    };

    /**
     * after tab find location, WS should reload
     */
    private void getUrls() {
        // Rereads the server URLs for the current country after the location changes, then reruns
        // the home loads.
        new ServerUrlWs().readServerUrl(BaseActivity.countryCode, new ServerUrlWs.loadServerUrl() {
            @Override
            public void onLoadSuccess(boolean result, List<AvailableServer> serverLists) {
                // Only a true result reloads, and isAdded guards against the fragment having been
                // detached, for example by the MainActivity restart started just before this call.
                if (result && isAdded()) {
                    progressBar_suggestion.setVisibility(View.VISIBLE);
                    progressBar_popular.setVisibility(View.VISIBLE);
                    getSuggestionStore(list_suggest_shop,list_popular_shop);
                    productsAdsArrayList = new ArrayList<>();
                    getAllWebService();
                }
            }

            @Override
            public void onLoadFailed(String message) {
                // A failure hides the category area; getAllWebService shows it again on its next
                // run.
                layoutCategorise.setVisibility(View.GONE);
            }
        });
    }

    /**
     * call the home web services
     */
    private void getAllWebService() {
        // Categories are always requested, and initPopularCategories checks the base URL itself.
        initPopularCategories(recyclerViewCategories);


        if (Constant.getBaseUrl() != null) {
            viewProfile();
            config();
            // The refresh spinner is stopped right after the requests are started, not when they
            // finish; the profile callbacks stop it again.
            refreshLayout.setRefreshing(false);
        }
        // This re-shows the category area, which a failed getUrls may have hidden.
        layoutCategorise.setVisibility(View.VISIBLE);

        // The notification prompt is shown on every call while notifications are off, including
        // each pull-to-refresh.
        if (!NotificationManagerCompat.from(mActivity).areNotificationsEnabled()) {
            Util.buildAlertMessageNoNotification(mActivity);
        }
    }


    /**
     * get profile
     * store user name and phone number
     */
    private void viewProfile() {

        String token = Util.getString("token", mActivity);

        // A profile is fetched only with a non-empty token and a base URL; otherwise profileUser
        // keeps its last value.
        if (token != null && !token.isEmpty()) {
            if (Constant.getBaseUrl() != null) {
                new ProfileWs().viewProfiles(mActivity, new ProfileWs.ProfileViewAndUpdate() {
                    @Override
                    public void onLoadProfileSuccess(User user) {
                        refreshLayout.setRefreshing(false);
                        profileUser = user;
                        // On success the total-balance layout is hidden and the wallet text is set
                        // from the first wallet only.
                        totalBalance.setVisibility(View.GONE);
                        if (user.getWalletsList().size() != 0) {
                            // For example, a sign of "$" and a balance of 12.5 give "$ 12.5"; a
                            // user with no wallets leaves the text unchanged.
                            txtWalletMoney.setText(user.getWalletsList().get(0).getCurrencySign() + " " + user.getWalletsList().get(0).getBalance());
                        }
                        // check first name , last name
                        if (user.getLastName() != null && user.getFirstName() != null) {
                            MockupData.USER_NAME = user.getFirstName() + " " + user.getLastName();
                        } else if (user.getFirstName() != null) {
                            MockupData.USER_NAME = user.getFirstName();
                        } else if (user.getLastName() != null) {
                            MockupData.USER_NAME = user.getLastName();
                        } else {
                            MockupData.USER_NAME = "Guest";
                        }

                        if (user.getPhoneNumber() != null) {
                            MockupData.LOGIN_PHONE = user.getPhoneNumber();
                        } else {
                            // A missing phone becomes "" instead of null, which the same checks
                            // also treat as incomplete.
                            MockupData.LOGIN_PHONE = "";
                        }
                        // Consumes the flag from popupMessageUpdatePhone, so the edit screen opens
                        // once with the fresh user.
                        if (checkViewProfile) {
                            checkViewProfile = false;
                            Intent intent = new Intent(mActivity, EditProfileActivity.class);
                            intent.putExtra("user", user);

                            activityLauncher.launch(intent, activityResult -> {
                                // After a successful edit the package delivery screen opens,
                                // whichever of TAXI or SEND raised the prompt.
                                if (activityResult.getResultCode() == Activity.RESULT_OK) { //if the user can update profile
                                    Intent intent2 = new Intent(mActivity, DeliveryPackageActivity.class);
                                    intent2.putExtra("user", profileUser);
                                    startActivity(intent2);
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(String message) {
                        // Errors only stop the refresh spinner and leave profileUser as it was.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onUpdateProfilesSuccess(boolean success, User user) {
                        refreshLayout.setRefreshing(false);
                    }
                });

            }
        }
    }

    /**
     * Sets the location and pull flags, then detaches and reattaches the given fragment; commitNow
     * runs each transaction at once, so the detach completes before the attach begins.
     */
    private void reLoadFragment(Fragment fragment) {
        MockupData.FINDLOCATION = true;
        ShopListFragment.isPullAble = true;
        // Only a HomeFragment is reattached; for any other fragment only the two static flags are
        // changed.
        if (fragment instanceof HomeFragment) {
            FragmentTransaction fragmentTransaction = this.getParentFragmentManager().beginTransaction();
            fragmentTransaction.detach(fragment);
            fragmentTransaction.commitNow();
            FragmentTransaction fragmentTransaction1 = this.getParentFragmentManager().beginTransaction();
            fragmentTransaction1.attach(fragment);
            fragmentTransaction1.commitNow();
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Launches the given intent and refetches the profile on RESULT_OK, so fields such as the PIN
     * state in profileUser stay current.
     */
    private void getActivityResult(Intent ActivityName) {
        activityLauncher.launch(ActivityName, activityResult111 -> {
            if (activityResult111.getResultCode() == Activity.RESULT_OK) {
                viewProfile();
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Scan, transfer and reward share one rule: an unconfirmed PIN on a loaded profile goes to
        // PIN setup first, then a loaded profile plus a token is required, and anything else shows
        // the login alert.
        if (view.getId() == R.id.scan) {
            if (profileUser != null && !profileUser.isConfirmPin()) {
                Intent intent = new Intent(mActivity, SetChangePinActivity.class);
                intent.putExtra("user", profileUser);
                getActivityResult(intent);
            } else {
                // With a token but no profile loaded yet, this still falls through to the login
                // alert.
                if (profileUser != null && isLoggedIn()) {
                    Intent intent = new Intent(mActivity, ScannerActivity.class);
                    intent.putExtra("user", profileUser);
                    getActivityResult(intent);
                } else {
                    loginAlert();
                }
            }

        } else if (view.getId() == R.id.transfer) {
            if (profileUser != null && !profileUser.isConfirmPin()) {
                Intent intent = new Intent(mActivity, SetChangePinActivity.class);
                intent.putExtra("user", profileUser);
                getActivityResult(intent);
            } else {
                if (profileUser != null && isLoggedIn()) {
                    Intent intent = new Intent(mActivity, TransferActivity.class);
                    intent.putExtra("user", profileUser);
                    // Transfer differs from the other two screens only in its extra "transfer"
                    // flag.
                    intent.putExtra("transfer", true);
                    getActivityResult(intent);
                } else {
                    loginAlert();
                }
            }
        } else if (view.getId() == R.id.reward) {
            if (profileUser != null && !profileUser.isConfirmPin()) {
                Intent intent = new Intent(mActivity, SetChangePinActivity.class);
                intent.putExtra("user", profileUser);
                getActivityResult(intent);
            } else {
                if (profileUser != null && isLoggedIn()) {
                    Intent intent = new Intent(mActivity, RewardsActivity.class);
                    intent.putExtra("user", profileUser);
                    getActivityResult(intent);
                } else {
                    loginAlert();
                }
            }
        } else if (view.getId() == R.id.my_code) {
            // My code needs only a token, not a loaded profile, and shows ScanMeFragment as a
            // child dialog.
            if (isLoggedIn()) {
                ScanMeFragment.newInstance().show(getChildFragmentManager(), ScanMeFragment.class.getName());
            } else {
                loginAlert();
            }

        } else if (view.getId() == R.id.btn_see_all && categoryId != null && feedUrl != null) {

            Intent intent = new Intent(mActivity, ListProductAdsActivity.class);
            intent.putExtra("title", mActivity.getString(R.string.classifier));
            intent.putExtra("action", "homepage");
            intent.putExtra("feedUrl", feedUrl);
            intent.putExtra("cate", categoryId.getId());

            activityLauncher.launch(intent, activityResult111 -> {
                if (Activity.RESULT_OK == activityResult111.getResultCode()) {
                    reloadMainActivity();
                }
            });

        }
    }

    /**
     * An empty stored token means no one is logged in; every login gate in this class reads the
     * token the same way.
     */
    private boolean isLoggedIn() {
        String token = Util.getString("token", mActivity);

        return !token.isEmpty();
    }



    /**
     * get Buy Sell Category and Show All Classifieds
     */
    private void getBuySellCategoryList() {
        // Stores the tag categories and zones for the BUY_SELL click, then picks a feed for the
        // classified row.
        String language = Util.getString("language", mActivity);
        new BuySellWs().getBuySellCategoryTag(mActivity, language, new BuySellWs.BuySellCategoryTagCallBack() {
            @Override
            public void onLoadingSuccessFully(ArrayList<Category> category, ArrayList<ZoneCountry> zoneCountries) {
                listBuySellCategoryTag = category;
                zoneCountryArrayList = zoneCountries;

                // Stops at the first category with a non-empty feed URL; for [A without a URL, B
                // with one] categoryId becomes B and feedUrl becomes B's URL. With no URL at all,
                // categoryId ends at the last category and feedUrl is "", and with an empty list
                // both keep their earlier values.
                for (Category ads : category) {
                    categoryId = ads;
                    if (ads.getFeedUrl() == null || ads.getFeedUrl().equals("")){
                        feedUrl = "";
                    }else {
                        feedUrl = ads.getFeedUrl();
                        break;
                    }
                }

                if (feedUrl != null && !feedUrl.equals("") && feedUrl.contains("https://")){
                    viewProductBuySell.setVisibility(View.VISIBLE);
                    getProductClassified();
                }

            }

            @Override
            public void onLoadingFail(String message) {

            }
        });
    }

    /**
     * Appends the fetched ads to the shared list and rebinds it; together with
     * getProductClassified the row combines both feeds in the order their callbacks run.
     */
    private void getProductAds() {
        progressBar_classifier.setVisibility(View.VISIBLE);
        new BuySellWs().getProductsAds(mActivity, BaseActivity.latitude, BaseActivity.longitude, 1, 10,
                new BuySellWs.BuySellCategoryTagCallBackProduct() {
                    @Override
                    public void onLoadingSuccessFully(ArrayList<ProductsAds> productsAdsArrayLists, int count) {
                        productsAdsArrayList.addAll(productsAdsArrayLists);
                        addProductToAdapter(productsAdsArrayList);
                    }

                    @Override
                    public void onLoadingFail(String message) {
                        // A failure only hides the spinner, so any ads already in the list stay
                        // shown.
                        progressBar_classifier.setVisibility(View.GONE);
                    }


                });
    }

    private void getProductClassified() {
        progressBar_classifier.setVisibility(View.VISIBLE);
        new BuySellWs().getFeedUrl(mActivity, feedUrl, new BuySellWs.BuySellCategoryTagCallBackProduct() {
            @Override
            public void onLoadingSuccessFully(ArrayList<ProductsAds> productsAdsArrayLists, int count) {
                progressBar_classifier.setVisibility(View.GONE);

                // Feed items are added only when the shared list does not hold exactly 10; if
                // getProductAds delivered 10 the feed is dropped, while with 4 the n feed items
                // are appended to give 4 + n.
                if (productsAdsArrayList.size() != 10) {

                    for (ProductsAds ads : productsAdsArrayLists) {
                        // Each feed item is copied into a new ProductsAds using the source's
                        // getters, except that the third constructor argument is an empty string.
                        ProductsAds productsAds = new ProductsAds(ads.getId(), ads.getName(), "", ads.getSeller_id(),
                                ads.getDescription(), ads.getQty(), ads.getPrice(), ads.getCurrency(), ads.getLatitute(),
                                ads.getLongitute(), ads.getTimezone(), ads.getAddress(), ads.getLocation_detail(), ads.getEmail(),
                                ads.getDatatime(), ads.is_approved(), ads.getDistance(), ads.getThumbnails(), ads.getImages(),
                                ads.getCurrency_sign(), ads.getCreated_at(), ads.getContact(), ads.getUrl(),
                                ads.getTag_options(), ads.getTag_label(), ads.getCate_name(), ads.getTag_id(), ads.getCate_id(),ads.getZones());

                        productsAdsArrayList.add(productsAds);
                    }
                    addProductToAdapter(productsAdsArrayList);
                }

            }

            @Override
            public void onLoadingFail(String message) {
                progressBar_classifier.setVisibility(View.GONE);

                // A failure hides the spinner and shows the server message as a toast.
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }


        });
    }


    /**
     * Visibility is decided from the static buy/sell flag and the shared field rather than the
     * parameter; both callers pass that same list.
     */
    private void addProductToAdapter(ArrayList<ProductsAds> productsAdsArrayLists) {

        if (MockupData.isHaveCategoryBuySell && !productsAdsArrayList.isEmpty() ){
            viewProductBuySell.setVisibility(View.VISIBLE);
        }else viewProductBuySell.setVisibility(View.GONE);

        // A new horizontal layout manager and a new adapter are set on every call, so the row is
        // rebuilt rather than updated.
        listProClassifiedsRey.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        ProductClassifiedsAdapter productClassifiedsAdapter = new ProductClassifiedsAdapter(productsAdsArrayLists, classifiedsItemClick, mActivity);
        listProClassifiedsRey.setAdapter(productClassifiedsAdapter);
        productClassifiedsAdapter.notifyDataSetChanged();
        progressBar_classifier.setVisibility(View.GONE);
    }

    /**
     * got to product detail
     */
    private final ProductClassifiedsAdapter.ProductClassifiedsItemClick classifiedsItemClick = new ProductClassifiedsAdapter.ProductClassifiedsItemClick() {
        @Override
        public void productClassifiedsItemClick(ProductsAds productsAds) {

            Intent intent;

            // Any non-null URL, even an empty one, opens the web view dialog titled with the ad
            // name; only a null URL opens the native detail screen.
            if (productsAds.getUrl() != null){
                intent = new Intent(mActivity, WebViewDialogActivity.class);
                intent.putExtra("linkUrl",  productsAds.getUrl());
                intent.putExtra("toolBarTitle",  productsAds.getName());

            }else {
                intent = new Intent(mActivity, ProductDetailClassifiedActivity.class);
                intent.putExtra("productsAds", productsAds);
            }

            startActivity(intent);
        }
    };


    @Override
    public void onRefreshShop(boolean isReloadAll) {
        // Called by ShopListFragment: true restarts MainActivity, while false only updates the
        // cart button, which here looks at the food order and not the e-shopping cart that
        // onResume also checks.
        if (isReloadAll) {
            reloadMainActivity();
        }else {
            if (MockupData.getCurrentOrderDetail() != null) {
                goToCard.setVisibility(View.VISIBLE);
            } else {
                goToCard.setVisibility(View.GONE);
            }
        }
    }
}
