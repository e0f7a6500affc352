package com.talvirix.mealtemple.helper;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.talvirix.mealtemple.api.model.PaymentService;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.ui.payment.CashOutEcoBankActivity;
import com.talvirix.mealtemple.ui.payment.OrangePayAlertDialog;
import com.talvirix.mealtemple.ui.payment.VisaMasterCardDialogFragment;

import java.util.HashMap;
import java.util.List;

/**
 * Opens the screen that collects a payment service's details: the card form for a card, the
 * Eco Bank form for Eco Bank, the phone form for a mobile wallet. The dialogs are children of the
 * given fragment, which gets their details (OrangePayAlertDialog.OnPaymentCallback,
 * VisaMasterCardDialogFragment.OnClickButton).
 */
public class Redirect {

    public interface OnCallback {
        void onStart(HashMap<String, Object> topUpParam);

        void onFinish();
    }

    /**
     * For CARD and ECO_BANK, walletsList needs at least one entry, since the first wallet's id is
     * used. The fragment must be attached for its child fragment manager.
     */
    public static void openPaymentServiceScreen(Fragment fragment, Activity activity, PaymentService paymentService,
                                                List<Wallets> walletsList, String screenType, OnCallback onCallback) {
        // A null type counts as "", which leads to the mobile wallet form.
        String type = paymentService.getType() == null ? "" : paymentService.getType();
        if (type.equals("CARD")) {
            new VisaMasterCardDialogFragment().newInstance(screenType, paymentService.getId(), walletsList.get(0).getWalletId())
                    .show(fragment.getChildFragmentManager(), "VisaMasterCardDialogFragment");
        } else if (type.equals("ECO_BANK")) {
            Intent intent = new Intent(activity, CashOutEcoBankActivity.class);
            // These extra names are what CashOutEcoBankActivity gets; a renamed key reaches it as
            // a missing extra.
            intent.putExtra("paymentType", type);
            intent.putExtra("screenType", screenType);
            intent.putExtra("pspId", paymentService.getId());
            intent.putExtra("walletId", walletsList.get(0).getWalletId());
            activity.startActivity(intent);
        } else {
            // Every type other than CARD and ECO_BANK, unknown ones included, gets the phone form.
            OrangePayAlertDialog.newInstance(activity, activity, paymentService, walletsList)
                    .show(fragment.getChildFragmentManager(), "OrangePayAlertDialog");
        }
    }
}
