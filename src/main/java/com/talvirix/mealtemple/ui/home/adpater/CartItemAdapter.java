/*
 * Shows the lines of a cart or order as a scrolling list, working out each line's displayed price
 * and wiring its quantity, edit and delete controls. Prices are built in onBindViewHolder from the
 * product price, its options and add-ons, less any product or option promotion. They can then be
 * overridden by per-item coupon results or by the item's stored after-price. Quantity changes and
 * removals change the shared static order list and the OrderItem in place, then report to
 * onItemEditedListener. Removing the last line also clears MockupData's current order and finishes
 * the hosting Activity.
 */
package com.talvirix.mealtemple.ui.home.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.AddOn;
import com.talvirix.mealtemple.api.model.CouponDis;
import com.talvirix.mealtemple.api.model.DisItems;
import com.talvirix.mealtemple.api.model.OrderItem;
import com.talvirix.mealtemple.helper.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every constructor writes the static orderItemList, so the adapter built most recently decides
 * what getItemCount, getOrderItemList and every bind see.
 */
public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ViewHolder> {
    /**
     * Static and assigned by reference, so removals made here are visible to whoever passed the
     * list in and through getOrderItemList.
     */
    static List<OrderItem> orderItemList;
    /**
     * Receives quantity changes (flag true) and edit requests (flag false); most call sites check
     * it for null, but onLastItemRemove and the edit buttons call it directly.
     */
    final onItemEditedListener mOnItemEditedListener;

    /**
     * When false, the count is shown as "x N"; the edit tap on item_edit is ignored; together with
     * isView, the plus and minus controls may be hidden.
     */
    private boolean isEditable = true;
    /**
     * Only 1 and 0 are checked, both only when isEditable is false. The default 10 leaves all
     * controls visible.
     */
    private int isView = 10;
    /**
     * Set from the config at construction time, or 0 without one; only the last constructor
     * overrides it with a caller's value.
     */
    private int decimal = Constant.getConfig()!=null? Constant.getConfig().getDecimalPlace():0;
    /**
     * Read only when disItemsList is non-empty; its option string picks how coupon entries are
     * matched against a line.
     */
    private CouponDis couponDis;
    /**
     * Starts empty, so constructors that don't set it skip the coupon branch entirely; the first
     * constructor replaces it with the caller's list, which must then be non-null because size()
     * is called on every bind.
     */
    private List<DisItems> disItemsList = new ArrayList<>();
    /**
     * One counter shared by every row and click handler; each handler reloads it from its own
     * item's quantity before changing it.
     */
    int count = 0;
    /**
     * Null unless the last constructor supplies it; filled in lazily on the first bind.
     */
    private String currencySign;

    /**
     * Used when coupon results exist: sets the coupon and its per-item results along with the
     * list, listener and display flags, leaving currencySign to be filled in on bind.
     */
    public CartItemAdapter(CouponDis couponDis, List<DisItems> disItemsList, List<OrderItem> orderItems, onItemEditedListener mOnItemEditedListener, boolean isEditable, int isView) {
        this.couponDis = couponDis;
        this.mOnItemEditedListener = mOnItemEditedListener;
        this.isEditable = isEditable;
        this.isView = isView;
        orderItemList = orderItems;
        this.disItemsList = disItemsList;
    }

    /**
     * Minimal form: isEditable stays true, isView stays 10, no coupon data, and currency and
     * decimal places come from the config.
     */
    public CartItemAdapter(List<OrderItem> orderItems, onItemEditedListener mOnItemEditedListener) {
        orderItemList = orderItems;
        this.mOnItemEditedListener = mOnItemEditedListener;
    }

    /**
     * Like the minimal form but with explicit edit and view flags; no coupon data is attached.
     */
    public CartItemAdapter(List<OrderItem> orderItems, onItemEditedListener mOnItemEditedListener, boolean isEditable, int isView) {
        orderItemList = orderItems;
        this.mOnItemEditedListener = mOnItemEditedListener;
        this.isEditable = isEditable;
        this.isView = isView;
    }

    /**
     * Overrides the config's decimal places with acceptedDecimalPlace, so sameDecimal may be false
     * on bind and every price passes this value to Util.formatPrice.
     */
    public CartItemAdapter(List<OrderItem> orderItems, onItemEditedListener mOnItemEditedListener, boolean isEditable, int isView, String currency_Sign, int acceptedDecimalPlace) {
        orderItemList = orderItems;
        this.mOnItemEditedListener = mOnItemEditedListener;
        this.isEditable = isEditable;
        this.isView = isView;
        this.currencySign = currency_Sign;
        this.decimal = acceptedDecimalPlace;
    }

    /**
     * Every row uses the same layout_order_item view; viewType is ignored.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_order_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Runs once per visible row. It first computes a promotion price in afterPriceTotal and a full
     * price in price, then chooses which prices to show and how, and finally attaches click and
     * swipe handlers that capture this bind's position and item.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        double afterPriceTotal = 0;
        String addOns = "";

        // Stored in the field, so a sign chosen here is reused by every later bind of this
        // adapter.
        if (currencySign == null || currencySign.equals(""))
            currencySign = Constant.getConfig()!= null?Constant.getConfig().getCurrencySign():"N/A";
        // A null entry binds nothing, leaving the recycled view showing whatever it held before.
        final OrderItem orderItem = orderItemList.get(position);
        if (orderItem != null) {
            // Loaded from the item here and again inside each click handler, because the field is
            // shared across rows.
            count = orderItem.getQty();
            // The product-level promotion also controls the strike-through at the later
            // proPromotion check, even when an option promotion supplied the discount.
            float proPromotion = orderItem.getProductPromotion();
            String proPromotionType = orderItem.getPromotionType();
            float optPromotion = 0;
            String optPromotion_type = null;
            double discount = 0.0;
            double originalPriceTotal = 0;

            if (isEditable) {
                holder.numberTv.setText(String.format(Locale.US, "%d", count));
            } else {
                holder.numberTv.setText(String.format(Locale.US, "x %d", count));
            }

            // With options, the discount base is product price plus all option prices; without
            // options it is the product price alone.
            if (orderItem.getOption().size() > 0) {
                holder.optionTv.setVisibility(View.VISIBLE);
                holder.optionTv.setText("");
                double optionPriceTotal = 0;
                int index = 0;
                for (AddOn opt : orderItem.getOption()) {
                    index++;
                    // Joins labels with "/ " except after the last one, so labels A and B show as
                    // "A/ B".
                    if (orderItem.getOption().size() > 1 && index != orderItem.getOption().size()) {
                        holder.optionTv.append(opt.getLabel() + "/ ");
                    } else {
                        holder.optionTv.append(opt.getLabel());
                    }
                    // Overwritten on each pass, so only the last option's promotion and type reach
                    // the discount choice below.
                    optPromotion = opt.getPromotion();
                    optPromotion_type = opt.getPromotion_type_sign();
                    optionPriceTotal += opt.getPrice();
                }
                // An option promotion above zero takes precedence over the product promotion. A
                // type other than "percentage" or "amount" leaves the discount at 0.
                if (optPromotion > 0) {
                    if (optPromotion_type != null && optPromotion_type.equalsIgnoreCase("percentage")) {
                        discount = (orderItem.getPrice() + optionPriceTotal) * optPromotion / 100.0;
                    } else if (optPromotion_type != null && optPromotion_type.equalsIgnoreCase("amount")) {
                        discount = optPromotion;
                    }
                } else {
                    if (proPromotionType != null && proPromotionType.equalsIgnoreCase("percentage")) {
                        discount = (orderItem.getPrice() + optionPriceTotal) * proPromotion / 100.0;
                    } else if (proPromotionType != null && proPromotionType.equalsIgnoreCase("amount")) {
                        discount = proPromotion;
                    }
                }
                // Example: price 10, options 2 and 3, product promotion 10 "percentage" and no
                // option promotion gives discount (10+5)*10/100 = 1.5 and originalPriceTotal 15.
                originalPriceTotal = orderItem.getPrice() + optionPriceTotal;
            } else {
                holder.optionTv.setVisibility(View.GONE);
                if (proPromotionType != null && proPromotionType.equalsIgnoreCase("percentage")) {
                    discount = orderItem.getPrice() * proPromotion / 100.0;
                } else if (proPromotionType != null && proPromotionType.equalsIgnoreCase("amount")) {
                    discount = proPromotion;
                }
                originalPriceTotal = orderItem.getPrice();
            }
            // With the example above afterPriceTotal is 15 - 1.5 = 13.5; an "amount" promotion
            // larger than the total would go negative and is clamped to 0 next.
            afterPriceTotal = originalPriceTotal - discount;

            if (afterPriceTotal < 0) {
                afterPriceTotal = 0.0;
            }

            holder.itemNameTv.setText(orderItem.getName());
            holder.specialInstructionTv.setText(orderItem.getComment());
            Glide.with(holder.itemView.getContext()).load(orderItem.getProductImage()).apply(new RequestOptions().transforms(new RoundedCorners(8))).into(holder.itemImage);

            // Add-ons are not discounted: their prices are added after the clamp to both the full
            // price and afterPriceTotal.
            final List<AddOn> addOnList = orderItem.getAddOns();

            // Recomputed from scratch rather than reusing originalPriceTotal, because add-ons are
            // added to it below while originalPriceTotal stays without them.
            double price = orderItem.getPrice();
            // Without a loaded config, prices are shown with the default decimal places.
            final boolean sameDecimal = Constant.getConfig() == null || decimal == Constant.getConfig().getDecimalPlace();
            if (!orderItem.getOption().isEmpty()) {
                for (AddOn option : orderItem.getOption()) {
                    price += option.getPrice();
                }
            }
            if (addOnList.size() > 0) {

                int index = 0;
                for (AddOn addOns1 : addOnList) {
                    index++;
                    if (addOnList.size() > 1 && index != addOnList.size()) {
                        addOns = addOns.concat(addOns1.getLabel() + "/ ");
                    } else {
                        addOns = addOns.concat(addOns1.getLabel() + " ");
                    }
                    price = price + addOns1.getPrice();
                    // Continuing the example, one add-on priced 1 makes price 16 and
                    // afterPriceTotal 14.5.
                    afterPriceTotal += addOns1.getPrice();
                }
                holder.addOnTv.setVisibility(View.VISIBLE);
                holder.addOnTv.setText(addOns);
            } else {
                holder.addOnTv.setVisibility(View.GONE);
            }

            // Only the product promotion triggers the strike-through and the second price. When
            // sameDecimal is true the one-argument formatPrice is used; otherwise this adapter's
            // decimal is passed.
            if (proPromotion > 0) {
                holder.priceTv.setPaintFlags(holder.priceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                if (sameDecimal) {
                    holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price)));
                    holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(afterPriceTotal)));
                } else {
                    holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price, decimal)));
                    holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(afterPriceTotal, decimal)));
                }

            } else {
                // The flag is cleared explicitly because recycled views may still carry it from an
                // earlier row; afterPriceTv is emptied for the same reason.
                holder.priceTv.setPaintFlags(holder.priceTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.afterPriceTv.setText("");
            }

            // Resets any cross_line background left on a recycled view before the coupon or
            // after-price logic decides whether to set it again.
            holder.priceTv.setBackgroundResource(0);
            // Every entry in disItemsList is visited. Each pass rewrites priceTv's text, and a
            // later non-matching entry does not clear a cross_line or after-price set by an
            // earlier match.
            if (disItemsList.size() != 0) {
                DisItems disItems = new DisItems();
                for (int i = 0; i < disItemsList.size(); i++) {
                    disItems = disItemsList.get(i);
                    // "product" matches by product id and ignores entries whose after-discount
                    // value is exactly 0.
                    if (couponDis.getOption().equalsIgnoreCase("product")) {
                        if (disItems.getProductId() == orderItem.getProductId() && !(disItems.getAfterDis() == 0)) {

                            holder.priceTv.setBackgroundResource(R.drawable.cross_line);
                            if (sameDecimal) {
                                holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price)));
                                holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(disItems.getAfterDis())));
                            } else {
                                holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price, decimal)));
                                holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(disItems.getAfterDis(), decimal)));
                            }
                        } else {
                            if (sameDecimal)
                                holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price)));
                            else
                                holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price, decimal)));

                        }
                    } else if (couponDis.getOption().equalsIgnoreCase("option")) {
                        // "option" entries with option id 0 are skipped entirely. Otherwise the
                        // item's options are searched, and optionId stays 0 when none matches, so
                        // the product id must match too.
                        if (disItems.getOptionId() != 0) {
                            int optionId = 0;
                            for (int j = 0; j < orderItem.getOption().size(); j++) {
                                if (disItems.getOptionId() == orderItem.getOption().get(j).getId()) {
                                    optionId = orderItem.getOption().get(j).getId();
                                    break;
                                }
                            }
                            if (optionId == disItems.getOptionId() && disItems.getProductId() == orderItem.getProductId()) {
                                holder.priceTv.setBackgroundResource(R.drawable.cross_line);
                                if (sameDecimal) {
                                    holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price)));
                                    holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(disItems.getAfterDis())));
                                } else {
                                    holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price, decimal)));
                                    holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(disItems.getAfterDis(), decimal)));
                                }
                            } else {
                                if (sameDecimal)
                                    holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price)));
                                else
                                    holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price, decimal)));
                            }
                        }
                    } else if (couponDis.getOption().equalsIgnoreCase("product_group")) {
                        // "product_group" uses the same product id and non-zero after-discount
                        // test as "product".
                        if (disItems.getProductId() == orderItem.getProductId() && !(disItems.getAfterDis() == 0)) {
                            holder.priceTv.setBackgroundResource(R.drawable.cross_line);
                            if (sameDecimal) {
                                holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price)));
                                holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(disItems.getAfterDis())));
                            } else {
                                holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price, decimal)));
                                holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(disItems.getAfterDis(), decimal)));
                            }
                        } else {
                            if (sameDecimal)
                                holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price)));
                            else
                                holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price, decimal)));

                        }
                    } else if (couponDis.getOption().equalsIgnoreCase("subtotal")) {
                        // "subtotal" shows no per-line coupon price; it clears the cross_line and
                        // shows the promotion-based afterPriceTotal computed above.
                        holder.priceTv.setBackgroundResource(0);
                        if (sameDecimal) {
                            holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price)));
                            holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(afterPriceTotal)));
                        } else {
                            holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price, decimal)));
                            holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(afterPriceTotal, decimal)));
                        }
                    }
                }
            } else {
                // Without coupon results, a non-zero stored after-price on the item is shown after
                // a crossed-out full price; 0 means none.
                if (orderItem.getAfterPrice() != 0) {
                    holder.priceTv.setBackgroundResource(R.drawable.cross_line);
                    if (sameDecimal) {
                        holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price)));
                        holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(orderItem.getAfterPrice())));
                    } else {
                        holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price, decimal)));
                        holder.afterPriceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(orderItem.getAfterPrice(), decimal)));
                    }
                } else {
                    if (sameDecimal)
                        holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price)));
                    else
                        holder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(price, decimal)));
                }
            }


            // Minus button. At quantity 1 it asks before removing the line; otherwise it lowers
            // the quantity in place.
            holder.subView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    count = orderItem.getQty();
                    final Activity activity = (Activity) view.getContext();
                    // The isPressed check means a quantity of 1 only opens the dialog for a
                    // pressed view; otherwise the else branch runs and sets the quantity to 0
                    // without removal.
                    if (count == 1 && holder.subView.isPressed()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
                        builder.setMessage(R.string.are_you_sure_to_remove);
                        builder.setNegativeButton(activity.getString(R.string.cancel), null);
                        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Goes from 1 to 0 here, while the item's own quantity is never
                                // set to 0 on this path.
                                count -= 1;
                                if (count == 0) {
                                    // Removes by the position captured when this row was bound,
                                    // then reports quantity 0 with flag true.
                                    orderItemList.remove(position);
                                    if (mOnItemEditedListener != null) {
                                        mOnItemEditedListener.onOrderItemEditQty(orderItem, count, position, true);
                                    }
                                    notifyDataSetChanged();
                                }
                                // Ends the screen when the list is empty or the item's quantity
                                // reads 0. Either way the listener is told, the current order
                                // detail is set to null and the Activity finishes.
                                if (orderItemList.size() == 0 || (orderItem.getQty() == 0)) {
                                    mOnItemEditedListener.onLastItemRemove(true);
                                    MockupData.setCurrentOrderDetail(null);
                                    notifyDataSetChanged();
                                    activity.finish();
                                }
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();

                    } else {
                        // Only updates this row's number text; prices are not recomputed here,
                        // which is left to the listener.
                        count = count - 1;
                        orderItem.setQty(count);
                        holder.numberTv.setText(String.format(Locale.US, "%d", count));
                        if (mOnItemEditedListener != null) {
                            mOnItemEditedListener.onOrderItemEditQty(orderItem, count, position, true);
                        }
                    }
                }
            });

            // Plus button: no upper limit is enforced; each tap adds one, updates the item and the
            // number text, and reports with flag true.
            holder.addView.setOnClickListener(view -> {
                count = orderItem.getQty();
                count = count + 1;
                holder.numberTv.setText(String.format(Locale.US, "%d", count));
                orderItem.setQty(count);
                if (mOnItemEditedListener != null) {
                    mOnItemEditedListener.onOrderItemEditQty(orderItem, count, position, true);
                }
            });

            // Asks the listener to edit the item: flag false and the unchanged quantity tell it
            // this is not a quantity change.
            holder.editItem_btn.setOnClickListener(view -> {
                mOnItemEditedListener.onOrderItemEditQty(orderItem, orderItem.getQty(), position, false);
                holder.swipe_layout.close();
            });

            // Swipe delete button; confirms, then removes the item by object rather than by
            // position.
            holder.buttonDeleteItem.setOnClickListener(view -> {
                final Activity activity = (Activity) view.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
                builder.setMessage(activity.getString(R.string.do_you_want_to_remove));
                builder.setNegativeButton(activity.getString(R.string.cancel), null);
                builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        count = 0;
                        // Removing by object still works if positions have shifted since this row
                        // was bound; the position passed to the listener is the bind-time one.
                        orderItemList.remove(orderItem);
                        notifyDataSetChanged();
                        if (mOnItemEditedListener != null) {
                            mOnItemEditedListener.onOrderItemEditQty(orderItem, count, position, true);
                        }
                        notifyDataSetChanged();
                        // Same end-of-cart handling as the minus button: empty list or zero
                        // quantity clears the current order and finishes the Activity.
                        if (orderItemList.size() == 0 || (orderItem.getQty() == 0)) {
                            mOnItemEditedListener.onLastItemRemove(true);
                            MockupData.setCurrentOrderDetail(null);
                            notifyDataSetChanged();
                            activity.finish();
                        }

                    }
                });
                builder.setCancelable(false);
                builder.show();

            });

            // Only onHandRelease does anything; the other callbacks are empty.
            holder.swipe_layout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                }

                @Override
                public void onClose(SwipeLayout layout) {
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    // Close the swiped item again after a short delay
                    new CountDownTimer(2500, 2500) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            holder.swipe_layout.close();
                        }
                    }.start();
                }
            });

            // Read-only view type 1 shows the order's own image instead of the product image,
            // hides the plus and minus controls, disables swiping and sets a white background.
            if (!isEditable && isView == 1) {
                Glide.with(holder.itemView.getContext()).load(orderItem.getOrderImageUrl()).apply(new RequestOptions().transforms(new RoundedCorners(8))).into(holder.itemImage);
                holder.subView.setVisibility(View.GONE);
                holder.addView.setVisibility(View.GONE);
                holder.swipe_layout.setSwipeEnabled(false);
                holder.linear_item.setBackgroundColor(Color.WHITE);
            } else if (!isEditable && isView == 0) {
                holder.subView.setVisibility(View.GONE);
                holder.addView.setVisibility(View.GONE);
                holder.swipe_layout.setSwipeEnabled(false);
                holder.linear_item.setBackgroundColor(Color.WHITE);
            }

            // Tapping the item opens editing only in editable mode, with the same flag-false call
            // as the swipe edit button.
            holder.item_edit.setOnClickListener(view -> {
                if (isEditable) {
                    mOnItemEditedListener.onOrderItemEditQty(orderItem, orderItem.getQty(), position, false);
                    holder.swipe_layout.close();
                }

            });

        }
    }

    /**
     * Size of the static list, so it reflects removals made by the click handlers and by any other
     * adapter sharing the list.
     */
    @Override
    public int getItemCount() {
        return orderItemList.size();
    }

    /**
     * Looks up every row view once per inflated layout so onBindViewHolder can reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View subView, addView;
        TextView numberTv, optionTv, specialInstructionTv;
        TextView itemNameTv, priceTv, addOnTv;
        TextView afterPriceTv;
        LinearLayout buttonDeleteItem;
        LinearLayout editItem_btn;
        LinearLayout item_edit;
        ImageView itemImage;
        SwipeLayout swipe_layout;
        LinearLayout linear_item;

        ViewHolder(View itemView) {
            super(itemView);
            subView = itemView.findViewById(R.id.sub);
            addView = itemView.findViewById(R.id.add);
            numberTv = itemView.findViewById(R.id.number);
            priceTv = itemView.findViewById(R.id.priceTv);
            optionTv = itemView.findViewById(R.id.options);
            addOnTv = itemView.findViewById(R.id.addons);
            itemNameTv = itemView.findViewById(R.id.name);
            buttonDeleteItem = itemView.findViewById(R.id.buttonDeleteItem);
            itemImage = itemView.findViewById(R.id.product_image);
            specialInstructionTv = itemView.findViewById(R.id.special_instruction);
            afterPriceTv = itemView.findViewById(R.id.afterPriceTv);
            editItem_btn = itemView.findViewById(R.id.editItem_btn);
            linear_item = itemView.findViewById(R.id.linear_item);
            swipe_layout = itemView.findViewById(R.id.swipe_layout);
            item_edit = itemView.findViewById(R.id.item_edit);
        }
    }

    /**
     * Returns the static list itself, the one passed to the most recently constructed adapter,
     * including any removals made by the handlers.
     */
    public static List<OrderItem> getOrderItemList() {
        return orderItemList;
    }

    /**
     * Implemented by the screen hosting the list to react to quantity changes, edit requests and
     * the cart becoming empty.
     */
    public interface onItemEditedListener {

        /**
         * The flag is true for quantity changes and removals (qty 0 means removed) and false for
         * edit requests that keep the quantity.
         */
        void onOrderItemEditQty(OrderItem orderItem, int qty, int position, boolean flag);

        /**
         * Called with true just before the adapter clears the current order detail and finishes
         * the Activity.
         */
        void onLastItemRemove(boolean flag);
    }
}
