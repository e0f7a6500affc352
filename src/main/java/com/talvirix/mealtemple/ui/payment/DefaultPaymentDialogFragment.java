/*
 * Bottom-sheet dialog that lists the user's wallets, with a cash entry in some configurations, and
 * lets the user choose the default payment, sending each change through ProfileWs.updateProfiles.
 * onViewCreated reads the wallet list and user from the arguments. getWallet then fetches the
 * profile again, filters its wallet list and installs the inner adapter. The adapter picks the
 * checked radio from the server's default flags on first open and from the static notePosition
 * after a tap. A tap re-binds every row, which can send further updates, and while a request runs
 * checkStillUpdate and the dialog's cancel setting keep the sheet open.
 */
package com.talvirix.mealtemple.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.api.request.ProfileWs;
import com.talvirix.mealtemple.helper.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

public class DefaultPaymentDialogFragment extends BottomSheetDialogFragment {

    /**
     * Resolved in onAttach from the parent fragment or the host context, and cleared in onDetach.
     */
    private OnDefaultPaymentSelect mListener;
    /**
     * Starts as the argument list. getWallet replaces it with the profile's own list object when
     * that list has entries, so later inserts and removals on the profile list also change this
     * field.
     */
    private List<Wallets> walletsList = new ArrayList<>();
    private CountryCodePicker countryCodePicker;
    private RecyclerView paymentRecyclerView;
    private ProgressBar progressBar;
    private User user;
    /**
     * Holds the position of the row bound most recently. onUpdateProfilesSuccess compares it with
     * the list size to decide whether to dismiss.
     */
    private int adapterPosition;
    /**
     * Stays true until the first tap on a row or radio button. While it is true, the server's
     * default flags decide which row is checked.
     */
    private boolean checkFirstOpen = true;
    /**
     * Becomes true when any wallet seen by the filtering loops has default payment 1.
     */
    private boolean checkDefaultPayment = false;
    /**
     * Index of the selected row; -1 matches no row. Because it is static, the value outlives this
     * dialog and carries into the next instance.
     */
    public static int notePosition = -1;
    /**
     * True while an update request is in flight; the close button does nothing during that time.
     */
    private boolean checkStillUpdate = false;

    @SuppressWarnings("unused")
    public static DefaultPaymentDialogFragment newInstance(List<Wallets> wallets, User user) {
        final Bundle args = new Bundle();
        final DefaultPaymentDialogFragment fragment = new DefaultPaymentDialogFragment();
        // The cast needs the list passed in to be Serializable at run time, such as an ArrayList;
        // otherwise it throws ClassCastException.
        args.putSerializable("walletList", (Serializable) wallets);
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_credit_card_dialog, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(true);
        if (getArguments() != null) {
            walletsList = (List<Wallets>) getArguments().getSerializable("walletList");
            user = (User) getArguments().getSerializable("user");
        }
        // Created without being added to the layout. getPhoneNumber uses it to turn the numeric
        // country code into the phone_code and code values sent with each update.
        countryCodePicker = new CountryCodePicker(getContext());
        paymentRecyclerView = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progress_loading);
        ImageView closeButton = view.findViewById(R.id.closeButton);
        paymentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        closeButton.setOnClickListener(view1 -> {
            if (!checkStillUpdate) {
                dismiss();
            }
        });

