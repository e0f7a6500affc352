/*
 * Runs the cart checkout screen. It reads the cart and a server price preview from the launching
 * intent and lets the user choose delivery or pickup, a payment method, a rider tip and a coupon,
 * then places the order. Web-service callbacks update the price fields and shared selection state,
 * such as the static dialog positions and the MockupData statics, and later steps read that state.
 * Placing an order requests a fresh preview, checks the phone, the payment choice and the opening
 * hours, asks for confirmation and collects a PIN for wallet payments before posting. Paying with
 * a saved payment history first tops up a wallet, polls its status, and posts the order only after
 * success.
 */
package com.talvirix.mealtemple.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.squareup.picasso.Picasso;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.AddOn;
import com.talvirix.mealtemple.api.model.CouponDis;
import com.talvirix.mealtemple.api.model.DeliveryAddress;
import com.talvirix.mealtemple.api.model.ItemRequestParam;
import com.talvirix.mealtemple.api.model.OrderDetail;
import com.talvirix.mealtemple.api.model.OrderItem;
import com.talvirix.mealtemple.api.model.OrderRequestParams;
import com.talvirix.mealtemple.api.model.PaymentDialog;
import com.talvirix.mealtemple.api.model.PaymentHistory;
import com.talvirix.mealtemple.api.model.PaymentSuccess;
import com.talvirix.mealtemple.api.model.PreView;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.api.model.SurCharges;
import com.talvirix.mealtemple.api.model.Tax;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.api.request.CouponWs;
import com.talvirix.mealtemple.api.request.OrderWs;
import com.talvirix.mealtemple.api.request.PaymentWs;
import com.talvirix.mealtemple.api.request.ProfileWs;
import com.talvirix.mealtemple.helper.DateUtil;
import com.talvirix.mealtemple.helper.RedirectDepositAndWithdrawPayment;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity;
import com.talvirix.mealtemple.ui.home.adpater.CartItemAdapter;
import com.talvirix.mealtemple.ui.home.adpater.DeliveryAdapter;
import com.talvirix.mealtemple.ui.payment.DepositAndWithdrawActivity;
import com.talvirix.mealtemple.ui.payment.OrangePayAlertDialog;
import com.talvirix.mealtemple.ui.payment.PasswordConfirmActivity;
import com.talvirix.mealtemple.ui.payment.PaymentMethodActivity;
import com.talvirix.mealtemple.ui.payment.PaymentMethodDialogFragment;
import com.talvirix.mealtemple.ui.payment.VisaMasterCardDialogFragment;
import com.talvirix.mealtemple.ui.payment.WaitingVerifyOrange;
import com.talvirix.mealtemple.ui.payment.adapter.PaymentHistoryAdapter;
import com.talvirix.mealtemple.ui.profile.SetChangePinActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Implements the callbacks of the payment, shipping, card and phone-payment dialogs, so each of
 * those dialogs reports the user's choice straight into this activity's fields.
 */
public class OrderConfirmationActivity extends BaseActivity implements View.OnClickListener, PaymentMethodDialogFragment.PaymentClickListener, ShippingMethodDialogFragment.onClickOnShipping, VisaMasterCardDialogFragment.OnClickButton, OrangePayAlertDialog.OnPaymentCallback {

