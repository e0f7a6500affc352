/*
 * Shows a list of account numbers in a bottom sheet and reports the user's choice to whoever hosts
 * it. newInstance stores the list in the arguments Bundle, and onViewCreated reads it back and
 * attaches the inner adapter. The adapter binds each AccountNumber to a row; a tap on the row
 * calls the OnClickAccountNumberName callback with "set", a tap on the delete icon calls it with
 * "remove", and either tap then dismisses the sheet. The callback is the parent fragment when
 * there is one, otherwise the host activity, and it is cleared on detach.
 */
package com.talvirix.mealtemple.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.AccountNumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListAccountNumberDialogFragment extends BottomSheetDialogFragment {
    private RecyclerView recyclerView;

    /**
     * Replaced in onViewCreated by the list from the arguments, which is what the adapter reads
     * for its count and rows.
     */
    private List<AccountNumber> list = new ArrayList<>();

    private OnClickAccountNumberName onClickAccountNumberName;
    /**
     * type is "set" when a row is tapped and "remove" when its delete icon is tapped.
     */
    public interface OnClickAccountNumberName {
        void onClick(String type, AccountNumber accountNumber);
    }

    public ListAccountNumberDialogFragment() {
    }

    @SuppressWarnings("unused")
    public static ListAccountNumberDialogFragment newInstance(List<AccountNumber> list) {
        ListAccountNumberDialogFragment fragment = new ListAccountNumberDialogFragment();
        Bundle args = new Bundle();
        // The cast requires a Serializable list implementation such as ArrayList; with any other
        // list it throws before the fragment is created.
        args.putSerializable("listAccountNumber", (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list_account_number_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.listAccountNumber);
        LinearLayout close_btn = view.findViewById(R.id.close_btn);

        if (getArguments() != null) {
            // A Bundle without this key yields null here, which the check below treats like an
            // empty list.
            list = (List<AccountNumber>) getArguments().getSerializable("listAccountNumber");
        }

        close_btn.setOnClickListener(view1 -> dismiss());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With a null or empty list no adapter is set, so the sheet shows an empty list and
        // getItemCount is never called.
        if (list != null && !list.isEmpty()) {
            ListAccountNumberDialogFragment.AccountNumberAdapter adapter = new ListAccountNumberDialogFragment.AccountNumberAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    class AccountNumberAdapter extends RecyclerView.Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the wallet row layout: the currency slot shows the account name, the balance
            // slot shows the number, the icon shows the short-cut name, and the more icon becomes
            // a delete button while the wallet image is hidden.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_user_wallet, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            AccountNumber accountNumber = list.get(position);
            // Visibility and icon are reset on every bind because rows are recycled and may carry
            // settings from another position.
            holder.imageDelete.setVisibility(View.VISIBLE);
            holder.imageTv.setVisibility(View.VISIBLE);
            holder.imageDelete.setImageResource(R.drawable.ic_delete_black_24dp);
            holder.imgWallet.setVisibility(View.GONE);

            if (accountNumber != null) {
                holder.accountNumberTv.setText(accountNumber.getAccountNumber());
                holder.accountNumberNameTv.setText(accountNumber.getAccountNumberName());
                holder.imageTv.setText(accountNumber.getShortCutName());
                holder.imageTv.setBackgroundTintList((holder.imageTv.getContext().getResources().getColorStateList(R.color.gray_light)));

                // Each click reports to the host first and then closes the sheet.
                holder.itemView.setOnClickListener(view1 -> {
                    onClickAccountNumberName.onClick("set", accountNumber);
                    dismiss();
                });

                holder.imageDelete.setOnClickListener(v -> {
                    onClickAccountNumberName.onClick("remove", accountNumber);
                    dismiss();
                });
            } else {
                // A null entry clears the texts and listeners so that a recycled row neither shows
                // nor acts on a previous account.
                holder.accountNumberTv.setText(null);
                holder.accountNumberNameTv.setText(null);
                holder.imageTv.setText(null);
                holder.itemView.setOnClickListener(null);
                holder.imageDelete.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Field names follow the account data, while the ids come from the wallet row layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView accountNumberNameTv;
        private final TextView accountNumberTv;
        private final TextView imageTv;
        private final ImageView imageDelete;
        private final LinearLayout imgWallet;

        public ViewHolder(View view) {
            super(view);

            accountNumberNameTv = view.findViewById(R.id.list_currency);
            accountNumberTv = view.findViewById(R.id.list_balance);
            imageTv = view.findViewById(R.id.icon);
            imageDelete = view.findViewById(R.id.imageMore);
            imgWallet = view.findViewById(R.id.imgWallet);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            // The cast throws if the parent fragment, or the activity when there is no parent,
            // does not implement OnClickAccountNumberName.
            onClickAccountNumberName = (OnClickAccountNumberName) fragment;
        } else {
            onClickAccountNumberName = (OnClickAccountNumberName) context;
        }
    }

    @Override
    public void onDetach() {
        onClickAccountNumberName = null;
        super.onDetach();
    }
}