        // Fetches the profile again rather than using the argument list; the adapter is set only
        // when this request succeeds.
        getWallet();
    }

    private void getWallet() {
        ProfileWs profileWs = new ProfileWs();
        profileWs.viewProfiles(getActivity(), new ProfileWs.ProfileViewAndUpdate() {
            @Override
            public void onLoadProfileSuccess(User userProfile) {
                progressBar.setVisibility(View.GONE);
                // The size is read before the cash entry is added. If the profile list is empty,
                // walletsList keeps the argument list while the adapter gets the profile list,
                // which may hold only the cash entry.
                if (userProfile.getWalletsList().size() != 0){
                    walletsList = userProfile.getWalletsList();
                }
                // Where the country offers cash, a cash entry with id -1 is put at index 0, and later
                // code treats position 0 as cash then and sends no update for it.
                if (!Util.checkIsHaveCash()) {
                if (getActivity() != null && getActivity().getString(R.string.pay_by_cash) != null)
                    userProfile.getWalletsList().add(0, new Wallets(-1, getActivity().getString(R.string.pay_by_cash), "", "", "cash"));
                else
                    userProfile.getWalletsList().add(0, new Wallets(-1, "Pay By Cash", "", "", "cash"));
                }
                // Only the first CREDIT_WALLET is removed; default flags on the rows left after
                // both passes are checked again below.
                if (userProfile.getWalletsList() != null && !userProfile.getWalletsList().isEmpty()) {
                    // Example: [cash, A with default 1, CREDIT_WALLET] sets checkDefaultPayment
                    // from A and then removes the CREDIT_WALLET row. A second CREDIT_WALLET would
                    // stay, and the adapter hides such rows.
                    for (int i = 0; i < userProfile.getWalletsList().size(); i++) {
                        if (userProfile.getWalletsList().get(i).getDefaultType() != null && userProfile.getWalletsList().get(i).getDefaultType().equals("CREDIT_WALLET")) {
                            userProfile.getWalletsList().remove(i);
                            break;
                        }else {
                            if (userProfile.getWalletsList().get(i).getDefaultPayment() == 1) {
                                checkDefaultPayment = true;
                            }
                        }
                    }

                    // Runs the same removal for CASH_BACK_WALLET on the list as the first pass
                    // left it.
                    for (int i = 0; i < userProfile.getWalletsList().size(); i++) {
                        if (userProfile.getWalletsList().get(i).getDefaultType() != null && userProfile.getWalletsList().get(i).getDefaultType().equals("CASH_BACK_WALLET")) {
                            userProfile.getWalletsList().remove(i);
                            break;
                        }else {
                            if (userProfile.getWalletsList().get(i).getDefaultPayment() == 1) {
                                checkDefaultPayment = true;
                            }
                        }
                    }
                    for (Wallets w : userProfile.getWalletsList()) {
                        if (w.getDefaultPayment() == 1) {
                            checkDefaultPayment = true;
                        }
                    }
                }
                // Receives the profile's filtered list, which is the same object as walletsList
                // when the profile list had entries.
                DefaultPaymentItemAdapter adapter = new DefaultPaymentItemAdapter(userProfile.getWalletsList(), (walletId, isDefault) -> {

                });
                paymentRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onUpdateProfilesSuccess(boolean state, User user) {
            }

            @Override
            public void onError(String msg) {
                // Returns early once the dialog is gone, so no view is touched after dismissal.
                if (getDialog() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A parent fragment, when present, takes priority over the activity. Whichever is used
        // must implement OnDefaultPaymentSelect, or the cast throws ClassCastException.
        Fragment parent = getParentFragment();
        if (parent != null) {
            mListener = (OnDefaultPaymentSelect) parent;
        } else {
            mListener = (OnDefaultPaymentSelect) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class DefaultPaymentItemAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final List<Wallets> walletsList;

        public DefaultPaymentItemAdapter(List<Wallets> walletsList, OnDefaultPaymentSelect selectDefaultPaymentListener) {
            this.walletsList = walletsList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Wallets item = walletsList.get(position);
            // Overwritten on every bind, so it holds whichever row was bound last.
            adapterPosition = position;
            if (item != null) {
                // Credit and cash-back rows that survived filtering are hidden rather than
                // removed, so they still count in getItemCount and keep their positions.
                if ("CREDIT_WALLET".equalsIgnoreCase(item.getDefaultType())||"CASH_BACK_WALLET".equalsIgnoreCase(item.getDefaultType())){
                    holder.relativeLayout.setVisibility(View.GONE);
                }else {
                    // Row 0 is drawn as the cash row whenever Util.checkIsHaveCash() is false,
                    // which is where getWallet inserted the cash entry. It shows the item's
                    // balance text and loads Constant.ICON_PAY_BY_CASH.
                    if (position == 0 && !Util.checkIsHaveCash()) {
                       holder.text.setText(item.getBalance());
                        Glide.with(holder.imgIcon.getContext()).load(Constant.ICON_PAY_BY_CASH).into(holder.imgIcon);
                    } else {
                        holder.text.setText(String.format("%s : %s %s", getActivity().getString(R.string.wallet), item.getCurrency(), Util.stringFormatPrice(item.getBalance())));
                        holder.imgIcon.setBackgroundResource(R.drawable.ic_pay_by_wallet);
                    }

                    holder.imgIcon.setBackgroundTintList(holder.imgIcon.getContext().getResources().getColorStateList(R.color.colorPrimary));

                    // Example: on first open with no default flags and notePosition -1, every row
                    // is unchecked here, and the block below then checks row 0. After a tap on row
                    // 2, only row 2 is checked.
                    if (checkFirstOpen){
                        if (checkDefaultPayment){
                            if (item.getDefaultPayment() == 1) {
                                holder.radioButton.setChecked(true);
                            } else {
                                holder.radioButton.setChecked(false);
                            }
                        }else {
                            if (notePosition == position){
                                holder.radioButton.setChecked(true);
                            }else {
                                holder.radioButton.setChecked(false);
                            }
                        }
                    }else {
                        if (notePosition == position) {
                            holder.radioButton.setChecked(true);
                        } else {
                            holder.radioButton.setChecked(false);
                        }
                    }

                    // After the user picks cash (position 0, where the cash row is shown), binding each
                    // other row sends default = 0 for that wallet, which clears its server default.
                    if (!checkFirstOpen) {
                        if (notePosition == 0 && !Util.checkIsHaveCash() && position != notePosition){
                            updateDefaultPayment(item.getWalletId(),0);
                        }
                    }
                    if (!checkDefaultPayment) {
                        if (position == 0 && checkFirstOpen) {
                            holder.radioButton.setChecked(true);
                        }
                    }

                    // position is captured at bind time. notifyDataSetChanged schedules a re-bind
                    // of every row with the new notePosition and checkFirstOpen false. That
                    // re-bind moves the check mark and can trigger the default-0 requests above.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkFirstOpen = false;
                            notePosition = position;
                            notifyDataSetChanged();

                            // The cash row sends no update here; picking cash only takes effect
                            // through the default = 0 requests above.
                            if (position != 0 || Util.checkIsHaveCash()) {
                                updateDefaultPayment(item.getWalletId(), 1);
                            }
                        }
                    });

                    // Does the same as tapping the row, so either target selects the wallet.
                    holder.radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkFirstOpen = false;
                            notePosition = position;
                            notifyDataSetChanged();
                            if (position != 0 || Util.checkIsHaveCash()){
                                updateDefaultPayment(item.getWalletId(),1);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return walletsList.size();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView imgIcon;
        /**
         * Left non-final; it is hidden for credit and cash-back rows.
         */
        RelativeLayout relativeLayout;
        final ImageView imgCheck;
        final RadioButton radioButton;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_item_list_dialog_item, parent, false));
            text = itemView.findViewById(R.id.text);
            imgIcon = itemView.findViewById(R.id.icon);
            imgCheck = itemView.findViewById(R.id.check);
            radioButton = itemView.findViewById(R.id.radioBtn);
            relativeLayout = itemView.findViewById(R.id.aba_bank_payment_method);
        }
    }

    public interface OnDefaultPaymentSelect {
        void onUpdateDefaultPayment(int walletId, int type);
    }

    /**
     * Returns the phone number without its leading country code and whitespace, and sets
     * countryCodePicker to that code as a side effect. The first whitespace-separated token must
     * parse as an int. Example: "12 345 6789" sets code 12 and returns "3456789". A null or empty
     * number returns null and leaves the picker unchanged.
     */
    private String getPhoneNumber() {
        if (user.getPhoneNumber() == null) return null;
        if (user.getPhoneNumber().equals("")) return null;
        String phoneNumber = user.getPhoneNumber();
        StringTokenizer st = new StringTokenizer(phoneNumber);
        String countryCode = st.nextToken();
        int code = Integer.parseInt(countryCode);
        countryCodePicker.setCountryForPhoneCode(code);
        // Only the leading code token is removed.
        return phoneNumber.substring(phoneNumber.indexOf(countryCode) + countryCode.length()).replaceAll("\\s+", "");
    }


    /**
     * Sends one profile update that sets (type 1) or clears (type 0) the default flag for
     * walletId, together with the user's phone, country fields and email. Outside taps and the
     * close button are blocked and the list is hidden until a callback runs.
     */
    private void updateDefaultPayment(int walletId, int type) {
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);
        checkStillUpdate = true;
        progressBar.setVisibility(View.VISIBLE);
        paymentRecyclerView.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("wallet_id", walletId);
        // getPhoneNumber() runs first, so phone_code and code come from this user's number.
        params.put("phone", getPhoneNumber());
        params.put("phone_code", countryCodePicker.getFullNumberWithPlus());
        params.put("code", countryCodePicker.getSelectedCountryNameCode());
        // Email is sent only when present, while phone is always put, even when getPhoneNumber
        // returns null.
        if (user.getEmail() != null) {
            params.put("email", user.getEmail());
        }
        params.put("default", type);

        ProfileWs profileWs = new ProfileWs();
        profileWs.updateProfiles(getActivity(), params, new ProfileWs.ProfileViewAndUpdate() {
            @Override
            public void onLoadProfileSuccess(User user) {
            }

            @Override
            public void onUpdateProfilesSuccess(boolean result, User user) {
                if (getDialog() == null) {
                    return;
                }
                Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(true);
                checkStillUpdate = false;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Updated successfully.", Toast.LENGTH_SHORT).show();
                // Dismisses only after a tap has happened and when the last bound row is the
                // list's last row. With 3 rows and adapterPosition 2, 2 + 1 == 3, so the sheet
                // closes.
                if (adapterPosition+1 == walletsList.size()){
                    if (!checkFirstOpen){
                        dismiss();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                // On error the list is shown again and the sheet can be closed, but unlike success
                // it never dismisses.
                if (getDialog() == null) {
                    return;
                }
                Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(true);
                checkStillUpdate = false;
                progressBar.setVisibility(View.GONE);
                paymentRecyclerView.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
