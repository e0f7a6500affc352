/*
 * Robolectric tests of the wallet overview and the deposit screen, using helpers inherited from
 * `WalletTest` such as `wallet`, `nextForResult`, `row`, `child`, `type`, `answerPin`, `markPaid`
 * and `balance`. A deposit screen is opened from the wallet and measured and laid out, which lets
 * its deposit tab fragment be found through the fragment manager. The tests then fill a
 * mobile-wallet or card form, answer the PIN screen and follow the transaction from pending to
 * paid. Other tests cover restoring a form after recreation, cancelling the PIN, and deleting a
 * saved payment method.
 */
package com.talvirix.mealtemple.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity;
import com.talvirix.mealtemple.ui.payment.DepositAndWithdrawActivity;
import com.talvirix.mealtemple.ui.payment.DepositAndWithdrawFragment;
import com.talvirix.mealtemple.ui.payment.PaymentMethodActivity;
import com.talvirix.mealtemple.ui.payment.PaymentSuccessActivity;
import com.talvirix.mealtemple.ui.payment.WaitingVerifyOrange;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Wallet overview, deposits by mobile wallet and card, and saved payment methods. */
public class WalletJobsTest extends WalletTest {

    private DepositAndWithdrawActivity depositScreen(PaymentMethodActivity wallet) {
        wallet.findViewById(R.id.btnDeposit).performClick();
        // The deposit screen is started for a result, then laid out so its tabs exist.
        return laidOut(nextForResult(wallet, DepositAndWithdrawActivity.class));
    }

    /** The screen measured, with its deposit tab loaded. */
    private static DepositAndWithdrawActivity laidOut(DepositAndWithdrawActivity screen) {
        View root = screen.getWindow().getDecorView();
        // Fixed 480x800 exact specs give the whole view tree a real size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Polls until the first deposit fragment exists and has its view; `tab` is checked for
        // null before `getView`.
        waitFor(() -> tab(screen, 0) != null && tab(screen, 0).getView() != null);
        return screen;
    }

    /** The first service's mobile-wallet form, filled with a phone and $ 10. */
    private View mobileWalletForm(DepositAndWithdrawFragment deposit) {
        row(deposit.getView().findViewById(R.id.list_service_payment), 0).performClick();
        // Service row 0 opens a child fragment named `OrangePayAlertDialog`, where the phone and
        // amount are typed.
        View form = child(deposit, "OrangePayAlertDialog").getView();
        type(form, R.id.phone_number, "12345678");
        type(form, R.id.amount, "10");
        return form;
    }