    private RecyclerView recyclerView;
    private OrderDetail orderDetail;
    private PreView preView;
    private TextView totalQtyTv, txtName, txtPhoneNumber, txtAddressTv, discountTv,riderTip,
            surChargesTv, deliveryFeeTv, subTotalTv, vatTv, totalPriceTv, tipAmountTv,ridertip1Tv,
            subtotal1Tv, totalQty1Tv,discountValuesTv,tax1Tv,surcharges1Tv, deliveryFeeValuesTv,setPaymentMethod,
            setShippingMethod,addTip,titleProgress;
    private EditText couponCode;
    /**
     * Request built by setCoupons just before each verification, so it always reflects the current
     * item quantities.
     */
    private OrderRequestParams couponParam;
    private String currentCouponCode;
    /**
     * Wallet charged by wallet payments. It comes from the first wallet by default, from the
     * cash-back wallet for "back_wallet", or from topUpByHistory.
     */
    private int walletId;
    private double subTotal;
    private View progressLoading;
    /**
     * Token returned by coupon verification and sent with the order by orderRequestParams; null
     * while no coupon has been verified.
     */
    private String mCouponToken;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Shop shop;
    private List<OrderItem> orderItemArrayList = new ArrayList<>();
    private String currencySign = "";
    /**
     * Whether the user already has a PIN; it decides between the set-PIN screen and the PIN entry
     * screen.
     */
    private boolean isPin;
    /**
     * Becomes "update" when the address screen returns that value; a pending edit makes the
     * toolbar back button ask for confirmation.
     */
    private String editAddress = "";
    /**
     * PIN after Util.encodeByPublicKey. Null until first entered, and reset to "" when order
     * creation or a top-up fails, so the next attempt asks for it again.
     */
    private String password;
    /**
     * Payment id of the pending top-up; empty means there is nothing to poll, and a successful
     * status clears it.
     */
    private String orderPaymentId = "";
    /**
     * True while a countTime timer chain runs; onResume checks it so that a second chain is not
     * started beside the first.
     */
    private boolean isPolling;
    /**
     * Status replies counted in the current poll; once it reaches 5 the next timer finish ends
     * polling with a timeout.
     */
    private int count = 0;
    /**
     * Number of tip steps. tipTotal is always recomputed as tipCount times tipUnit rather than
     * edited directly.
     */
    private int tipCount;
    private double tipTotal;
    /**
     * Value of one tip step, parsed from the config rider tip on each click; with no config value
     * it stays 0 and tips add nothing.
     */
    private double tipUnit = 0;
    private double discountTotal = 0;
    private User myUser;
    /**
     * Options shown in the payment dialog. PaymentMethodDialogFragment.notePosition indexes into
     * this list, so adding or removing the cash entry at index 0 shifts every position.
     */
    private List<PaymentDialog> paymentDialogList = new ArrayList<>();
    private List<Wallets> walletsList = new ArrayList<>();
    /**
     * UI payment key such as "wallet", "back_wallet", "cash" or "card"; orderRequestParams maps it
     * to the payment type string sent in the order.
     */
    private String paymentType;
    /**
     * isOnResume marks a return from the PIN screen; isPayByOnlineHistory means a saved payment
     * history was chosen, so a top-up comes first; isCheckShippingMyOwn means pickup;
     * isPayByHistory is set once a history top-up succeeds and makes the order carry that
     * history's provider name.
     */
    private boolean isOnResume, isPayByOnlineHistory = false, isCheckShippingMyOwn = false, isPayByHistory = false;
    /**
     * Extra payment data for the "card" and "orangepay" types; postOrder refuses to send either
     * type while this map is empty.
     */
    private HashMap<String, Object> hashMapPaymentInfo = new HashMap<>();
    private List<DeliveryAddress> list = new ArrayList<>();
    private View viewWarning;
    private ImageView imgShipping, imgPayment;
    /**
     * 1 means pickup and 2 means delivery. It selects the shipping method and fee sent with the
     * order, the confirmation message, and which total the top-up uses.
     */
    private int clickShippingPosition;
    /**
     * paymentHistory is the history picked in the payment dialog; payByPaymentHistory is the one
     * used by the last top-up, and it supplies the order's payment type after success.
     */
    private PaymentHistory payByPaymentHistory,paymentHistory;
    /**
     * Starts at the inherited current location and is replaced by the coordinates the address
     * screen returns; the placement preview and the order both use these values.
     */
    private double deliveryLat = latitude, deliveryLng = longitude;
    private List<PaymentHistory> paymentHistories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // Resets the static selection markers of the payment, history and address lists, so an
        // earlier visit's selection is not carried into this screen.
        PaymentMethodDialogFragment.notePosition = -1;
        PaymentHistoryAdapter.noteHistoryPostion = -1;
        DeliveryAdapter.positionNoted = -1;
        TextView text = findViewById(R.id.title);
        text.setText(getString(R.string.cart_detail));
        discountTv = findViewById(R.id.discount_coupon);
        totalQtyTv = findViewById(R.id.totalQty);
        surChargesTv = findViewById(R.id.surcharge);
        deliveryFeeTv = findViewById(R.id.delivery_fee);
        subTotalTv = findViewById(R.id.subTotal);
        vatTv = findViewById(R.id.taxAfter);
        totalPriceTv = findViewById(R.id.totalTv);
        couponCode = findViewById(R.id.coupon_code);
        subtotal1Tv = findViewById(R.id.subTotal1);
        totalQty1Tv = findViewById(R.id.totalQty1);
        discountValuesTv = findViewById(R.id.discount_coupon1);
        tax1Tv = findViewById(R.id.taxAfter1);
        surcharges1Tv = findViewById(R.id.surcharge1);
        deliveryFeeValuesTv = findViewById(R.id.delivery_fee1);
        ridertip1Tv = findViewById(R.id.tip_rider1);
        progressLoading = findViewById(R.id.progress_loading);
        titleProgress = findViewById(R.id.title_view);
        txtName = findViewById(R.id.text_delivery_name);
        txtPhoneNumber = findViewById(R.id.text_delivery_phone);
        txtAddressTv = findViewById(R.id.text_delivery_address);
        setPaymentMethod = findViewById(R.id.setPaymentMethod);
        recyclerView = findViewById(R.id.cart_items);
        tipAmountTv = findViewById(R.id.amount_tip);
        riderTip = findViewById(R.id.tip_rider);
        setShippingMethod = findViewById(R.id.setShippingMethod);
        addTip = findViewById(R.id.add_tip);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        TextView shopName = findViewById(R.id.shopName);
        viewWarning = findViewById(R.id.view_warning);
        imgShipping = findViewById(R.id.imgShipping);
        imgPayment = findViewById(R.id.imgPayment);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.edit_delivery_address).setOnClickListener(this);
        findViewById(R.id.sub_tip).setOnClickListener(this);
        findViewById(R.id.add_tip).setOnClickListener(this);
        findViewById(R.id.place_order).setOnClickListener(this);
        findViewById(R.id.apply_coupon).setOnClickListener(this);
        findViewById(R.id.payment).setOnClickListener(this);
        findViewById(R.id.shipping).setOnClickListener(this);
        findViewById(R.id.edit_time).setOnClickListener(this);
        // Uses "N/A" as the currency sign when no config has been loaded.
        currencySign = Constant.getConfig() != null ? Constant.getConfig().getCurrencySign() : "N/A";

        if (getIntent() != null) {
            Intent intent = getIntent();
            orderItemArrayList = new ArrayList<>();
            // The order detail supplies the cart items and the shop. It is read before the "shop"
            // extra below, which compares against this.shop.
            if (intent.hasExtra("orderDetail")) {
                orderDetail = (OrderDetail) intent.getSerializableExtra("orderDetail");
                if (orderDetail == null)
                    return;
                orderItemArrayList = orderDetail.getOrderItemList();
                shop = orderDetail.getShop();
            }

            // The preview holds the server-side prices. viewOrder also asks for a fresh preview at
            // the current location, and its result replaces this one when it arrives.
            if (intent.hasExtra("preView")) {
                preView = (PreView) intent.getSerializableExtra("preView");
                if (preView == null)
                    return;

                viewOrder(false, latitude, longitude);
                subTotal = preView.getSubtotal();
                discountTotal = preView.getTotalDiscount();
                totalPriceTv.setText(String.format(Locale.US, "%s %s", currencySign, Util.formatPrice(preView.getGrandTotal())));
                viewTaxAndSurcharge();
                // Clearing the open-hours list lets checkShopClose refill it for the cart's shop;
                // viewOrder reads indexes 0 to 3 from it when an order is placed.
                ShopDetailActivity.shopOpenHours = new ArrayList<>();
                if (MockupData.getCurrentOrderDetail().getShop() != null)
                    ShopDetailActivity.checkShopClose(MockupData.getCurrentOrderDetail().getShop(), true);
            }

            if (intent.hasExtra("shop")) {
                Shop shop = (Shop) intent.getSerializableExtra("shop");
                if (shop == null) return;
                // A shop extra replaces the cart's shop only when it has the same id and a
                // different minimum delivery value. It is written into the shared order detail
                // first, so that object and this field refer to the same shop.
                if (!shop.getMinDelivery().equals(this.shop.getMinDelivery())
                        && shop.getShopId() == this.shop.getShopId()) {
                    MockupData.getCurrentOrderDetail().setShop(shop);
                    this.shop = MockupData.getCurrentOrderDetail().getShop();
                }
            }
        }

        // The loading view stays visible until the profile request in getWallet answers.
        progressLoading.setVisibility(View.VISIBLE);
        couponCode.setOnFocusChangeListener(onFocusChangeListener);
        // deliveryTimeASAP reads shop.getMinDelivery(), so it depends on the shop taken from the
        // intent above.
        deliveryTimeASAP();
        // Without a base URL, no profile is requested and initPriceDetail is skipped.
        if (Constant.getBaseUrl() != null) {
            getWallet(false);
            initPriceDetail();
        }

        list = MockupData.getListAddress(this);
        if (MockupData.USER_NAME != null && !MockupData.USER_NAME.equals("")) {
            txtName.setVisibility(View.GONE);
            txtName.setText(String.format(" %s", !MockupData.USER_NAME.equals("") ? MockupData.USER_NAME : getString(
                    R.string.quest)));
        }
        if (MockupData.LOGIN_PHONE != null && !MockupData.LOGIN_PHONE.equals("")) {
            txtPhoneNumber.setVisibility(View.VISIBLE);
            txtPhoneNumber.setText(String.format(" %s", MockupData.LOGIN_PHONE));
        }

        // Reverse-geocodes the current location to a single address line, treating 0.0 coordinates
        // as no location. The text is "#" and the house number followed by the previously edited
        // address if one exists, else the geocoded line, for example "#12 Main Street". A geocoder
        // I/O error leaves the address text unchanged.
        if (latitude != 0.0 && longitude != 0.0) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses.size() > 0) {
                    String address = addresses.get(0).getAddressLine(0);
                    String name = "";
                    name = name.concat("#" + MockupData.HOUSE_NUMBER + " ").concat(MapsActivity.oldEditShippingDeliver != null
                            ? MapsActivity.oldEditShippingDeliver : address).concat("\n");
                    txtAddressTv.setText(name);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A phone number entered on the delivery address screen replaces the login phone, both
        // here and for later screens that read it.
        if (DeliveryAddressActivity.phoneNumber != null) {
            MockupData.LOGIN_PHONE = DeliveryAddressActivity.phoneNumber;
            txtPhoneNumber.setVisibility(View.VISIBLE);
            txtPhoneNumber.setText(String.format(" %s", MockupData.LOGIN_PHONE));
        }

        deliveryFeeTv.setText(String.format("%s : ", getString(R.string.deliveryFee)));
        // Delivery is shown as free only when the preview flags free delivery and its fee is
        // exactly 0; otherwise the fee is shown with the currency sign.
        if (preView.getIs_free_delivery() != 0 && preView.getDelivery_fee() == 0f) {
            deliveryFeeValuesTv.setText(String.format("%s", getString(R.string.free)));
        } else {
            deliveryFeeValuesTv.setText(String.format("%s %s", currencySign, Util.formatPrice(preView.getDelivery_fee())));
        }

        if (shop != null) {
            shopName.setText(shop.getName());
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reports quantity edits through onOrderItemEditQtyListener, which writes them
        // back into orderItemArrayList.
        recyclerView.setAdapter(new CartItemAdapter(orderItemArrayList, onOrderItemEditQtyListener, false, 0));
        tipAmountTv.setText(Util.formatPrice(tipTotal));
        riderTip.setText(String.format("%s : ", getString(R.string.rider_tip)));
        ridertip1Tv.setText(String.format("%s %s", currencySign, Util.formatPrice(tipTotal)));
        // tipCount starts at 0 on a fresh screen, so the minus button is enabled here only when a
        // count is already positive.
        if (tipCount > 0)
            findViewById(R.id.sub_tip).setEnabled(true);

        // A refresh re-enables both tip buttons and reloads the profile without repeating the
        // default selection, unless no profile has loaded yet.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            addTip.setEnabled(true);
            findViewById(R.id.sub_tip).setEnabled(true);
            tipAmountTv.setText(Util.formatPrice(tipTotal));
            getWallet(myUser != null);
        });
    }

    /**
     * Redraws the subtotal, discount and item count, and sets the activity result with the
     * delivery total so the caller receives it even if no order is placed. The count is the sum of
     * item quantities: items with quantities 2 and 3 show 5. The local count hides the poll
     * counter field of the same name.
     */
    private void initPriceDetail() {
        totalPriceTv.setText(String.format("%s %s", currencySign,
                Util.formatPrice(getTotalPrice(false))));
        int count = 0;
        for (OrderItem item : orderItemArrayList)
            count += item.getQty();

        Intent intent = new Intent();
        intent.putExtra("total", getTotalPrice(false));
        setResult(RESULT_OK, intent);
        subTotalTv.setText(String.format(Locale.US, "%s :", getString(R.string.sub_total)));
        subtotal1Tv.setText(String.format(Locale.US, "%s %s", currencySign, Util.formatPrice(subTotal)));
        discountTv.setText(String.format(Locale.US, "%s :", getString(R.string.discount)));
        discountValuesTv.setText(String.format(Locale.US, "%s %s", currencySign, Util.formatPrice(discountTotal)));
        totalQtyTv.setText(String.format(Locale.US,"%s :",getString(R.string.total_qty)));
        totalQty1Tv.setText(String.format(Locale.US, "%s", count));

    }

    /**
     * Loads the profile and stores wallets, payment histories, the user and the PIN state. With
     * isRefresh false it also builds the payment option list and picks a default shipping method
     * and payment. With isRefresh true the user's current choices are kept.
     */
    private void getWallet(boolean isRefresh) {
        new ProfileWs().viewProfiles(this, new ProfileWs.ProfileViewAndUpdate() {
            @Override
            public void onLoadProfileSuccess(User user) {
                progressLoading.setVisibility(View.GONE);
                walletsList = user.getWalletsList() != null ? user.getWalletsList() : new ArrayList<>();
                paymentHistories = user.getPaymentHistories();
                swipeRefreshLayout.setRefreshing(false);
                myUser = user;
                isPin = user.isConfirmPin();
                // Every profile load drops an earlier payment-history choice, so popupInform then
                // treats the payment as a direct one.
                isPayByOnlineHistory = false;

                if (!isRefresh) {
                    // The wallet option's label is the first wallet's currency followed by its
                    // formatted balance; when there are no wallets, "noWallet" is passed instead.
                    if (user.getWalletsList() != null && user.getWalletsList().size() != 0) {
                        paymentDialogList = MockupData.getPaymentDialogs("delivery",
                                user.getWalletsList().get(0).getCurrency() + " " + Util.stringFormatPrice(user.getWalletsList().get(0).getBalance())
                                , OrderConfirmationActivity.this, user.getWalletsList());
                    } else
                        paymentDialogList = MockupData.getPaymentDialogs("delivery", "noWallet", OrderConfirmationActivity.this, user.getWalletsList());

                    // The delivery fee is shown before the shop-closed check; the pickup path
                    // below overwrites it with 0.
                    deliveryFeeValuesTv.setText(String.format("%s %s",
                            currencySign, Util.formatPrice(preView.getDelivery_fee())));
                    // When the shop is closed on the server side, only pickup is offered and it is
                    // selected here (its fee shown as 0).
                    if (Util.checkShopCloseServer()) {
                        imgShipping.setBackgroundResource(R.drawable.ic_delivery_my_own);
                        viewWarning.setVisibility(View.VISIBLE);
                        isCheckShippingMyOwn = true;
                        clickShippingPosition = 1;
                        setShippingMethod.setText(R.string.by_my_own);
                        onSelectShippingByMyOwn(clickShippingPosition);
                    } else {
                        imgShipping.setBackgroundResource(R.drawable.ic_delivery_kiwigo);
                        isCheckShippingMyOwn = false;
                        clickShippingPosition = 2;
                        setShippingMethod.setText(R.string.kiwi_go_delivery);
                    }

                    // A first wallet flagged as default makes the wallet the payment, with
                    // notePosition set to the last option. Otherwise cash is preselected at index
                    // 0 when Util.checkIsHaveCash() returns false. When neither case applies,
                    // notePosition keeps its earlier value, and -1 makes viewOrder ask for a
                    // payment method at placement.
                    PaymentHistoryAdapter.noteHistoryPostion = -1;
                    if (walletsList.size() != 0) {
                        if (walletsList.get(0).getDefaultPayment() == 1) {
                            for (PaymentDialog paymentDialog : paymentDialogList) {
                                if (paymentDialog.getType().equals("wallet")) {
                                    setPaymentMethod.setText(paymentDialog.getTitle());
                                    break;
                                }
                            }
                            walletId = walletsList.get(0).getWalletId();
                            paymentType = "wallet";
                            PaymentMethodDialogFragment.notePosition = paymentDialogList.size() - 1;
                            imgPayment.setBackgroundResource(R.drawable.ic_pay_by_wallet);
                        } else if (!Util.checkIsHaveCash()) {
                            PaymentMethodDialogFragment.notePosition = 0;
                            paymentType = "cash";
                            setPaymentMethod.setText(Constant.CASH_SHOW(OrderConfirmationActivity.this));
                            // Loads the cash icon from its URL into the payment image background;
                            // if loading fails, the previous background stays.
                            Picasso.get().load(Constant.ICON_PAY_BY_CASH).into(new com.squareup.picasso.Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    imgPayment.setBackground(new BitmapDrawable(bitmap));
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }

                            });
                        }
                    }
                }
            }

            @Override
            public void onUpdateProfilesSuccess(boolean is, User user) {
            }

            @Override
            public void onError(String error) {
                // Only hides loading and shows the message, so no default shipping or payment is
                // chosen on a failed load.
                progressLoading.setVisibility(View.GONE);
                Toast.makeText(OrderConfirmationActivity.this, error, Toast.LENGTH_SHORT).show();
            }

        });
    }

    // isMyOwnShipping: the customer picks the order up, so no delivery fee is charged
    private double getTotalPrice(boolean isMyOwnShipping) {
        // There are four cases. Without a coupon, a grand total of 25.00 with a 3.00 fee and a
        // 2.00 tip gives 24.00 for pickup and 27.00 for delivery. With a coupon, the total is
        // rebuilt from coupon figures: before-discount 20.00, discount 4.00, totalAfter 1.60, no
        // tip and a 3.00 fee give 20.60 for delivery. Pickup with a coupon uses the preview
        // subtotal instead of the before-discount sum and adds no fee.
        double totalPrice;
        if (isMyOwnShipping)
            if (grandTotalCoupon != 0) {
                totalPrice = ((preView.getSubtotal() - grandTotalCoupon) + tipTotal) + totalAfter;
            } else {
                totalPrice = (preView.getGrandTotal() - preView.getDelivery_fee()) + tipTotal;
            }
        else if (grandTotalCoupon != 0) {
            totalPrice = ((totalBeDis - grandTotalCoupon) + tipTotal + preView.getDelivery_fee()) + totalAfter;
        } else {
            totalPrice = preView.getGrandTotal() + tipTotal;
        }

        return totalPrice;
    }

    /**
     * Builds one label row and one amount row per tax and per surcharge, joined by newlines and
     * trimmed, so the two text views line up row by row. A tax named VAT at 10 produces the tax
     * string resource followed by "( VAT 10% ) :". An empty list hides both views.
     */
    private void viewTaxAndSurcharge() {
        if (preView.getTaxs().size() == 0) {
            vatTv.setVisibility(View.GONE);
            tax1Tv.setVisibility(View.GONE);
        } else {
            StringBuilder tax = new StringBuilder();
            StringBuilder taxPrice = new StringBuilder();

            for (int i = 0; i < preView.getTaxs().size(); i++) {
                Tax taxs = preView.getTaxs().get(i);
                tax.append(String.format(getString(R.string.tax) + "( %s %s%s ) :%s", taxs.getNameTax(),
                        taxs.getAmount(), "%", "\n"));
                taxPrice.append(String.format("%s %s%s", currencySign, Util.formatPrice(taxs.getTaxAmount()), "\n"));
            }

            vatTv.setText(String.format(Locale.US, "%s", tax.toString().trim()));
            tax1Tv.setText(String.format(Locale.US, "%s", taxPrice.toString().trim()));
        }

        if (preView.getSurCharges().size() == 0) {
            surChargesTv.setVisibility(View.GONE);
            surcharges1Tv.setVisibility(View.GONE);
        } else {
            StringBuilder surCharge = new StringBuilder();
            StringBuilder surChargePrice = new StringBuilder();
            for (int i = 0; i < preView.getSurCharges().size(); i++) {
                SurCharges surCharges = preView.getSurCharges().get(i);
                surCharge.append(String.format(getString(R.string.surcharges) + "( %s %s%s ) :%s", surCharges.getNameSurCharges(),
                        surCharges.getAmount(), "%", "\n"));
                surChargePrice.append(String.format("%s %s%s", currencySign, Util.formatPrice(surCharges.getSurChargeAmount()), "\n"));
            }

            surChargesTv.setText(String.format(Locale.US, "%s", surCharge.toString().trim()));
            surcharges1Tv.setText(String.format(Locale.US, "%s", surChargePrice.toString().trim()));
        }
    }

    /**
     * Final confirmation before paying. The message names the shop for pickup or the address for
     * delivery. Proceed then routes wallet types without a usable PIN through PIN setup or PIN
     * entry, which posts the order. The listed external types post at once. A payment-history
     * choice asks for the PIN, and the PIN result starts the top-up.
     */
    private void popupInform() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(R.string.check);
        if (clickShippingPosition == 1)
            builder.setMessage(getString(R.string.please_pick_your_item_at) + " " + shop.getName());
        else
            builder.setMessage(getString(R.string.your_items_will) + " " + txtAddressTv.getText().toString());
        progressLoading.setVisibility(View.GONE);
        builder.setPositiveButton(R.string.procced, (dialog, which) -> {
            progressLoading.setVisibility(View.VISIBLE);
            if (!isPayByOnlineHistory) {
                // && binds tighter than ||, so the condition reads: back_wallet with no PIN yet,
                // or back_wallet with the PIN cleared to "" while the user has a PIN. The wallet
                // whose default type is the cash-back type becomes the charged wallet; if none
                // matches, walletId keeps its value.
                if (paymentType.equals("back_wallet") && password == null
                        || paymentType.equals("back_wallet") && password.equals("") && myUser.isConfirmPin()) {
                    for (Wallets wallets1 : myUser.getWalletsList())
                        if (wallets1.getDefaultType().equalsIgnoreCase("CASH_BACK_WALLET")) {
                            walletId = wallets1.getWalletId();
                            break;
                        }
                    if (!isPin) {
                        startActivitySetPin();
                    } else
                        startActivityPassword();
                } else if (paymentType.equals("wallet") && password == null
                        || paymentType.equals("wallet") && password.equals("") && myUser.isConfirmPin()) {
                    // An ordinary wallet payment charges the first wallet in the list.
                    walletId = walletsList.get(0).getWalletId();
                    if (!isPin) {
                        startActivitySetPin();
                    } else
                        startActivityPassword();
                } else if (paymentType.equals("cash")
                        || paymentType.equals("kess")
                        || paymentType.equals("card")
                        || paymentType.equals("kiwipay")
                        || paymentType.equals("orangepay")) {
                    postOrder(orderRequestParams());
                }
            } else {
                // For a payment history the PIN is requested only when none is held. This path
                // checks myUser.isConfirmPin() rather than isPin to choose between setup and
                // entry.
                if (password == null || password.equals("")) {
                    if (!myUser.isConfirmPin()) {
                        startActivitySetPin();
                    } else
                        startActivityPassword();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // The tip step is read from config on every click, so a changed config value applies from
        // the next tip click.
        final String rideTipCart = Constant.getConfig() != null ? Constant.getConfig().getRiderTip() : null;
        if (rideTipCart != null && !rideTipCart.isEmpty())
            tipUnit = Float.parseFloat(rideTipCart);
        if (v.getId() == R.id.backButton) {
            viewOrder(false, latitude, longitude);
            // Leaving asks for confirmation when a coupon is typed or the address was edited;
            // otherwise the screen closes with RESULT_OK.
            if (!couponCode.getText().toString().isEmpty() || editAddress.equals("update")) {
                popupMessageDisCart(null, this);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else if (v.getId() == R.id.edit_delivery_address) {
            // Opens the address history when Constant.getAddress is anything other than "no" (case
            // ignored), and the new-address form otherwise.
            startActivityEditAddress(!Constant.getAddress(getBaseContext()).equalsIgnoreCase("no"));
        } else if (v.getId() == R.id.place_order) {
            // The button is disabled for 300 ms against double taps. Placement continues in
            // viewOrder's callback with isOrder true, using the chosen delivery coordinates.
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 300);
            progressLoading.setVisibility(View.VISIBLE);
            viewOrder(true, deliveryLat, deliveryLng);
        } else if (v.getId() == R.id.sub_tip) {
            // The count never drops below 0, and the minus button is disabled at 0. With a tip
            // step of 0.50, a count of 3 goes to 2 and the tip becomes 1.00. The delivery total is
            // used because the pickup path disables both tip buttons.
            if (tipCount > 0)
                tipCount -= 1;
            if (tipCount == 0)
                findViewById(R.id.sub_tip).setEnabled(false);
            tipTotal = tipCount * tipUnit;
            tipAmountTv.setText(Util.formatPrice(tipTotal));
            totalPriceTv.setText(String.format("%s %s",
                    currencySign, Util.formatPrice(getTotalPrice(false))));
            riderTip.setText(getString(R.string.rider_tip));
            ridertip1Tv.setText(String.format("%s %s", currencySign, Util.formatPrice(tipTotal)));
            // Keeps the tip count on the shared order detail, where it outlasts this screen.
            MockupData.getCurrentOrderDetail().setTipCount(tipCount);
        } else if (v.getId() == R.id.add_tip) {
            findViewById(R.id.sub_tip).setEnabled(true);
            tipCount += 1;
            tipTotal = tipCount * tipUnit;
            tipAmountTv.setText(Util.formatPrice(tipTotal));
            totalPriceTv.setText(String.format("%s %s",
                    currencySign, Util.formatPrice(getTotalPrice(false))));
            riderTip.setText(getString(R.string.rider_tip));
            ridertip1Tv.setText(String.format("%s %s", currencySign, Util.formatPrice(tipTotal)));
            MockupData.getCurrentOrderDetail().setTipCount(tipCount);
        } else if (v.getId() == R.id.apply_coupon) {
            Util.firebaseAnalytics(this, "click_on", "apply_coupon");
            if (!couponCode.getText().toString().isEmpty()) {
                // Entering the same code again only shows an error. A different code rebuilds the
                // request and verifies it, and the keyboard is hidden in both cases.
                if (couponCode.getText().toString().trim().equals(currentCouponCode)) {
                    Util.popupMessage(getString(R.string.error), getString(R.string.the_copon_code_are_already_applied), this);
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } else {
                    setCoupons();
                    verifyCoupon(couponParam);
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            } else {
                Util.popupMessage(getString(R.string.error), getString(R.string.coupon_code_can_not_empty), this);
            }

            // Disables the apply button for 500 ms so that a double tap sends only one
            // verification.
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 500);
        } else if (v.getId() == R.id.payment) {
            loadPaymentDialog(paymentDialogList, paymentHistories);
        } else if (v.getId() == R.id.shipping) {
            loadShippingDialog();
        }
    }

    public void loadShippingDialog() {
        // The chooser opens with the current shipping position marked; the choice comes back
        // through onClickShippingType.
        ShippingMethodDialogFragment shippingMethodDialogFragment = ShippingMethodDialogFragment.newInstance(clickShippingPosition);
        shippingMethodDialogFragment.show(getSupportFragmentManager(),
                "PaymentMethodDialogFragment");
    }

    /**
     * Builds the verification request from the shop id, the trimmed code and one entry per cart
     * line. The lists are attached inside the loop, so an empty cart leaves the request without
     * item ids or items.
     */
    private void setCoupons() {
        List<Integer> orderIds = new ArrayList<>();
        List<ItemRequestParam> items = new ArrayList<>();
        couponParam = new OrderRequestParams();
        couponParam.setStoreId(shop.getShopId());
        couponParam.setCouponCode(couponCode.getText().toString().trim());
        for (OrderItem item : orderItemArrayList) {
            items.add(getItemRequestParam(item));
            orderIds.add(item.getProductId());
            couponParam.setItemIds(orderIds);
            couponParam.setItems(items);
        }
    }

    /**
     * Converts a cart line into request form: product id, quantity, comment, and add-on and option
     * ids in cart order. The coupon, preview and order requests all use it, so they describe items
     * the same way.
     */
    private ItemRequestParam getItemRequestParam(OrderItem item) {
        List<AddOn> addOns = item.getAddOns();
        List<Integer> addOnIds = new ArrayList<>();
        for (AddOn add : addOns)
            addOnIds.add(add.getId());
        List<Integer> options = new ArrayList<>();
        for (AddOn option : item.getOption())
            options.add(option.getId());
        ItemRequestParam param = new ItemRequestParam();
        param.setProductId(item.getProductId());
        param.setQty(item.getQty());
        param.setComment(item.getComment());
        param.setAddOnIds(addOnIds);
        param.setOptionIds(options);
        return param;
    }

    private void verifyCoupon(OrderRequestParams param) {
        progressLoading.setVisibility(View.VISIBLE);
        new CouponWs().couponVerify(this, param, new CouponWs.VerifyCouponListener() {
            @Override
            public void onVerifyCouponSuccess(CouponDis couponDis, String token, float maxDiscount, String success) {
                progressLoading.setVisibility(View.GONE);
                mCouponToken = token;
                discountTotal = couponDis.getTotalDiscount();
                int size = couponDis.getDisItemsList().size();

                // "option", "product", "product_group" and "subtotal" all lead to
                // setPriceAfterCoupon and a discount-aware adapter, whatever the item count. A
                // null option only shows the server message, and any other value changes no
                // prices. initPriceDetail then runs in every case, and its text is what stays on
                // screen.
                if (couponDis.getOption() == null)
                    Util.popupMessage(getString(R.string.coupon_code), success, OrderConfirmationActivity.this);
                else if (couponDis.getOption().equals("option") && size != 0
                        || couponDis.getOption().equals("product") && size != 0
                        || couponDis.getOption().equals("product_group") && size != 0) {
                    recyclerView.setAdapter(new CartItemAdapter(couponDis, couponDis.getDisItemsList(), orderItemArrayList, onOrderItemEditQtyListener, false, 0));
                    setPriceAfterCoupon(couponDis, success);

                } else if (couponDis.getOption().equals("subtotal")) {
                    recyclerView.setAdapter(new CartItemAdapter(couponDis, couponDis.getDisItemsList(), orderItemArrayList, onOrderItemEditQtyListener, false, 0));
                    setPriceAfterCoupon(couponDis, success);
                } else if (couponDis.getOption().equals("option") && size == 0) {
                    setPriceAfterCoupon(couponDis, success);
                    recyclerView.setAdapter(new CartItemAdapter(couponDis, couponDis.getDisItemsList(), orderItemArrayList, onOrderItemEditQtyListener, false, 0));
                } else if (couponDis.getOption().equals("product") && size == 0) {
                    setPriceAfterCoupon(couponDis, success);
                    recyclerView.setAdapter(new CartItemAdapter(couponDis, couponDis.getDisItemsList(), orderItemArrayList, onOrderItemEditQtyListener, false, 0));

                } else if (couponDis.getOption().equals("product_group") && size == 0) {
                    setPriceAfterCoupon(couponDis, success);
                    recyclerView.setAdapter(new CartItemAdapter(couponDis, couponDis.getDisItemsList(), orderItemArrayList, onOrderItemEditQtyListener, false, 0));

                }
                initPriceDetail();
            }

            @Override
            public void onVerifyError(String error) {
                // A failed verification leaves the earlier coupon state and prices as they were.
                progressLoading.setVisibility(View.GONE);
                Util.popupMessage(null, error, OrderConfirmationActivity.this);
            }
        });

    }

    /**
     * Coupon figures set by setPriceAfterCoupon. While grandTotalCoupon is 0, getTotalPrice uses
     * the preview grand total.
     */
    private double grandTotalCoupon = 0, totalBeDis = 0, totalAfter = 0;

    private void setPriceAfterCoupon(CouponDis couponDis, String success) {
        Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();
        grandTotalCoupon = couponDis.getTotalDiscount();
        totalBeDis = couponDis.getBeforeDis();
        // totalAfter: every tax after the discount and each surcharge on the discounted subtotal, to the cent
        totalAfter = 0;
        // Each surcharge percent is applied to the discounted subtotal and rounded to the cent.
        // Before-discount 20.00, discount 4.00 and a surcharge of 5 give 16.00 × 5 = 80, rounded
        // and divided by 100, so 0.80. Tax amounts are added as the coupon response gives them.
        for (SurCharges surCharges : preView.getSurCharges())
            totalAfter += Math.round((totalBeDis - grandTotalCoupon) * surCharges.getAmount()) / 100.0;
        // Only the tax rows are redrawn from the coupon response, with a literal "Tax(" label; the
        // surcharge rows keep their preview values.
        if (couponDis.getTaxList().size() != 0) {
            String name = "";
            String price = "";
            for (int i = 0; i < couponDis.getTaxList().size(); i++) {
                Tax taxList = couponDis.getTaxList().get(i);
                name = name + String.format("Tax( %s %s%s ) :%s", taxList.getNameTax(), taxList.getAmount(), "%", "\n");
                totalAfter += taxList.getTaxAmount();
                price = price + String.format("%s %s%s", currencySign, Util.formatPrice(taxList.getTaxAmount()), "\n");

            }
            vatTv.setText(String.format(Locale.US, "%s", name.trim()));
            tax1Tv.setText(String.format(Locale.US, "%s", price.trim()));
        }

        subTotalTv.setText(String.format(Locale.US, "%s :", getString(R.string.sub_total)));
        // The subtotal row shows the coupon's before-discount amount, and the discount row shows
        // the coupon's total discount.
        subtotal1Tv.setText(String.format("%s %s", currencySign, Util.formatPrice(couponDis.getBeforeDis())));
        totalPriceTv.setText(String.format(Locale.US, "%s %s", currencySign, Util.formatPrice(getTotalPrice(false))));
        discountTv.setText(String.format(Locale.US, "%s : ", getString(R.string.discount)));
        discountValuesTv.setText(String.format("%s %s", currencySign, Util.formatPrice(couponDis.getTotalDiscount())));
    }

    public void loadPaymentDialog(List<PaymentDialog> list, List<PaymentHistory> paymentHistories) {
        // The dialog receives the pickup flag. Choices come back through onPayByWallet,
        // onaPayByPaymentHistory or onOpenPaymentMethod.
        PaymentMethodDialogFragment paymentMethodDialogFragment = PaymentMethodDialogFragment.newInstance(list, paymentHistories, isCheckShippingMyOwn);
        paymentMethodDialogFragment.show(getSupportFragmentManager(),
                "PaymentMethodDialogFragment");
    }


    private View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
        // Hides the keyboard as soon as the coupon field loses focus.
        if (!hasFocus)
            Util.hideSoftKeyboard(v);
    };

    private CartItemAdapter.onItemEditedListener onOrderItemEditQtyListener = new CartItemAdapter.onItemEditedListener() {

        @Override
        public void onOrderItemEditQty(OrderItem orderItem, int i, int j, boolean qtyUpdated) {
            // Cart lines are matched by product id and comment, so one product with different
            // comments stays as separate lines, and only the first match is updated. The result
            // set here replaces the total that initPriceDetail just set with the edited item.
            for (OrderItem orderItem1 : orderItemArrayList) {
                if (orderItem1.getProductId() == orderItem.getProductId()
                        && orderItem1.getComment().equals(orderItem.getComment())) {
                    orderItem1.setQty(orderItem.getQty());
                    break;
                }
            }
            initPriceDetail();
            Intent intent = new Intent();
            intent.putExtra("orderItem", orderItem);
            setResult(RESULT_OK, intent);
        }

        @Override
        public void onLastItemRemove(boolean hasOpen) {
        }
    };

    /**
     * isList picks the saved-address list or the new-address form, and either screen gets a
     * preview request at the current location. On OK, the name, phone and address are shown from
     * the returned extras, with a "#" house-number prefix when one is present.
     */
    private void startActivityEditAddress(boolean isList) {
        Intent i;
        if (isList)
            i = new Intent(this, HistoryDeliveryAddressActivity.class);
        else
            i = new Intent(this, DeliveryAddressActivity.class);
        i.putExtra("preview", preViewAgain(latitude, longitude));
        activityLauncher.launch(i, result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    if (data.hasExtra("deliveryName")) {
                        txtName.setVisibility(View.GONE);
                        txtPhoneNumber.setVisibility(View.VISIBLE);
                        txtName.setText(String.format("%s", data.getStringExtra("deliveryName")));
                        if (data.hasExtra("deliveryHouseNumber"))
                            txtAddressTv.setText(String.format("# %s  %s", data.getStringExtra("deliveryHouseNumber"), data.getStringExtra("deliveryAddress")));
                        else
                            txtAddressTv.setText(String.format(" %s", data.getStringExtra("deliveryAddress")));
                        if (data.hasExtra("editAddress"))
                            editAddress = data.getStringExtra("editAddress");
                        txtPhoneNumber.setText(String.format("%s", data.getStringExtra("deliveryPhoneNumber")));
                    }
                    // Marks that an address exists, so the next edit from onClick opens the
                    // history list.
                    Constant.setAddress("yes");
                    // The chosen address's coordinates feed the new preview and the order.
                    deliveryLat = data.getDoubleExtra("lat", 0d);
                    deliveryLng = data.getDoubleExtra("lng", 0d);
                    list = MockupData.getListAddress(this);
                    // A fresh preview for the new coordinates updates the fee and the total.
                    viewOrder(false, deliveryLat, deliveryLng);
                }
            }
        });
    }

    /**
     * true opens the payment-method screen with the server wallets; false opens the deposit screen
     * with the user's wallets. An OK result reloads the profile as a refresh, so balances update
     * while the current selections stay.
     */
    private void startActivityDeposit(boolean isPaymentMethod) {
        Intent intent;
        if (isPaymentMethod) {
            intent = new Intent(this, PaymentMethodActivity.class);
            intent.putExtra("user", myUser);
            intent.putExtra("user_wallet", (Serializable) MockupData.listServerWallets());
        } else {
            intent = new Intent(this, DepositAndWithdrawActivity.class);
            intent.putExtra("wallets", (Serializable) walletsList);
            intent.putExtra("user", myUser);
            intent.putExtra("size", Util.checkVisiblePaymentService());
        }

        activityLauncher.launch(intent, result -> {
            if (result.getResultCode() == RESULT_OK) {
                progressLoading.setVisibility(View.VISIBLE);
                getWallet(true);
            }
        });
    }

    private void startActivityPassword() {
        Intent i = new Intent(OrderConfirmationActivity.this, PasswordConfirmActivity.class);
        // On OK with data, the PIN is encoded and kept. A payment-history choice tops up by the
        // total, using the pickup total when position is 1; every other choice posts the order.
        // isOnResume keeps onResume from starting a poll on this return, and OK without data just
        // hides loading.
        activityLauncher.launch(i, result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                isOnResume = true;
                progressLoading.setVisibility(View.GONE);
                if (data != null) {
                    progressLoading.setVisibility(View.VISIBLE);
                    password = Util.encodeByPublicKey(data.getStringExtra("pin"));
                    if (isPayByOnlineHistory) {
                        if (clickShippingPosition == 1) {
                            topUpByHistory(paymentHistory, getTotalPrice(true));
                        } else
                            topUpByHistory(paymentHistory, getTotalPrice(false));
                    } else
                        postOrder(orderRequestParams());
                } else
                    progressLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only records that a PIN now exists; no order is placed, so the user presses proceed again,
     * and that press then goes to PIN entry. Loading is hidden for any result.
     */
    private void startActivitySetPin() {
        Intent intent = new Intent(OrderConfirmationActivity.this, SetChangePinActivity.class);
        intent.putExtra("user", myUser);
        activityLauncher.launch(intent, result -> {
            progressLoading.setVisibility(View.GONE);
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null)
                    if (data.hasExtra("status")) {
                        boolean isSetUp = data.getBooleanExtra("status", false);
                        if (isSetUp) {
                            isPin = true;
                            myUser.setConfirmPin(true);
                        }
                    }
            }
        });
    }

    /**
     * Builds the preview request under the keys as written, with the given coordinates. There is
     * one id per cart line, so a product appears as often as it has lines.
     */
    private HashMap<String, Object> preViewAgain(double latitude, double longitude) {
        HashMap<String, Object> loc = new HashMap<>();
        loc.put("account_id", shop.getShopId());
        loc.put("country_code", BaseActivity.countryCode);
        loc.put("latitute", latitude);
        loc.put("longitute", longitude);
        List<Integer> orderIds = new ArrayList<>();
        for (int i = 0; i < orderItemArrayList.size(); i++)
            orderIds.add(orderItemArrayList.get(i).getProductId());
        loc.put("item_ids", orderIds);
        List<ItemRequestParam> requestParams = new ArrayList<>();
        for (OrderItem item : orderItemArrayList) {
            requestParams.add(getItemRequestParam(item));
        }
        loc.put("items", requestParams);
        return loc;
    }

    /**
     * With isOrder false, the returned preview replaces the current one and the fee and total are
     * redrawn, shown as 0 for pickup. With isOrder true, the preview only serves as the go-ahead,
     * and the checks run in order: phone prefix, chosen payment, opening hours, then popupInform.
     * The message "Unauthenticated." is not shown.
     */
    private void viewOrder(final boolean isOrder, double latitude, double longitude) {
        progressLoading.setVisibility(View.VISIBLE);
        if (Constant.getBaseUrl() != null)
            new OrderWs().preViewOrder(preViewAgain(latitude, longitude), OrderConfirmationActivity.this, new OrderWs.CreateOrderListener() {

                @Override
                public void onCreateSuccess(String msg) {
                    progressLoading.setVisibility(View.GONE);
                    Util.popupMessage(null, msg, OrderConfirmationActivity.this);
                }

                @Override
                public void onCreateSuccessWithKess(String url, String paymentId) {
                    progressLoading.setVisibility(View.GONE);
                }

                @Override
                public void onCreateError(String error, int code) {
                    if (!error.equalsIgnoreCase("Unauthenticated."))
                        Util.popupMessage(null, error, OrderConfirmationActivity.this);
                    progressLoading.setVisibility(View.GONE);
                }

                @Override
                public void onViewOrder(PreView preView) {
                    progressLoading.setVisibility(View.GONE);
                    if (isOrder) {
                        Util.firebaseAnalytics(OrderConfirmationActivity.this, "click_on", "place_order");
                        Calendar calendar = Calendar.getInstance();
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        // Current time in minutes since midnight, for example 14:30 gives 870.
                        int timeOrder = (hour * 60) + min;
                        CountryCodePicker countryCodePicker = new CountryCodePicker(OrderConfirmationActivity.this);
                        countryCodePicker.setDefaultCountryUsingNameCodeAndApply(BaseActivity.countryCode);
                        String countryCodeServer = countryCodePicker.getFullNumberWithPlus();
                        // The first whitespace-separated token of the phone text must equal "+"
                        // followed by the calling code the picker derives from
                        // BaseActivity.countryCode; for example "+1 5550100" passes when that code
                        // is "+1".
                        StringTokenizer stringTokenizer = new StringTokenizer(txtPhoneNumber.getText().toString());
                        if (!stringTokenizer.nextToken().equals(countryCodeServer)) {
                            popupDeliveryAddress(getString(R.string.error), getString(R.string.you_need_add_phone), OrderConfirmationActivity.this);
                        } else if (PaymentMethodDialogFragment.notePosition == -1 && !isPayByOnlineHistory) {
                            popupPayment(getString(R.string.error), getString(R.string.you_need_to_select_payment), OrderConfirmationActivity.this, 0);
                        } else if (timeOrder < ShopDetailActivity.shopOpenHours.get(0)
                                || !(timeOrder <= ShopDetailActivity.shopOpenHours.get(1)
                                || timeOrder >= ShopDetailActivity.shopOpenHours.get(2))
                                || timeOrder > ShopDetailActivity.shopOpenHours.get(3)) {
                            progressLoading.setVisibility(View.GONE);
                            Util.popupMessage(getString(R.string.error), getString(R.string.shop_is_close) + " " + shop.getName() + " " + getString(R.string.close), OrderConfirmationActivity.this);
                        } else {
                            progressLoading.setVisibility(View.VISIBLE);
                            popupInform();
                        }
                    } else {
                        progressLoading.setVisibility(View.GONE);
                        OrderConfirmationActivity.this.preView = preView;
                        // Any non-zero free-delivery flag shows "free", whatever the fee value.
                        if (preView.getIs_free_delivery() == 0) {
                            deliveryFeeValuesTv.setText(String.format(Locale.US, "%s %s"
                                    , currencySign, Util.formatPrice(OrderConfirmationActivity.this.preView.getDelivery_fee())));
                        } else {
                            deliveryFeeValuesTv.setText(String.format(Locale.US, "%s", getString(R.string.free)));
                        }

                        if (isCheckShippingMyOwn) {
                            ridertip1Tv.setText(String.format("%s %s", currencySign, Util.formatPrice(0d)));
                            deliveryFeeValuesTv.setText(String.format("%s %s", currencySign, Util.formatPrice(0d)));
                            totalPriceTv.setText(String.format("%s %s", currencySign,
                                    Util.formatPrice(getTotalPrice(true))));
                        } else {
                            totalPriceTv.setText(String.format(Locale.US, "%s %s", currencySign,
                                    Util.formatPrice(getTotalPrice(false))));
                        }
                    }
                }
            });
    }

    @Override
    public void onPayByWallet(String title, String type, Object object) {
        isPayByOnlineHistory = false;
        setPaymentMethod.setText(title);
        paymentType = type;
        if (object instanceof Integer)
            imgPayment.setBackgroundResource(Integer.parseInt(object.toString()));
        else if (object instanceof String)
            Picasso.get().load(object.toString()).into(new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imgPayment.setBackground(new BitmapDrawable(bitmap));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

            });

        if (type.equals("card")) {
            hashMapPaymentInfo = new HashMap<>();
            new VisaMasterCardDialogFragment().newInstance("order").show(getSupportFragmentManager(), "VisaMasterCardDialogFragment");
        } else if (type.equals("orangepay")) {
            OrangePayAlertDialog.newInstance(this, this, "order").show(getSupportFragmentManager(), "OrangePayAlertDialog");
        }
    }

    @Override
    public void onaPayByPaymentHistory(PaymentHistory paymentHistory) {
        this.paymentHistory = paymentHistory;
        // This flag routes popupInform to PIN entry and a top-up instead of posting the order
        // directly.
        isPayByOnlineHistory = true;
        // once the top-up succeeds, the order is paid from the wallet that was topped up
        paymentType = "wallet";
        setPaymentMethod.setText(String.format("%s : %s", paymentHistory.getPspName(), paymentHistory.getPaymentToken()));
    }

    @Override
    public void onOpenPaymentMethod() {
        // Opens the payment-method screen; an OK result reloads the profile.
        startActivityDeposit(true);
    }

    @Override
    public void onPaymentStart(HashMap<String, Object> hashMapPaymentInfo) {
        // Stores the dialog's "phone" value under "phone_number", the key postOrder checks for
        // this payment type.
        if (hashMapPaymentInfo != null)
            this.hashMapPaymentInfo.put("phone_number", hashMapPaymentInfo.get("phone"));
    }

    @Override
    public void onPaymentFinish() {

    }

    private void countTime() {
        isPolling = true;
        // A 20-second timer that ticks each second only for logging; when it finishes, it runs one
        // status check unless 5 replies were counted. Starting at count 0, each non-successful
        // reply raises the count and restarts the timer, and after the fifth one the next finish
        // shows "Time out". That makes at most five checks over about 120 seconds.
        new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
                Util.logDebug("paymentStatusTimer", " second :" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                Util.logDebug("paymentStatusTimer", " count :" + count);
                if (count != 5) getStatusTopUp();
                else {
                    count = 0;
                    isPolling = false;
                    titleProgress.setText(getString(R.string.loading));
                    progressLoading.setVisibility(View.GONE);
                    if (!isFinishing())
                        Toast.makeText(OrderConfirmationActivity.this, "Time out", Toast.LENGTH_LONG).show();
                }
            }
        }.start();
    }

    private void deliveryTimeASAP() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The ASAP time is now plus the shop's minimum delivery minutes, with whole hours carried:
        // 10:50 plus 25 gives minute 75, which becomes 11:15.
        int min = calendar.get(Calendar.MINUTE) + DateUtil.isMinDelivery(shop.getMinDelivery());
        if (min >= 60) {
            hour = hour + min / 60;
            min = min % 60;
        }
        MockupData.DELIVERY_DATE = DateUtil.getCurrentDateNewFormat() + " " + hour + ":" + min + ": 00";
    }

    /**
     * Builds the order from the same item form as the other requests, the coupon code and token,
     * the tip as text, the address with the house number in front when set, the phone text, the
     * server-zone delivery time when a date exists, the name, the country and the delivery
     * coordinates.
     */
    private OrderRequestParams orderRequestParams() {
        List<Integer> orderIds = new ArrayList<>();
        List<ItemRequestParam> itemRequestParams = new ArrayList<>();
        for (OrderItem item : orderItemArrayList) {
            itemRequestParams.add(getItemRequestParam(item));
            orderIds.add(item.getProductId());
        }

        OrderRequestParams param = new OrderRequestParams();
        param.setStoreId(shop.getShopId());
        param.setCouponCode(couponCode.getText().toString().trim());
        param.setCouponToken(mCouponToken);
        param.setRiderTip(String.valueOf(tipTotal));
        if (MockupData.getHouseNumber().isEmpty())
            param.setShippingAddress(txtAddressTv.getText().toString());
        else
            param.setShippingAddress(MockupData.getHouseNumber() + " " + txtAddressTv.getText().toString());
        param.setReceiverPhone(txtPhoneNumber.getText().toString());
        if (!MockupData.DELIVERY_DATE.equals(""))
            param.setDeliveryTime(DateUtil.formatTimeZoneServer(MockupData.DELIVERY_DATE));
        param.setItemIds(orderIds);
        param.setItems(itemRequestParams);
        param.setFirst_name(MockupData.USER_NAME);
        param.setCountry_code(BaseActivity.countryCode);
        param.setLat(deliveryLat);
        param.setLng(deliveryLng);
        // Pickup sends a fee of 0, and the free-delivery flag then sets the fee to 0 for delivery
        // as well.
        if (clickShippingPosition == 1) {
            param.setShippingMethod("by_my_own");
            param.setDelivery_fee(0);
        } else {
            param.setDelivery_fee(preView.getDelivery_fee());
            param.setShippingMethod("kiwigo_delivery");
        }

        if (preView.getIs_free_delivery() != 0) {
            param.setDelivery_fee(0f);
        }
        // Both wallet kinds send the wallet id and the encoded PIN. After a successful history
        // top-up, "wallet" sends that history's provider name as the payment type. A type with no
        // case here leaves the payment type unset.
        switch (paymentType) {
            case "back_wallet":
                Util.firebaseAnalytics(this, "Allowance Wallet", Constant.WALLET_SHOW(this));
                param.setPaymentType("wallet".toUpperCase(Locale.ROOT));
                param.setWalletId(walletId);
                param.setPinCode(password);
                break;
            case "wallet":
                Util.firebaseAnalytics(this, "payment_type", Constant.WALLET_SHOW(this));
                if (isPayByHistory) {
                    param.setPaymentType(payByPaymentHistory.getPspName());
                } else {
                    param.setPaymentType("wallet".toUpperCase(Locale.ROOT));
                }
                param.setWalletId(walletId);
                param.setPinCode(password);
                break;
            case "cash":
                Util.firebaseAnalytics(this, "payment_type", Constant.CASH_SHOW(this));
                param.setPaymentType("cash".toUpperCase(Locale.ROOT));
                break;
            case "kess":
                Util.firebaseAnalytics(this, "payment_type", "Debit Card");
                param.setPaymentType("kess_pay".toUpperCase(Locale.ROOT));
                break;
            case "kiwipay":
                Util.firebaseAnalytics(this, "payment_type", "KiwiPay");
                param.setPaymentType("kiwi_pay".toUpperCase(Locale.ROOT));
                param.setSecurityCode("CARD");
                break;
            case "card":
                Util.firebaseAnalytics(this, "payment_type", "Visa Master Card");
                param.setPaymentType("CARD".toUpperCase(Locale.ROOT));
                param.setPaymentInfo(hashMapPaymentInfo);
                break;
            case "orangepay":
                Util.firebaseAnalytics(this, "payment_type", "orange_pay");
                param.setPaymentType("orange_pay".toUpperCase(Locale.ROOT));
                param.setPaymentInfo(hashMapPaymentInfo);
                break;
        }

        return param;
    }

    private void postOrder(OrderRequestParams orderRequestParams) {
        // "card" and "orangepay" need payment data before any request is sent, and "orangepay"
        // also needs a non-empty "phone_number". Missing data leads to a prompt that reopens the
        // matching input dialog.
        if (paymentType.equals("card") && hashMapPaymentInfo.size() == 0) {
            progressLoading.setVisibility(View.GONE);
            popToInputCardAgain(getString(R.string.error), getString(R.string.please_input_all_data_of_your_card), this);
        } else if (paymentType.equals("orangepay") && hashMapPaymentInfo.size() == 0 || paymentType.equals("orangepay") && hashMapPaymentInfo!=null && (hashMapPaymentInfo.get("phone_number") == null || hashMapPaymentInfo.get("phone_number").toString().equals(""))) {
            progressLoading.setVisibility(View.GONE);
            popToInputCardAgain(getString(R.string.error), getString(R.string.please_input_your_orange_money_phone_number), this);
        } else
            new OrderWs().createOrder(orderRequestParams, OrderConfirmationActivity.this, paymentType, new OrderWs.CreateOrderListener() {

                @Override
                public void onCreateSuccess(String msg) {
                    afterPostOrder();
                }

                @Override
                public void onCreateSuccessWithKess(String url, String paymentId) {
                    progressLoading.setVisibility(View.GONE);
                    if (paymentType.equals("orangepay")) {
                        if (url.equals("WAITING")) {
                            Intent intent = new Intent(OrderConfirmationActivity.this, WaitingVerifyOrange.class);
                            intent.putExtra("paymentId", paymentId);
                            intent.putExtra("action", "food");
                            startActivity(intent);

                        } else
                            afterPostOrder();
                    } else {
                        Intent intent = new Intent(OrderConfirmationActivity.this, WebViewDialogActivity.class);
                        intent.putExtra("linkUrl", url);
                        intent.putExtra("paymentId", paymentId);
                        if (paymentType.equals("kiwipay"))
                            intent.putExtra("toolBarTitle", "KiwiPay");
                        else if (paymentType.equals("card"))
                            intent.putExtra("toolBarTitle", paymentType);
                        else
                            intent.putExtra("toolBarTitle", "Debit card");
                        activityLauncher.launch(intent, result -> progressLoading.setVisibility(View.GONE));
                    }

                }

                @Override
                public void onCreateError(String error, int code) {
                    // Clearing the PIN makes the next attempt ask for it again, and the
                    // place-order button is enabled again. Code 405 goes to popupPayment, which
                    // can offer a deposit.
                    password = "";
                    progressLoading.setVisibility(View.GONE);
                    findViewById(R.id.place_order).setEnabled(true);
                    if (code == 405)//status code 405: balance low and cannot do another payment
                        popupPayment("", error, OrderConfirmationActivity.this, code);
                    else
                        popupOrderMessage(null, error, OrderConfirmationActivity.this);
                }

                @Override
                public void onViewOrder(PreView preView) {
                }
            });
    }

    /**
     * Resets the shared cart and delivery statics so the next cart starts empty, then opens the
     * completed screen and closes this one so that back does not return here.
     */
    private void afterPostOrder() {
        progressLoading.setVisibility(View.GONE);
        MockupData.setCurrentOrderDetail(null);
        MockupData.DELIVERY_TIME = null;
        MockupData.DELIVERY_DATE = null;
        MockupData.highLightItemIds = new HashMap<>();
        MapsActivity.oldEditShippingDeliver = null;
        DeliveryAddressActivity.phoneNumber = null;
        MockupData.setHouseNumber("");
        startActivity(new Intent(OrderConfirmationActivity.this, OrderCompletedActivity.class));
        finish();
    }

    private void topUpByHistory(PaymentHistory paymentHistory, Double payTotal) {
        // Builds the top-up from the history's provider id and token. The wallet is the last one
        // in walletsList whose id is not -1; if none qualifies, walletId keeps its previous value.
        payByPaymentHistory = paymentHistory;
        Util.logDebug("OnTopUp", "  ontopup");
        HashMap<String, Object> info = new HashMap<>();
        info.put("psp_id", paymentHistory.getPivot().getPspId());
        info.put("phone", paymentHistory.getPaymentToken());
        // The amount is sent as a whole number that covers the total: 12.4 becomes 13.
        info.put("amount", (int) Math.ceil(payTotal));
        for (Wallets wallet : walletsList) {
            if (wallet.getWalletId() != -1)
                walletId = wallet.getWalletId();
        }
        info.put("wallet_id", walletId);
        info.put("code", countryCode);
        info.put("pin_code", password);
        RedirectDepositAndWithdrawPayment.checkPaymentTopUpAndWithdraw(this, info, payByPaymentHistory.getPspType(), "deposit"
                , new RedirectDepositAndWithdrawPayment.OnResponse() {
                    @Override
                    public void onSuccess(String url, String paymentId, PaymentSuccess paymentSuccess, String action) {
                        Util.logDebug("checkPaymentId", "onSuccess: " + paymentId);
                        // Success starts polling for this payment id. The count is reset after the
                        // timer starts, which still comes before its first finish 20 seconds
                        // later.
                        orderPaymentId = paymentId;
                        countTime();
                        titleProgress.setText(R.string.place_verify_code);
                        count = 0;
                    }

                    @Override
                    public void onResponseMessage(String message) {
                        // A failed top-up clears the PIN, hides loading and shows the message, so
                        // the next proceed asks for the PIN again.
                        password = "";
                        progressLoading.setVisibility(View.GONE);
                        Util.popupMessage(getString(R.string.error), message, OrderConfirmationActivity.this);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isOnResume is set when returning from the PIN screen, so that resume does not start a
        // poll. Any other return while paying by history, for example from an external payment
        // app, starts one when a payment id is known and no poll is running. The flag is then
        // reset for the next resume.
        if (isPayByOnlineHistory && !isOnResume && !isPolling && !orderPaymentId.isEmpty())
            countTime();
        else
            isOnResume = false;
        Util.logDebug("checkOnResume", "   Resume");
    }

    private void getStatusTopUp() {
        new PaymentWs().getPaymentStatus(this, orderPaymentId, new PaymentWs.OnPaymentWalletsCallBack() {
            @Override
            public void onSuccess(String message, String status) {
                count += 1;
                // The status message is compared with "SUCCESSFULL", ignoring case. Success ends
                // the poll, clears the id, marks the history payment and posts the order with the
                // PIN that is still held.
                if (message.equalsIgnoreCase("SUCCESSFULL")) {
                    isPolling = false;
                    orderPaymentId = "";
                    isPayByHistory = true;
                    postOrder(orderRequestParams());
                } else
                    countTime();

            }

            @Override
            public void onError(String message) {
                // Setting the count to 5 makes the restarted timer end with a timeout after one
                // more period instead of checking again.
                count = 5;
                countTime();
                Util.popupMessage(null, message, OrderConfirmationActivity.this);
            }
        });
    }

    /**
     * Pickup removes the cash entry at index 0 when Util.checkIsHaveCash() returns false. It then
     * forces a wallet payment on the first wallet with the last option marked, clears any history
     * choice, zeroes and disables the tip, shows the fee and tip as 0 and uses the pickup total.
     * With no options left, notePosition becomes -1.
     */
    private void onSelectShippingByMyOwn(int shippingPosition) {
        clickShippingPosition = shippingPosition;
        if (!Util.checkIsHaveCash() && !paymentDialogList.isEmpty() && paymentDialogList.get(0).getType().equals("cash")) {
            paymentDialogList.remove(0);
        }
        if (!paymentDialogList.isEmpty())
            setPaymentMethod.setText(paymentDialogList.get(paymentDialogList.size() - 1).getTitle());
        imgPayment.setBackgroundResource(R.drawable.ic_pay_by_wallet);
        paymentType = "wallet";
        if (walletsList.size() != 0)
            walletId = walletsList.get(0).getWalletId();
        PaymentMethodDialogFragment.notePosition = paymentDialogList.size() - 1;
        PaymentHistoryAdapter.noteHistoryPostion = -1;
        isPayByOnlineHistory = false;
        isCheckShippingMyOwn = true;
        addTip.setEnabled(false);
        findViewById(R.id.sub_tip).setEnabled(false);
        tipTotal = 0;
        tipCount = 0;
        tipAmountTv.setText(Util.formatPrice(tipTotal));
        ridertip1Tv.setText(String.format("%s %s", currencySign, Util.formatPrice(0d)));
        deliveryFeeValuesTv.setText(String.format("%s %s", currencySign, Util.formatPrice(0d)));
        totalPriceTv.setText(String.format("%s %s", currencySign,
                Util.formatPrice(getTotalPrice(true))));
    }

    @Override
    public void onClickShippingType(String shippingMethod, int clickShippingPosition) {
        this.clickShippingPosition = clickShippingPosition;
        // Delivery puts the cash entry back at index 0 when it is missing, which shifts every
        // other option by one. notePosition is therefore reset to the last option, and that
        // option's title is shown.
        if (clickShippingPosition == 1) {
            imgShipping.setBackgroundResource(R.drawable.ic_delivery_my_own);
            onSelectShippingByMyOwn(clickShippingPosition);
        } else {
            if (!Util.checkIsHaveCash() && !paymentDialogList.isEmpty() && !paymentDialogList.get(0).getType().equals("cash")) {
                paymentDialogList.add(0, new PaymentDialog(Constant.ICON_PAY_BY_CASH, getString(R.string.pay_by_cash), "cash", ""));
                if (paymentType.equals("cash")) {
                    Picasso.get().load(Constant.ICON_PAY_BY_CASH).into(new com.squareup.picasso.Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            imgPayment.setBackground(new BitmapDrawable(bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }

                    });
                }
                PaymentMethodDialogFragment.notePosition = paymentDialogList.size() - 1;
                setPaymentMethod.setText(paymentDialogList.get(paymentDialogList.size() - 1).getTitle());
            }
            imgShipping.setBackgroundResource(R.drawable.ic_delivery_kiwigo);
            isPayByOnlineHistory = false;
            isCheckShippingMyOwn = false;
            // A history still marked in the history list is chosen again, and the regular option
            // is cleared.
            if (PaymentHistoryAdapter.noteHistoryPostion != -1) {
                isPayByOnlineHistory = true;
                PaymentMethodDialogFragment.notePosition = -1;
            }
            addTip.setEnabled(true);
            findViewById(R.id.sub_tip).setEnabled(true);
            tipAmountTv.setText(Util.formatPrice(tipTotal));
            ridertip1Tv.setText(String.format("%s %s", currencySign, Util.formatPrice(tipTotal)));
            totalPriceTv.setText(String.format("%s %s", currencySign,
                    Util.formatPrice(getTotalPrice(false))));
            if (preView.getIs_free_delivery() != 0) {
                deliveryFeeValuesTv.setText(String.format("%s", getString(R.string.free)));
            } else {
                deliveryFeeValuesTv.setText(String.format("%s %s",
                        currencySign, Util.formatPrice(preView.getDelivery_fee())));
            }

        }
        setShippingMethod.setText(shippingMethod);
    }

    @Override
    public void onClickDone(HashMap<String, Object> hashMapVisa, BottomSheetDialogFragment dialog) {
        // The card dialog's data replaces the payment data map, and postOrder later sends it with
        // a "card" order.
        this.hashMapPaymentInfo = new HashMap<>();
        this.hashMapPaymentInfo = hashMapVisa;
    }

    @Override
    public void onBackPressed() {
        // Only a typed coupon triggers confirmation here, while the toolbar back button also
        // checks for an address edit.
        if (!couponCode.getText().toString().isEmpty())
            popupMessageDisCart(null, this);
        else
            super.onBackPressed();
    }

    /**
     * OK leaves the screen with RESULT_OK, and cancel keeps the user on it.
     */
    private void popupMessageDisCart(String title, final Activity context) {
        DialogInterface.OnClickListener okListener = (dialog, id) -> {
            setResult(RESULT_OK);
            finish();
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(getResources().getString(R.string.suspend_order));
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.ok), okListener);
        builder.show();
    }

    /**
     * Used with code 0 when no payment is selected and with 405 from order creation. Only 405 with
     * a wallet payment shows a deposit button that opens the deposit screen; otherwise OK reopens
     * the payment dialog.
     */
    private void popupPayment(String title, final String msg, final Activity context, int code) {
        DialogInterface.OnClickListener okListener = (dialog, id) -> {
            progressLoading.setVisibility(View.GONE);
            if (code == 405 && paymentType.equals("wallet")) {
                startActivityDeposit(false);
            } else
                loadPaymentDialog(paymentDialogList, paymentHistories);
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(msg);
        if (code == 405 && paymentType.equals("wallet"))
            builder.setPositiveButton(context.getString(R.string.deposit), okListener);
        else
            builder.setPositiveButton(context.getString(R.string.ok), okListener);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    private void popupOrderMessage(String title, final String msg, final Activity context) {
        DialogInterface.OnClickListener okListener = (dialog, id) -> {
            // Only these two exact messages open the new-address form on OK; any other message
            // just closes the dialog.
            if (msg != null && (msg.equals("The phone is Incorrect.")
                    || msg.equals(getString(R.string.sorry_your_delivery_is_out_zone)))) {
                startActivityEditAddress(false);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.ok), okListener);
        builder.show();
    }

    private void popToInputCardAgain(String title, final String msg, final Activity context) {
        // Clears the payment data and reopens the card dialog for "card" or the phone dialog
        // otherwise; postOrder calls this only for those two types.
        DialogInterface.OnClickListener okListener = (dialog, id) -> {
            hashMapPaymentInfo = new HashMap<>();
            if (paymentType.equals("card"))
                new VisaMasterCardDialogFragment().newInstance("order").show(getSupportFragmentManager(), "VisaMasterCardDialogFragment");
            else
                OrangePayAlertDialog.newInstance(this, this, "order").show(getSupportFragmentManager(), "OrangePayAlertDialog");

        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.ok), okListener);
        builder.show();
    }

    private void popupDeliveryAddress(String title, final String msg, final Activity context) {
        // OK opens the new-address form, where the user can enter the phone number that viewOrder
        // required.
        DialogInterface.OnClickListener okListener = (dialog, id) -> startActivityEditAddress(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.ok), okListener);
        builder.show();
    }
}
