/*
 * Holds app-wide state in static fields and static accessors, so screens share it without any
 * instance of the class. The delivery addresses and the e-shopping cart are decoded from the
 * default SharedPreferences with Gson on every read. Each read therefore gives a new list, and a
 * changed cart only persists once it is passed to saveEShoppingCart. The fixed option lists are
 * built from string resources on each call, so they follow the current language. The server and
 * balance lists stay as one object each, and callers keep references to them.
 */
package com.talvirix.mealtemple.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.AvailableServer;
import com.talvirix.mealtemple.api.model.Balance;
import com.talvirix.mealtemple.api.model.BuySellCategoryTag;
import com.talvirix.mealtemple.api.model.DeliveryAddress;
import com.talvirix.mealtemple.api.model.OrderDetail;
import com.talvirix.mealtemple.api.model.PaymentDialog;
import com.talvirix.mealtemple.api.model.ProductEShoppingDetail;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.helper.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the screens for the life of the process, plus the fixed lists they show. The
 * saved food delivery addresses and the e-shopping cart are kept in the default preferences as
 * JSON, so they survive a restart; everything else lives in memory only.
 */
public class MockupData {

    /** Preference key of the food delivery addresses, the same key DeliveryAddressActivity uses. */
    private static final String KEY_ADDRESS = "address";
    /** Preference key of the e-shopping cart. */
    private static final String KEY_CART_ESHOPPING = "cart_eshopping";

    /** Display name of the signed-in user; "Guest" when the profile has no name, null before it loads. */
    public static String USER_NAME;
    /** Phone of the signed-in user as "+code number"; null before the profile loads. */
    public static String LOGIN_PHONE;
    public static String EMAIL;
    public static String PHOTO_PROFILE;
    /** Current location as an address line, or the country name when it cannot be geocoded. */
    public static String DELIVERY_ADDRESS;
    public static String DELIVERY_DATE;
    public static String DELIVERY_TIME;
    /** House number put before the delivery address; never null. */
    public static String HOUSE_NUMBER = "";
    /** Product list layout: 1 = list, 2 = grid. */
    public static int SWITCH_VIEW = 2;
    /** E-shopping shipping addresses as last loaded from the server. */
    public static ArrayList<DeliveryAddress> LISTDELIVERYESHOPPING = new ArrayList<>();
    /** Label shown on a filter button to the value sent for it (zone id, sort key, sub tag text). */
    public static HashMap<String, Object> FILTER_PRODUCT_ADS = new HashMap<>();
    /** Product id (as text) to the quantity of it in the current cart. */
    public static HashMap<String, Integer> highLightItemIds = new HashMap<>();
    /** The signed-in user's profile; a field so that Kotlin can read and write it as a property. */
    public static User user;
    public static boolean isHaveCategoryBuySell;
    public static boolean isHaveCategoryShopping;
    public static boolean isChangeLanguage;
    /** Set when the location changed, so that the shop list starts again at page 1. */
    public static boolean FINDLOCATION;
    /** Set to reload the main screen once. */
    public static boolean isLogin;
    /** From the last push: true unless the order status was ACCEPTED. */
    public static boolean checkpickup;

    private static OrderDetail currentOrderDetail;
    private static HashMap<String, Object> accountSignUp;
    private static Integer state;
    private static float promotion;
    private static final List<Shop> favouriteShops = new ArrayList<>();
    private static final ArrayList<AvailableServer> serverWallets = new ArrayList<>();
    private static final List<Balance> balances = new ArrayList<>();

    /**
     * These hold the receiver details of the package being sent. Each setter only stores its
     * value, and each getter returns the last one stored, which is null until set.
     */
    private static String receiverAddressDrop;
    private static String receiverName;
    private static String receiverPhone;
    private static String receiverAddress;
    private static String receiverCategory;
    private static String itemWeight;
    private static String receiverDescription;

    /** The food order being built; null when the cart is empty. */
    public static OrderDetail getCurrentOrderDetail() {
        return currentOrderDetail;
    }

    public static void setCurrentOrderDetail(OrderDetail orderDetail) {
        currentOrderDetail = orderDetail;
    }

    public static User getUser() {
        return user;
    }

    public static void setUser(User u) {
        user = u;
    }

    /** The last form sent by a sign-up or profile screen, so that it can be filled in again. */
    public static HashMap<String, Object> getAccountSignUp() {
        return accountSignUp;
    }

    public static void setAccountSignUp(HashMap<String, Object> params) {
        accountSignUp = params;
    }

    public static HashMap<String, Integer> getHighLightItemIds() {
        return highLightItemIds;
    }

    public static void setHighLightItemIds(HashMap<String, Integer> ids) {
        // This replaces the map object. A caller still holding the map from an earlier
        // getHighLightItemIds() keeps the old one and does not see later changes.
        highLightItemIds = ids;
    }