    /** Tab 0 is deposit, tab 1 withdraw. */
    static DepositAndWithdrawFragment tab(DepositAndWithdrawActivity screen, int index) {
        int i = 0;
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof DepositAndWithdrawFragment && i++ == index) return (DepositAndWithdrawFragment) f;
        // Null when fewer matching fragments exist yet, as before layout.
        return null;
    }

    @Test
    public void overviewShowsTheTotalAndTheWalletsOfEveryCountryServer() {
        PaymentMethodActivity wallet = wallet();
        RecyclerView others = wallet.findViewById(R.id.list_user_wallet);
        // Waits for the two wallets besides the current one.
        waitFor(() -> others.getAdapter() != null && others.getAdapter().getItemCount() == 2);
        assertEquals("$ 30.00", text(wallet, R.id.balanceTv));
        assertEquals("Cambodia (current)", text(wallet, R.id.txtActiveWallet));
        assertEquals("Cameroon", text(row(others, 0), R.id.tvTitle));
        assertTrue(text(row(others, 1), R.id.list_balance).contains("6,500"));
        // Loading the overview is expected to make exactly three POSTs to the wallets endpoint.
        assertEquals(3, backend.requests("POST", "api/v1/wallets").size());
    }

    @Test
    public void mobileWalletDepositWaitsForTheOtpThenShowsTheReceipt() {
        DepositAndWithdrawActivity screen = depositScreen(wallet());
        DepositAndWithdrawFragment deposit = tab(screen, 0);
        View form = mobileWalletForm(deposit);
        ((Spinner) form.findViewById(R.id.listWallet)).setSelection(2);   // the second wallet
        form.findViewById(R.id.submitNowBtn).performClick();
        answerPin(screen, "1234");

        WaitingVerifyOrange waiting = nextForResult(screen, WaitingVerifyOrange.class);
        // Transaction 3 is pending on wallet 2; the typed `10` is stored as the string `10.0`.
        JsonAssert.pending(3, 2, "10.0");
        waiting.findViewById(R.id.btnComplete).performClick();
        // Before the payment is marked paid, Complete only shows the not-verified alert and opens
        // no receipt.
        assertEquals(waiting.getString(R.string.you_not_verify_your_orange_pay_otp_yet), alert());

        markPaid(3);
        waiting.findViewById(R.id.btnComplete).performClick();
        PaymentSuccessActivity receipt = nextForResult(waiting, PaymentSuccessActivity.class);
        assertEquals("+ $ 10.00", text(receipt, R.id.txtAmount));
        // Wallet 2 reads 15.00 once the $ 10 deposit is paid.
        assertEquals("15.00", balance(2));
    }

    @Test
    public void mobileWalletFormIsShownAgainOnARecreatedScreen() {
        PaymentMethodActivity wallet = wallet();
        wallet.findViewById(R.id.btnDeposit).performClick();
        // The screen is built from the started intent by hand so that its controller can be
        // recreated below.
        ActivityController<DepositAndWithdrawActivity> controller = Robolectric.buildActivity(DepositAndWithdrawActivity.class,
                started(wallet, DepositAndWithdrawActivity.class.getName())).setup();
        String title = text(mobileWalletForm(tab(laidOut(controller.get()), 0)), R.id.paymentTitle);
        // Recreation rebuilds the fragments, so the screen is laid out again before the tab is
        // read.
        DepositAndWithdrawActivity again = laidOut(controller.recreate().get());
        // The restored mobile-wallet form must show the same title as before.
        assertEquals(title, text(child(tab(again, 0), "OrangePayAlertDialog").getView(), R.id.paymentTitle));
    }

    @Test
    public void cancelledPinHidesTheProgressBar() {
        DepositAndWithdrawActivity screen = depositScreen(wallet());
        DepositAndWithdrawFragment deposit = tab(screen, 0);
        View form = mobileWalletForm(deposit);
        form.findViewById(R.id.submitNowBtn).performClick();
        Intent pin = started(screen, "com.talvirix.mealtemple.ui.payment.PasswordConfirmActivity");
        // The progress bar shows while the PIN screen is open.
        assertEquals(View.VISIBLE, deposit.getView().findViewById(R.id.progressBar).getVisibility());
        // Cancelling the PIN with no data must hide the bar again.
        shadowOf(screen).receiveResult(pin, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, deposit.getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void cardDepositOpensTheThreeDSecurePageThenTheReceipt() {
        DepositAndWithdrawActivity screen = depositScreen(wallet());
        DepositAndWithdrawFragment deposit = tab(screen, 0);
        // Service row 1 opens the card form instead of the mobile-wallet form.
        row(deposit.getView().findViewById(R.id.list_service_payment), 1).performClick();
        View form = child(deposit, "VisaMasterCardDialogFragment").getView();
        type(form, R.id.card_number, "4111111111111111");
        type(form, R.id.card_holder, "DARA SOK");
        type(form, R.id.exp_month, "12");
        type(form, R.id.exp_year, "30");
        type(form, R.id.cvv, "123");
        type(form, R.id.amount, "20");
        form.findViewById(R.id.btnDone).performClick();
        answerPin(screen, "1234");

        WebViewDialogActivity page = nextForResult(screen, WebViewDialogActivity.class);
        // The 3-D Secure page link carries id 3, the same transaction checked as pending below.
        assertTrue(page.getIntent().getStringExtra("linkUrl").contains("/gateway/3ds/3"));
        // The card number reaches the gateway request unchanged.
        assertEquals("4111111111111111", backend.data.getAsJsonArray("gateway_requests").get(0).getAsJsonObject().get("card_number").getAsString());
        JsonAssert.pending(3, 1, "20.0");
        // closed while the payment is pending: no receipt yet, the page stays
        page.findViewById(R.id.close).performClick();
        // Closing the page too early shows the same not-verified alert as the mobile-wallet flow,
        // and the page stays open.
        assertEquals(page.getString(R.string.you_not_verify_your_orange_pay_otp_yet), alert());
        assertFalse(page.isFinishing());
        markPaid(3);
        // Wallet 1 is credited as soon as the payment is marked paid, before the page is closed.
        assertEquals("45.00", balance(1));
        page.findViewById(R.id.close).performClick();
        PaymentSuccessActivity receipt = nextForResult(page, PaymentSuccessActivity.class);
        assertEquals("+ $ 20.00", text(receipt, R.id.txtAmount));
    }

    @Test
    public void savedPaymentMethodIsDeleted() {
        DepositAndWithdrawActivity screen = depositScreen(wallet());
        DepositAndWithdrawFragment deposit = tab(screen, 0);
        row(deposit.getView().findViewById(R.id.list_payment_history), 0).findViewById(R.id.deletePaymentBtn).performClick();
        // Deleting first asks for confirmation in a dialog.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the backend row is gone, then for the toast, before checking the empty-list
        // text.
        waitFor(() -> backend.data.getAsJsonArray("payment_histories").size() == 0);
        waitFor(() -> "The payment method is deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, deposit.getView().findViewById(R.id.txtNoResultPaymentHistory).getVisibility());
    }

    /** The stored payment row. */
    static class JsonAssert {
        /**
         * The amount is compared as a string, so the stored number format matters, as in `10.0`
         * for a typed `10`.
         */
        static void pending(int id, int walletId, String amount) {
            assertEquals("PENDING", transaction(id).get("status").getAsString());
            assertEquals(walletId, transaction(id).get("wallet_id").getAsInt());
            assertEquals(amount, transaction(id).get("amount").getAsString());
        }
    }
}
