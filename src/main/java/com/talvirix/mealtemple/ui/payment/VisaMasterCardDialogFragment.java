/*
 * Collects card details in a bottom sheet and hands them to a host listener as a map keyed by the
 * names the server expects. The newInstance methods are called on an already built fragment; they
 * store the action, and for deposits the PSP and wallet ids, in its arguments before it is shown.
 * onAttach resolves the listener from the parent fragment or the activity. The Done button checks
 * the fields in order, stops at the first gap, then dismisses the sheet and calls the listener
 * with the finished map.
 */
package com.talvirix.mealtemple.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talvirix.mealtemple.R;

import java.util.HashMap;

/**
 * Card form. For an order ("order") it hands the card fields to the host's onClickDone; for a
 * deposit or withdrawal it also asks for the amount and adds the card service and the wallet.
 * The host is the parent fragment if there is one, else the activity.
 */
public class VisaMasterCardDialogFragment extends BottomSheetDialogFragment {

    public interface OnClickButton {
        void onClickDone(HashMap<String, Object> topUpParam, BottomSheetDialogFragment dialog);
    }

    private OnClickButton onClickButton;

    /**
     * Replaces the fragment's arguments and returns the same instance, so it has to run before the
     * fragment is added.
     */
    public VisaMasterCardDialogFragment newInstance(String action) {
        Bundle args = new Bundle();
        args.putString("action", action);
        setArguments(args);
        return this;
    }

    public VisaMasterCardDialogFragment newInstance(String action, int pspId, int walletId) {
        newInstance(action);
        // getArguments cannot be null here, because the call just above stored a fresh bundle.
        getArguments().putInt("pspId", pspId);
        getArguments().putInt("walletId", walletId);
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visa_master_card_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean order = "order".equals(requireArguments().getString("action"));
        EditText amount = view.findViewById(R.id.amount);
        if (order) amount.setVisibility(View.GONE);
        // fields and keys are parallel arrays: index i of one matches index i of the other, so
        // index 2 reads exp_month into "exp_month", and both must change together.
        EditText[] fields = {view.findViewById(R.id.card_number), view.findViewById(R.id.card_holder),
                view.findViewById(R.id.exp_month), view.findViewById(R.id.exp_year), view.findViewById(R.id.cvv)};
        String[] keys = {"card_number", "card_holder", "exp_month", "exp_year", "cvv"};
        view.findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnDone).setOnClickListener(v -> {
            HashMap<String, Object> map = new HashMap<>();
            // The first empty field shows a toast and returns, so no partial map reaches the host;
            // values are stored trimmed.
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), R.string.please_input_all_requied_fields, Toast.LENGTH_SHORT).show();
                    return;
                }
                map.put(keys[i], fields[i].getText().toString().trim());
            }
            // Only non-order actions need an amount; it is checked for emptiness only and stored
            // untrimmed.
            if (!order) {
                if (amount.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), R.string.please_enter_amount, Toast.LENGTH_SHORT).show();
                    return;
                }
                map.put("amount", amount.getText().toString());
                // Bundle.getInt gives 0 for these ids if the fragment was built with the
                // one-argument newInstance.
                map.put("psp_id", requireArguments().getInt("pspId"));
                map.put("wallet_id", requireArguments().getInt("walletId"));
            }
            // The sheet closes before the host gets the map, so the host's handling runs with the
            // sheet already dismissed.
            dismiss();
            onClickButton.onClickDone(map, this);
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // A host that does not implement OnClickButton makes this cast throw ClassCastException as
        // soon as the fragment attaches.
        onClickButton = (OnClickButton) (parent != null ? parent : context);
    }
}
