/*
 * Shows one product so the user can pick one value in each required option group, tick optional
 * add-ons and set a quantity, keeping a running unit price and, when a promotion applies, a
 * discounted price. onCreate reads either a new product ("item" extras) or an existing cart line
 * to edit ("action" extras), then loadItemDetailTask fetches the ProductDetail and builds the
 * option and add-on controls. Their listeners keep subTotal, mOptions and mAddonList in step with
 * the screen. writePromotion and setPromotionOnView derive the discounted price from
 * promotionValue and promotionType, which come from the intent or from a matching option
 * promotion. addCart hands an OrderItem back to the caller through setResult only once the option
 * selections pass isValid.
 */
package com.talvirix.mealtemple.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.AddOn;
import com.talvirix.mealtemple.api.model.Option;
import com.talvirix.mealtemple.api.model.OrderItem;
import com.talvirix.mealtemple.api.model.Product;
import com.talvirix.mealtemple.api.model.ProductDetail;
import com.talvirix.mealtemple.api.model.PromotionOption;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.api.request.ProductWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also serves as the click listener for the quantity buttons and the add-to-cart button.
 */
public class AddToCartActivity extends BaseActivity implements View.OnClickListener {

    private TextView qtyTv, defaultPrice, defaultPriceOld, itemDetailTv, itemPriceTv, totalPriceTv, priceAfterProTv, productName;
    private ImageView imageView, buttonBack;
    /**
     * count is the quantity, starting at 1, and the minus button never takes it below 1. shopId is
     * the shop of the shown product and is compared with the cart's shop before adding.
     */
    private int count = 1, shopId;
    /**
     * subTotal is the unit price: the base price plus the prices of selected option values and
     * checked add-ons. Every displayed total is subTotal * count. addOnPrice, priceDis and
     * totalAfterPro are working values rewritten by setPromotionOnView.
     */
    private double subTotal = 0, addOnPrice, priceDis, totalAfterPro;
    private EditText specialInstructionTv;
    private Product mProduct;
    private Bitmap bitmapUrl;
    private ProductDetail pDetail;
    private Shop shop;
    /**
     * Checked add-ons, matched by id through isExist, and handed to the OrderItem in addCart.
     */
    private final List<AddOn> mAddonList = new ArrayList<>();
    /**
     * Selected option values, one per answered option group. isValid compares their count with the
     * number of option groups.
     */
    private final List<AddOn> mOptions = new ArrayList<>();
    private OrderItem orderItem;
    /**
     * action "EDIT" (case-insensitive) switches on edit mode. promotionType "percentage" or
     * "amount" chooses the discount formula in setPromotionOnView.
     */
    private String action = null, promotionType, currencySign;
    /**
     * Set when the user agrees to clear a cart from another shop. addCart reads it and then resets
     * it.
     */
    private boolean emptyCart;
    private TextView txtDecropstion;
    /**
     * A percent or a fixed amount, depending on promotionType. Only values above 0 turn on the
     * promotional price, so the -1 default used when the extra is missing keeps it off.
     */
    private float promotionValue;
    /**
     * True while promotionValue and promotionType come from a matched PromotionOption rather than
     * from the intent.
     */
    private boolean optionPromotion;
    /**
     * Per-unit price after the discount, with add-ons added back.
     */
    private double priceAfter = 0;
    private LinearLayout listOption;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_to_cart);

        productName = findViewById(R.id.txtproductName);
        defaultPrice = findViewById(R.id.default_price);
        defaultPriceOld = findViewById(R.id.default_price_old);
        buttonBack = findViewById(R.id.backButton);
        imageView = findViewById(R.id.image);
        itemDetailTv = findViewById(R.id.detail);
        LinearLayout detailFrame = findViewById(R.id.detail_frame);
        txtDecropstion = findViewById(R.id.txtDescription);
        progressBar = findViewById(R.id.progressBar);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        specialInstructionTv = findViewById(R.id.special_instruction);
        itemPriceTv = findViewById(R.id.price);
        MaterialButton addToCartButton = findViewById(R.id.addToCartButton);
        // Prices are shown with an empty sign when no config is loaded.
        currencySign = Constant.getConfig() != null ? Constant.getConfig().getCurrencySign() : "";
        totalPriceTv = findViewById(R.id.totalPrice);
        priceAfterProTv = findViewById(R.id.price_after_pro);

        // New-item path: the caller passes the Product, its shop id and optionally the promotion
        // value and type.
        if (getIntent() != null && getIntent().hasExtra("item")) {
            mProduct = (Product) getIntent().getSerializableExtra("item");
            // shopId must be sent together with item, because the extra is unboxed straight to
            // int.
            shopId = (int) getIntent().getSerializableExtra("shopId");
            if (mProduct == null) {
                return;
            }
            productName.setText(mProduct.getName());
            if (getIntent().hasExtra("promoValue")) {
                promotionValue = getIntent().getFloatExtra("promoValue", -1);
            }
            if (getIntent().hasExtra("promoType")) {
                promotionType = getIntent().getStringExtra("promoType");
            }
            defaultPrice.setText(String.format("%s %s", currencySign, Util.formatPrice(mProduct.getPrice())));
            Glide.with(imageView.getContext()).load(mProduct.getProductImg()).into(imageView);

            // Details load only when online with a base URL set. Otherwise pDetail stays null, no
            // options are built and isValid stays false, so addCart never returns a result.
            if (Util.isConnectedToInternet(this) && Constant.getBaseUrl() != null) {
                progressBar.setVisibility(View.VISIBLE);
                loadItemDetailTask(mProduct.getAccountId(), mProduct.getId());
            }

            // A missing description hides both its heading and the text view.
            if (mProduct.getDescription() == null) {
                txtDecropstion.setVisibility(View.GONE);
                itemDetailTv.setVisibility(View.GONE);
            }
            itemDetailTv.setText(mProduct.getDescription() != null ? mProduct.getDescription() : "");

            // Shows the promotional price from the list price right away, with the initial count
            // of 1 and no add-ons, before the detail arrives.
            if (promotionValue > 0) {
                setPromotionOnView(mProduct.getPrice(), count, mAddonList);
            }

        } else if (getIntent() != null && getIntent().hasExtra("action")) {
            // Edit path: the caller passes the existing cart line, its shop, the current quantity
            // and the action string.
            orderItem = (OrderItem) getIntent().getSerializableExtra("orderitems");
            shop = (Shop) getIntent().getSerializableExtra("shopedit");
            count = (int) getIntent().getSerializableExtra("count");

            // shop must be present in this path, because the shop id is read from it.
            shopId = shop.getShopId();

            action = (String) getIntent().getSerializableExtra("action");
            promotionType = getIntent().getStringExtra("type_promo");
            promotionValue = getIntent().getFloatExtra("promotion", -1);
            if (orderItem == null) {
                return;
            }
            productName.setText(orderItem.getName());
            defaultPrice.setText(String.format("%s %s", currencySign, Util.formatPrice(orderItem.getPrice())));
            Glide.with(imageView.getContext()).load(orderItem.getProductImage()).into(imageView);

            if (Util.isConnectedToInternet(this) && Constant.getBaseUrl() != null) {
                progressBar.setVisibility(View.VISIBLE);
                // Details are fetched with the shop id from the edited cart's shop and the cart
                // line's product id.
                loadItemDetailTask(shopId, orderItem.getProductId());
            }

            isValid();

            // In edit mode the description section is always hidden, and the previous comment is
            // restored into the instruction field.
            txtDecropstion.setVisibility(View.GONE);
            itemDetailTv.setVisibility(View.GONE);
            specialInstructionTv.setText(orderItem.getComment());
            addToCartButton.setText(getResources().getString(R.string.update));
        }

        // Quantity controls are wired for both paths. count is 1 for new items or the edited
        // line's quantity.
        qtyTv = findViewById(R.id.number);
        View subButton = findViewById(R.id.sub);
        View addButton = findViewById(R.id.add);

        qtyTv.setText(String.format(Locale.US, "%d", count));
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addToCartButton.setOnClickListener(this);
        specialInstructionTv.setOnFocusChangeListener(onFocusChangeListener);
        // Container that the detail callback fills with one heading and one RadioGroup per option
        // group.
        listOption = findViewById(R.id.list_option);
    }

    /**
     * True only when the detail has loaded and the number of selected option values equals the
     * number of option groups. For example, with two groups and one selection it returns false.
     */
    private boolean isValid() {
        return pDetail != null && pDetail.getOption().size() == mOptions.size();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, leaving asks whether to discard the changes or update the cart line.
        if (action != null && action.equalsIgnoreCase("EDIT")) {
            popupMessageAddToCart(AddToCartActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            if (action != null && action.equalsIgnoreCase("EDIT")) {
                popupMessageAddToCart(AddToCartActivity.this);
            } else {
                finish();
            }
        } else if (v.getId() == R.id.sub) {
            // The quantity floor is 1, so a tap at 1 does nothing.
            if (count > 1) {
                count--;
                qtyTv.setText(String.format(Locale.US, "%d", count));
                // Example: with subTotal 5.50 and count going from 4 to 3, both price views show
                // 16.50.
                itemPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(subTotal * count)));
                totalPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(subTotal * count)));
                if (promotionValue > 0) {
                    // The discounted price is recomputed for the new count. setPromotionOnView
                    // subtracts the add-on total itself, so the full subTotal is passed.
                    setPromotionOnView(subTotal, count, mAddonList);
                }
            }
        } else if (v.getId() == R.id.add) {
            count++;
            qtyTv.setText(String.format(Locale.US, "%d", count));
            itemPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(subTotal * count)));
            totalPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(subTotal * count)));
            if (promotionValue > 0) {
                setPromotionOnView(subTotal, count, mAddonList);
            }
        } else if (v.getId() == R.id.addToCartButton) {
            // Google Analytics
            Util.firebaseAnalytics(this, "click_on", "add_to_cart");
            // The button is disabled for 500 ms so that a double tap cannot send two results.
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 500);

            // Edits skip the shop check, since the line already belongs to the cart.
            if (action != null && action.equalsIgnoreCase("EDIT")) {
                addCart();
            } else {
                // When an order is in progress, its shop replaces the field so it can be compared
                // with the product's shop.
                if (MockupData.getCurrentOrderDetail() != null) {
                    shop = MockupData.getCurrentOrderDetail().getShop();
                }
                // A product from a different shop than the current order triggers the clear-cart
                // prompt instead of adding.
                if (MockupData.getCurrentOrderDetail() != null && shopId != shop.getShopId()) {
                    popupClearCart();
                } else {
                    addCart();
                }
            }
        }
    }

    /**
     * Cancel closes the screen without a result. Confirm marks the cart for clearing, drops the
     * highlighted item ids and then runs addCart, which reports clearCart to the caller.
     */
    private void popupClearCart() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.DialogTheme);
        alertDialog.setMessage(getString(R.string.cannot_order_multiple_store));
        alertDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AddToCartActivity.this.finish();
                    }
                });
        alertDialog.setPositiveButton(getString(R.string.clear_and_add_new_items),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        emptyCart = true;
                        MockupData.highLightItemIds = new HashMap<>();
                        addCart();
                    }
                });
        alertDialog.show();
    }

    /**
     * Membership is by id, not by object, so a different AddOn instance with the same id counts as
     * present.
     */
    private boolean isExist(AddOn addOn, List<AddOn> addOns) {
        for (AddOn a : addOns) {
            if (a.getId() == addOn.getId())
                return true;
        }
        return false;
    }

    /**
     * Requests the product detail. On success it builds every option and add-on control and seeds
     * the prices; on failure it only shows the message.
     */
    private void loadItemDetailTask(int shopId, int productId) {
        ProductWs wc = new ProductWs();
        wc.loadProductDetail(AddToCartActivity.this, countryCode, shopId, productId, new ProductWs.LoadProductCallback() {
            @Override
            public void onLoadProductDetail(ProductDetail foodDetail) {
                progressBar.setVisibility(View.GONE);
                // The add-on heading is shown only when the product has add-ons.
                if (!foodDetail.getAddOn().isEmpty()) {
                    findViewById(R.id.add_on_head).setVisibility(View.VISIBLE);
                }
                pDetail = foodDetail;

                // The starting unit price is the stored cart-line price when editing, otherwise
                // the detail's base price. The selection handlers below add to it.
                subTotal = orderItem != null ? orderItem.getPrice() : pDetail.getPrice();
                itemPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(foodDetail.getPrice())));
                // When editing, the total is multiplied by the restored quantity. A new item shows
                // the single price.
                totalPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(orderItem != null ? foodDetail.getPrice() * count : foodDetail.getPrice())));
                // With no options and no add-ons, the options section is hidden and only the
                // base-price promotion is shown.
                if (pDetail.getOption().size() == 0 && pDetail.getAddOn().size() == 0) {
                    if (promotionValue > 0) {
                        setPromotionOnView(pDetail.getPrice(), count, mAddonList);
                    }
                    findViewById(R.id.options_add_ons).setVisibility(View.GONE);
                }

                // Maps each option group's name to the id of its chosen value, for writePromotion.
                // Only checked events write to it, so each group keeps its latest choice.
                Map<String, Integer> selectedRadios = new HashMap<>();
                for (final Option option : pDetail.getOption()) {
                    // Each option group gets a heading with a red asterisk and its own RadioGroup.
                    // The RadioGroup makes the radio buttons in it mutually exclusive.
                    RadioGroup radioGroup = new RadioGroup(AddToCartActivity.this);
                    TextView textView = new TextView(AddToCartActivity.this);
                    textView.setTypeface(ResourcesCompat.getFont(AddToCartActivity.this, R.font.lexend_deca_regular_title));
                    textView.setText(Html.fromHtml(option.getName().toUpperCase(Locale.US) + "<font color='red'>*</font>"));

                    listOption.addView(textView);
                    listOption.addView(radioGroup);
                    for (AddOn a : option.getValue()) {
                        RadioButton radioButton = new RadioButton(AddToCartActivity.this);
                        radioButton.setTypeface(ResourcesCompat.getFont(AddToCartActivity.this, R.font.lexend_deca_regular_title));

                        // Promoted values show the discount and its type sign before the price.
                        if (a.getIs_promotion() == 1)
                            radioButton.setText(String.format("%s + ( - %s %s) %s %s", a.getLabel(), a.getPromotion(), a.getPromotion_type_sign(), currencySign, Util.formatPrice(a.getPrice())));
                        else
                            radioButton.setText(String.format("%s + %s %s", a.getLabel(), currencySign, Util.formatPrice(a.getPrice())));
                        CompoundButtonCompat.setButtonTintList(radioButton, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                        radioGroup.addView(radioButton);

                        // In edit mode, values whose id matches the cart line's options are
                        // pre-checked, and their prices are added to subTotal and mOptions. The
                        // change listener is attached only afterwards, so these setChecked calls
                        // do not fire it.
                        if (action != null && action.equalsIgnoreCase("EDIT")) {
                            double newSubTotal = 0;
                            if (orderItem.getOption().size() > 0) {
                                for (int e = 0; e < orderItem.getOption().size(); e++) {
                                    if (orderItem.getOption().get(e).getId() == a.getId()) {
                                        newSubTotal += a.getPrice();
                                        mOptions.add(a);
                                        radioButton.setChecked(true);
                                    }
                                }
                                subTotal += newSubTotal;
                                if (promotionValue > 0) {
                                    setPromotionOnView(subTotal, count, mAddonList);
                                }
                            } else {
                                setPromotionOnView(subTotal, count, mAddonList);
                            }
                            itemPriceTv.setText((String.format("%s %s", currencySign, Util.formatPrice(subTotal * count))));
                            totalPriceTv.setText((String.format("%s %s", currencySign, Util.formatPrice(subTotal * count))));
                        }

                        // Switching a choice in a group fires the old button as unchecked and the
                        // new one as checked. Example: base 10.00, value A 2.00 selected gives
                        // 12.00; picking B at 3.00 first subtracts A (10.00), then adds B (13.00).
                        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            if (!isChecked && isExist(a, mOptions)) {
                                // The price is only subtracted, and the value only removed, while
                                // subTotal is positive.
                                if (subTotal > 0) {
                                    subTotal = subTotal - a.getPrice();
                                    mOptions.remove(a);
                                }
                            } else {
                                subTotal = subTotal + a.getPrice();
                                mOptions.add(a);
                            }
                            itemPriceTv.setText((String.format("%s %s", currencySign, Util.formatPrice(subTotal * count))));
                            totalPriceTv.setText((String.format("%s %s", currencySign, Util.formatPrice(subTotal * count))));

                            // Only a checked event records the group's choice, replacing that
                            // group's previous id.
                            if (isChecked) {
                                selectedRadios.put(option.getName(), a.getId());
                            }
                            // Re-checks option-based promotions against the new selection set.
                            writePromotion(selectedRadios, subTotal);

                            if (promotionValue > 0) {
                                setPromotionOnView(subTotal, count, mAddonList);
                            }
                        });
                    }
                }
                // Add-ons use CheckBoxes inside the layout's RadioGroup. RadioGroup only manages
                // RadioButton children, so several add-ons can be ticked at once.
                RadioGroup radioGroup = findViewById(R.id.list_addOn);
                radioGroup.setVisibility(View.VISIBLE);
                for (final AddOn addOn : foodDetail.getAddOn()) {
                    CheckBox checkBox = new CheckBox(AddToCartActivity.this);
                    checkBox.setTypeface(ResourcesCompat.getFont(AddToCartActivity.this, R.font.lexend_deca_regular_title));
                    checkBox.setText(String.format("%s +%s %s", addOn.getLabel(), currencySign, Util.formatPrice(addOn.getPrice()) + ""));
                    CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    radioGroup.addView(checkBox);

                    // In edit mode, add-ons matching the cart line by id are pre-checked, and the
                    // price stored on the cart line is added to subTotal.
                    if (action != null && action.equalsIgnoreCase("EDIT")) {
                        if (orderItem.getAddOns().size() != 0) {
                            for (int r = 0; r < orderItem.getAddOns().size(); r++) {
                                if (orderItem.getAddOns().get(r).getId() == addOn.getId()) {
                                    subTotal += orderItem.getAddOns().get(r).getPrice();
                                    mAddonList.add(addOn);
                                    checkBox.setChecked(true);
                                }
                            }
                            if (promotionValue > 0) {
                                setPromotionOnView(subTotal, count, mAddonList);
                            }
                        }
                        itemPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(subTotal * count)));
                        totalPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(subTotal * count)));
                    }
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // This value is recalculated from mAddonList by setPromotionOnView and
                            // in the unchecked branch, so it does not carry between events.
                            addOnPrice = addOn.getPrice();
                            if (isChecked) {
                                subTotal += addOn.getPrice();

                                // Prevents a duplicate add-on entry if a checked event repeats.
                                if (!isExist(addOn, mAddonList)) {
                                    mAddonList.add(addOn);
                                }
                                if (promotionValue > 0) {
                                    setPromotionOnView(subTotal, count, mAddonList);
                                }
                            } else {
                                if (isExist(addOn, mAddonList)) {
                                    mAddonList.remove(addOn);
                                }
                                // The add-on price is only subtracted while subTotal is positive,
                                // and the add-on total is re-summed from the remaining list.
                                if (subTotal > 0) {
                                    subTotal -= addOn.getPrice();
                                    addOnPrice = 0;
                                    for (AddOn addOn : mAddonList) {
                                        addOnPrice += addOn.getPrice();
                                    }
                                    if (promotionValue > 0) {
                                        setPromotionOnView(subTotal, count, mAddonList);
                                    }
                                }
                            }
                            // Both price views always show the unit subTotal times the current
                            // quantity.
                            itemPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(subTotal * count)));
                            totalPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(subTotal * count)));
                        }
                    });
                }
            }

            @Override
            public void onLoadSuccess(List<Product> responses) {

            }

            @Override
            public void onLoadAllProduct(HashMap<String, List<Product>> productMap, List<ProductDetail> listFood, Shop shop) {

            }

            @Override
            public void onLoadFailed(String messages) {
                // On failure no controls are built and pDetail stays null, so validation keeps
                // failing until a detail loads.
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, messages, AddToCartActivity.this);
            }
        });
    }

    /**
     * Builds a new OrderItem from the loaded detail and the current selections, returns it under
     * "orderItem" with RESULT_OK and closes. The stored price is the detail's base price, not
     * subTotal; options and add-ons travel in their own lists.
     */
    private void addCart() {
        if (pDetail != null) {
            Util.logDebug("AddToCartActivity", pDetail.getOption().size() + " : " + mOptions.size());
        }
        if (isValid()) {
            Intent intent = new Intent();
            // Clearing drops the stored order and delivery time and tells the caller through the
            // clearCart extra.
            if (emptyCart) {
                MockupData.setCurrentOrderDetail(null);
                MockupData.DELIVERY_TIME = null;
                intent.putExtra("clearCart", true);
            }
            // Reset so that a later add does not clear the cart again.
            emptyCart = false;
            final OrderItem orderItem = new OrderItem();
            orderItem.setProductId(pDetail.getId());
            orderItem.setProductImage(pDetail.getUrlImage());
            orderItem.setQty(count);
            orderItem.setName(pDetail.getName());
            orderItem.setPrice(pDetail.getPrice());
            orderItem.setOption(mOptions);
            orderItem.setAddOns(mAddonList);
            orderItem.setPromotion(pDetail.getPromotion());
            orderItem.setComment(specialInstructionTv.getText().toString());
            orderItem.setProductPromotion(promotionValue);
            orderItem.setPromotionType(promotionType);
            intent.putExtra("orderItem", orderItem);
            setResult(RESULT_OK, intent);
            finish();

        } else {
            // The "select an option" error is shown only when online. Offline, the tap does
            // nothing visible.
            if (Util.isConnectedToInternet(this)) {
                Util.popupMessage(getString(R.string.error), getString(R.string.you_need_to_select_option), this);
            }
        }
    }

    /**
     * The keyboard opens when the instruction field gains focus and closes when it loses focus.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                Util.hideSoftKeyboard(v);
            } else {
                Util.showKeyboard(AddToCartActivity.this);
            }
        }
    };

    /**
     * Discard returns the cart line as it arrived, unchanged. Update rebuilds the line through
     * addCart and then closes the screen.
     */
    private void popupMessageAddToCart(final Activity activity) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder1.setMessage(getResources().getString(R.string.cart_message));
        builder1.setTitle(getResources().getString(R.string.update_cart));
        builder1.setNegativeButton(String.format(Locale.US, "%s", getResources().getString(R.string.discard)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        // This is the field holding the edited input line, not a rebuilt item.
                        intent.putExtra("orderItem", orderItem);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        builder1.setPositiveButton(String.format(Locale.US, "%s", activity.getString(R.string.update)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                addCart();
                finish();
            }
        });
        AlertDialog popup = builder1.create();
        popup.show();
    }

    /**
     * Option-based promotions are looked up only when no product promotion is set; once one is
     * found its value is stored in promotionValue and matched again when the selection changes.
     */
    private void writePromotion(Map<String, Integer> selectRadio, double subTotal) {
        // Without a loaded detail there are no option promotions to match.
        if (pDetail == null) return;
        // A promotion from the intent that is not option-based takes priority, and the price
        // display is only refreshed.
        if (promotionValue > 0 && !optionPromotion) {
            setPromotionOnView(subTotal, count, mAddonList);
        } else if (pDetail.getPromotionOptions().size() > 0 && selectRadio.size() > 0) {
            // Any earlier option promotion is cleared first: its value is zeroed, the discounted
            // view is hidden and the strike-through removed, so a selection that matches nothing
            // shows the plain price.
            if (optionPromotion) {
                optionPromotion = false;
                promotionValue = 0;
                priceAfterProTv.setVisibility(View.GONE);
                itemPriceTv.setPaintFlags(itemPriceTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Apply the first option promotion whose option ids cover every selected option
            for (PromotionOption promotionOption : pDetail.getPromotionOptions()) {
                boolean state = true;
                List<Integer> optionIds = promotionOption.getOptionIds();
                for (String key : selectRadio.keySet()) {
                    if (!optionIds.contains(selectRadio.get(key))) {
                        state = false;
                        break;
                    }
                }
                if (state) {
                    promotionValue = promotionOption.getPromotion();
                    promotionType = promotionOption.getPromotionType();
                    optionPromotion = true;
                    // The discounted price is computed from the detail's base price together with
                    // the current add-on list.
                    setPromotionOnView(pDetail.getPrice(), count, mAddonList);
                    break;
                }
            }
        }
    }

    /**
     * Discounts only the non-add-on part of the price, then adds the add-on total back. Example
     * with percentage 10, subtotal 12 and add-ons 2: base 10, discount 1, unit price 9 + 2 = 11,
     * shown as 22 for a quantity of 2.
     */
    private void setPromotionOnView(double subtotal, int count, List<AddOn> addOns) {
        addOnPrice = 0;
        for (AddOn addOn : addOns) {
            addOnPrice += addOn.getPrice();
        }
        //For percentage
        if (promotionType != null && promotionType.equals("percentage")) {
            totalAfterPro = subtotal - addOnPrice;
            priceDis = totalAfterPro * promotionValue / 100;
        } else if (promotionType != null && promotionType.equals("amount")) {
            totalAfterPro = subtotal - addOnPrice;
            // A fixed amount is subtracted once per unit. It is not scaled by the price.
            priceDis = promotionValue;
        } else {
            priceDis = 0;
            totalAfterPro = 0;
        }
        priceAfter = totalAfterPro - priceDis;
        // Clamps the result to zero. Example: an amount of 15 on a base of 10 gives -5, clamped to
        // 0, and then the add-ons are added back.
        if (priceAfter < 0) priceAfter = 0;
        priceAfter = priceAfter + addOnPrice;
        // Each call shows the discounted view and strikes through the regular item price.
        priceAfterProTv.setVisibility(View.VISIBLE);
        itemPriceTv.setPaintFlags(itemPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        priceAfterProTv.setText(String.format(Locale.US, "%s %s", currencySign, Util.formatPrice(priceAfter * count)));
    }
}