    /** Promotion applied to products that have none of their own; 0 when there is none. */
    public static float getPromotion() {
        return promotion;
    }

    public static String getHouseNumber() {
        return HOUSE_NUMBER;
    }

    public static void setHouseNumber(String houseNumber) {
        HOUSE_NUMBER = houseNumber;
    }

    /** Index of the package category last chosen; null until one is chosen. */
    public static Integer getState() {
        return state;
    }

    /**
     * The int is boxed on store, so after the first call getState() never returns null again
     * through this class.
     */
    public static void setState(int position) {
        state = position;
    }

    public static void setReceiverAddressDrop(String value) {
        receiverAddressDrop = value;
    }

    public static void setReceiverName(String value) {
        receiverName = value;
    }

    public static void setReceiverPhone(String value) {
        receiverPhone = value;
    }

    public static void setReceiverAddress(String value) {
        receiverAddress = value;
    }

    public static void setReceiverCategory(String value) {
        receiverCategory = value;
    }

    public static void setItemWeight(String value) {
        itemWeight = value;
    }

    public static void setReceiverDescription(String value) {
        receiverDescription = value;
    }

    /** The receiver last entered on the drop-off screen, read back when the parcel screen is refilled. */
    public static String getReceiverName() {
        return receiverName;
    }

    public static String getReceiverPhone() {
        return receiverPhone;
    }

    public static String getReceiverAddress() {
        return receiverAddress;
    }

    public static String getReceiverCategory() {
        return receiverCategory;
    }

    public static String getItemWeight() {
        return itemWeight;
    }

    /** Shops marked as favourite in this session; the caller adds and removes entries. */
    public static List<Shop> getFavouriteshops() {
        return favouriteShops;
    }

    /**
     * The saved food delivery addresses, read from the preferences each time: null when none were
     * ever saved, an empty list when the stored text cannot be read.
     */
    public static List<DeliveryAddress> getListAddress(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String json = prefs.getString(KEY_ADDRESS, null);
            // The anonymous TypeToken subclass captures the generic List<DeliveryAddress> type.
            // Gson then builds DeliveryAddress objects rather than plain maps.
            Type type = new TypeToken<List<DeliveryAddress>>() {}.getType();
            // Gson returns null for a null text, which is where the "never saved" null comes from.
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            // The catch also covers malformed JSON and a non-String value stored under the key,
            // since getString throws ClassCastException for that.
            return new ArrayList<>();
        }
    }

    /**
     * The e-shopping cart, read from the preferences each time: null when it was never saved, an
     * empty list when the stored text cannot be read.
     */
    public static List<ProductEShoppingDetail> getEShoppingCart(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String json = prefs.getString(KEY_CART_ESHOPPING, null);
            Type type = new TypeToken<List<ProductEShoppingDetail>>() {}.getType();
            // Same decoding as getListAddress, with the cart key and element type.
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** Stores the whole e-shopping cart as one JSON text. */
    public static void saveEShoppingCart(Context context, List<ProductEShoppingDetail> list) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // getEShoppingCart right after this sees the new list. Saving null stores the text "null",
        // which reads back as a null cart.
        prefs.edit().putString(KEY_CART_ESHOPPING, new Gson().toJson(list)).apply();
    }

    /**
     * The payment choices of an order: cash first ("send" and "delivery" only, and only when
     * Util.checkIsHaveCash() is false), then the allowance wallet, then the main wallet, which
     * is always last. walletLabel is the main wallet's "currency balance" text, or "noWallet"
     * when the user has no wallet, in which case no wallet is offered.
     */
    public static List<PaymentDialog> getPaymentDialogs(String orderType, String walletLabel, Context context,
                                                        List<Wallets> wallets) {
        List<PaymentDialog> list = new ArrayList<>();
        // Cash is offered for every order type except "e_shopping". orderType and walletLabel must
        // not be null, because equals is called on them.
        if (!orderType.equals("e_shopping") && !Util.checkIsHaveCash()) {
            list.add(new PaymentDialog(Constant.ICON_PAY_BY_CASH, Constant.CASH_SHOW(context), "cash", ""));
        }
        if (!walletLabel.equals("noWallet")) {
            if (wallets != null) {
                for (Wallets wallet : wallets) {
                    // The literal goes first, so a wallet with a null default type just fails the
                    // test. Only the first cash-back wallet is offered.
                    if ("CASH_BACK_WALLET".equalsIgnoreCase(wallet.getDefaultType())) {
                        // Worked example: a cash-back wallet in "USD" with balance 5 gives the
                        // subtitle "USD " followed by the price-formatted 5. A walletLabel of "USD
                        // 12.00" then yields cash (when allowed), back_wallet and wallet, in that
                        // order.
                        list.add(new PaymentDialog(R.drawable.ic_pay_by_wallet, context.getString(R.string.allowance_wallet),
                                "back_wallet", wallet.getCurrency() + " " + Util.stringFormatPrice(wallet.getBalance())));
                        break;
                    }
                }
            }
            // The main wallet's subtitle is walletLabel itself, unchanged.
            list.add(new PaymentDialog(R.drawable.ic_pay_by_wallet, Constant.WALLET_SHOW(context), "wallet", walletLabel));
        }
        return list;
    }

    /**
     * The country servers from the last server list read. The same list object is kept and
     * refilled, so a screen holding it sees the servers once they arrive.
     */
    public static List<AvailableServer> listServerWallets() {
        return serverWallets;
    }

    /** Called with each server list read from the root server (ServerUrlWs). */
    public static void setListServerWallets(List<AvailableServer> servers) {
        // The copy is taken before clear(). Otherwise passing serverWallets itself would empty it
        // before addAll ran. A null list leaves the list empty.
        List<AvailableServer> copy = servers == null ? new ArrayList<>() : new ArrayList<>(servers);
        serverWallets.clear();
        serverWallets.addAll(copy);
    }

    /** Server URL to the server's display name, for the servers of listServerWallets(). */
    public static Map<String, String> listSevers() {
        // A new map is built on each call. When two servers share a URL, the name of the later one
        // wins.
        Map<String, String> map = new HashMap<>();
        for (AvailableServer server : serverWallets) {
            map.put(server.getServerUrl(), server.getName());
        }
        return map;
    }

    /** Every wallet balance loaded from the servers; callers add to it. */
    public static List<Balance> listBalances() {
        return balances;
    }

    /** Beneficiary bank id types of an Ecobank cash-out. */
    public static List<String> listBenefBank() {
        // A new list on every call, so a caller may change it without affecting others.
        return new ArrayList<>(Arrays.asList("SYSTEM", "CEMAC", "SWIFT"));
    }

    /** Item categories of a package to send; the first one is the default. */
    public static List<String> getCategory(Context context) {
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.document));
        list.add(context.getString(R.string.package_category_food));
        list.add(context.getString(R.string.package_category_clothes));
        list.add(context.getString(R.string.package_category_electronics));
        list.add(context.getString(R.string.package_category_fragile));
        list.add(context.getString(R.string.package_category_other));
        return list;
    }

    /**
     * Sort choices of the classified-ads filter. Each label is also put in FILTER_PRODUCT_ADS with
     * the sort_by value sent for it.
     */
    public static ArrayList<String> getListSortBy(Context context) {
        // Each call puts the labels into FILTER_PRODUCT_ADS again. A label equal to one from an
        // earlier call overwrites it with the same value, and labels put in under another language
        // stay in the map.
        ArrayList<String> list = new ArrayList<>();
        addSortBy(list, context.getString(R.string.sort_newest_first), "newest");
        addSortBy(list, context.getString(R.string.sort_price_low_to_high), "price_asc");
        addSortBy(list, context.getString(R.string.sort_price_high_to_low), "price_desc");
        addSortBy(list, context.getString(R.string.nearest_first), "nearest");
        return list;
    }

    private static void addSortBy(ArrayList<String> list, String label, String sortBy) {
        list.add(label);
        // The label is the key the filter screen looks up to find the sort_by value to send.
        FILTER_PRODUCT_ADS.put(label, sortBy);
    }

    /** Sort choices of the e-shopping products, in the order the screen reads them (1 to 5). */
    public static ArrayList<String> getListSortByEShopping(Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.sort_price_low_to_high));
        list.add(context.getString(R.string.sort_price_high_to_low));
        list.add(context.getString(R.string.sort_fresh));
        list.add(context.getString(R.string.sort_prime));
        list.add(context.getString(R.string.sort_top_rated));
        return list;
    }

    /** Tabs of the deposit and withdraw screen: the first is deposit, the next withdraw. */
    public static List<String> getListTabPaymentDepositWithDraw(Context context) {
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.deposit));
        list.add(context.getString(R.string.withdraw));
        return list;
    }

    /** Reasons offered when reporting a classified ad. */
    public static ArrayList<String> listReport(Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.report_fraud));
        list.add(context.getString(R.string.report_wrong_category));
        list.add(context.getString(R.string.report_sold));
        list.add(context.getString(R.string.report_wrong_price));
        list.add(context.getString(R.string.report_duplicate));
        list.add(context.getString(R.string.report_offensive));
        return list;
    }

    /**
     * The "All" tag of a classified-ads category (id 0: the filter then works on the whole
     * category). BuySellProductActivity removes it from its tag list by equality with this value.
     */
    public static BuySellCategoryTag listTag(Context context) {
        // A new instance is built on each call, so each caller gets its own tag list.
        return new BuySellCategoryTag(0, 30, context.getString(R.string.all), "", "km", "kh", "feed_url",
                new ArrayList<>());
    }
}
