/*
 * Robolectric tests of withdrawals, the default payment choice, transaction export, transfers and
 * the user's own QR code, against WalletTest's backend data. Each test opens its screen directly
 * or through the wallet overview, drives its views, answers the PIN screen where one is asked, and
 * checks balances and stored requests. Host is a bare activity with the dialog callback, so
 * DefaultPaymentDialogFragment can be shown outside its usual screen. Wallet 1 starts at 25.00,
 * and the money tests check it after each change.
 */
package com.talvirix.mealtemple.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.ui.home.ScannerActivity;
import com.talvirix.mealtemple.ui.payment.CashOutEcoBankActivity;
import com.talvirix.mealtemple.ui.payment.ConfirmTransferActivity;
import com.talvirix.mealtemple.ui.payment.DefaultPaymentDialogFragment;
import com.talvirix.mealtemple.ui.payment.DepositAndWithdrawActivity;
import com.talvirix.mealtemple.ui.payment.PaymentMethodActivity;
import com.talvirix.mealtemple.ui.payment.PaymentSuccessActivity;
import com.talvirix.mealtemple.ui.payment.PaymentTransactionActivity;
import com.talvirix.mealtemple.ui.payment.TransferActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** Withdraw to Eco Bank, the default payment, transactions and export, transfers and my code. */
public class WalletMoreJobsTest extends WalletTest {

    /** ProfileFragment's part: it hosts the default payment dialog. */
    public static class Host extends AppCompatActivity implements DefaultPaymentDialogFragment.OnDefaultPaymentSelect {
        /**
         * setTheme runs before super.onCreate so the AppCompat views inflate with an AppCompat
         * theme.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        /**
         * Left empty: the tests check the backend's stored default instead of this callback.
         */
        @Override
        public void onUpdateDefaultPayment(int walletId, int type) {
        }
    }

    /**
     * A depth-first search of the view tree for a Button whose text equals the label exactly. It
     * returns the first match in child order, or null when none has that text.
     */
    private static Button button(View root, String label) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(label)) return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), label);
                if (b != null) return b;
            }
        return null;
    }

    @Test
    public void withdrawToEcoBankNeedsTheRequiredFieldsAndThePin() {
        PaymentMethodActivity wallet = wallet();
        wallet.findViewById(R.id.btnDeposit).performClick();
        DepositAndWithdrawActivity screen = nextForResult(wallet, DepositAndWithdrawActivity.class);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Tab 1 is the withdraw tab.
        waitFor(() -> WalletJobsTest.tab(screen, 1) != null && WalletJobsTest.tab(screen, 1).getView() != null);
        // Row 2 of the withdraw services opens the Eco Bank cash-out form as its own activity.
        row(WalletJobsTest.tab(screen, 1).getView().findViewById(R.id.list_service_payment), 2).performClick();
        CashOutEcoBankActivity form = com.talvirix.mealtemple.StartTest.next(screen, CashOutEcoBankActivity.class);
        View page = form.getWindow().getDecorView();
        // The OK button is found by its label, because the form's fields and button are not
        // reached through R.id constants.
        Button ok = button(page, form.getString(R.string.ok));
        // These fields are addressed by plain numeric view ids, which this form uses.
        type(page, 11, "0012345678");
        type(page, 40, "1002003004");
        while (shadowOf(form).getNextStartedActivityForResult() != null) ;
        ok.performClick();                          // no amount yet: refused
        // Without an amount, no PIN screen was started.
        assertNull(shadowOf(form).peekNextStartedActivityForResult());
        type(page, 45, "7");
        ok.performClick();
        answerPin(form, "1234");

        // The alert's text is not checked; it is read only so the dialog is dismissed.
        alert();
        assertEquals("CASH_OUT", transaction(3).get("type").getAsString());
        assertEquals("PENDING", transaction(3).get("status").getAsString());
        // The typed account number reaches the first gateway request, in its "eco_bank" list under
        // "O".
        assertEquals("0012345678", backend.data.getAsJsonArray("gateway_requests").get(0).getAsJsonObject()
                .getAsJsonArray("eco_bank").get(0).getAsJsonObject().get("O").getAsString());
        assertEquals("USD", backend.data.getAsJsonArray("gateway_requests").get(0).getAsJsonObject()
                .getAsJsonArray("eco_bank").get(0).getAsJsonObject().get("AS").getAsString());   // payment currency, prefilled
        markPaid(3);
        // The 7 withdrawn comes off the starting 25.00: 25 - 7 = 18.00.
        assertEquals("18.00", balance(1));
    }

    /** The default payment dialog as ProfileFragment shows it, once its list holds the given rows. */
    private RecyclerView defaultPayments(int rows) {
        // A fresh Host each time, so the two calls in one test never share a dialog.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DefaultPaymentDialogFragment.newInstance(profile().getWalletsList(), profile()).show(host.getSupportFragmentManager(), "default");
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("default") != null);
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("default");
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        // Waits for the exact row count, since the list fills after the dialog is shown.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void defaultPaymentIsChosenAndSaved() {
        row(defaultPayments(2), 1).performClick();   // cash, main wallet (not credit)
        waitFor(() -> backend.requests("PUT", "api/v1/update-profile").size() == 1);
        // Choosing the cash row saves wallet 1 as the default.
        assertEquals("1", backend.requests("PUT", "api/v1/update-profile").get(0).b("wallet_id"));
        waitFor(() -> backend.data.getAsJsonArray("wallets").get(0).getAsJsonObject().get("default").getAsInt() == 1);

        // in Cameroon, which has no cash, the first row is the wallet and can be made the default
        country("cm");
        // With one row, index 0 is the wallet itself.
        row(defaultPayments(1), 0).performClick();
        waitFor(() -> backend.requests("PUT", "api/v1/update-profile").size() == 2);
        // The second PUT sets wallet 3, which is the third entry of the backend's wallets array,
        // index 2.
        assertEquals("3", backend.requests("PUT", "api/v1/update-profile").get(1).b("wallet_id"));
        waitFor(() -> backend.data.getAsJsonArray("wallets").get(2).getAsJsonObject().get("default").getAsInt() == 1);
    }

    @Test
    public void transactionsAreListedAndACustomRangeIsExported() {
        Intent intent = new Intent(app, PaymentTransactionActivity.class).putExtra("user", profile());
        PaymentTransactionActivity screen = Robolectric.buildActivity(PaymentTransactionActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.listTransaction);
        // Two transactions are expected: a payment to a named user first, then a deposit.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(screen.getString(R.string.you_paid) + " Chenda Lim", text(row(list, 0), R.id.title));
        assertEquals(screen.getString(R.string.deposit), text(row(list, 1), R.id.title));

        screen.findViewById(R.id.btnExport).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("ExportBottomSheetFragment") != null);
        View export = screen.getSupportFragmentManager().findFragmentByTag("ExportBottomSheetFragment").getView();
        export.findViewById(R.id.txt_custom).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("CustomDateBottomSheetFragment") != null);
        View custom = screen.getSupportFragmentManager().findFragmentByTag("CustomDateBottomSheetFragment").getView();
        ((DatePicker) custom.findViewById(R.id.date_picker_from)).updateDate(2024, 2, 1);
        ((DatePicker) custom.findViewById(R.id.date_picker_to)).updateDate(2024, 2, 3);
        custom.findViewById(R.id.btn_done).performClick();
        export.findViewById(R.id.btn_export).performClick();

        String message = alert();
        // The alert ends with the file path, so the path is everything from the first '/' on.
        File pdf = new File(message.substring(message.indexOf('/')));
        // The second GET is the export; the first one loaded the list.
        assertEquals("2024-03-01", backend.requests("GET", "api/v1/payment/user/transaction").get(1).q("start_date"));
        String content = new String(readAll(pdf));
        // The file must be a PDF with the top-up row of that day and no line containing "OUT".
        assertTrue(content.startsWith("%PDF") && content.contains("2024-03-01 TOP_UP 30.0 USD") && !content.contains("OUT"));
    }

    @Test
    public void scannedPayeeIsPaidWithThePinAndTheReceiptShown() throws Exception {
        Intent intent = new Intent(app, ScannerActivity.class).putExtra("user", profile());
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        // Encodes the payee account "100200300" as a 200 by 200 QR matrix.
        BitMatrix code = new QRCodeWriter().encode("100200300", BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[200 * 200];
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++) frame[y * 200 + x] = (byte) (code.get(x, y) ? 0 : 255);
        // The frame is passed directly to onFrame, in place of camera input.
        scanner.onFrame(frame, 200, 200);
        type(scanner.getWindow().getDecorView(), R.id.amount, "2");
        scanner.findViewById(R.id.btnNext).performClick();

        ConfirmTransferActivity confirm = nextForResult(scanner, ConfirmTransferActivity.class);
        assertEquals("Chenda Lim", text(confirm, R.id.txtUserName));
        confirm.findViewById(R.id.btnConfirm).performClick();
        // Four keypad presses fill the PIN, and the fourth is expected to close the confirm
        // screen.
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4}) confirm.findViewById(id).performClick();
        assertTrue(confirm.isFinishing());
        shadowOf(scanner).receiveResult(confirm.getIntent(), Activity.RESULT_OK, shadowOf(confirm).getResultIntent());

        PaymentSuccessActivity receipt = nextForResult(scanner, PaymentSuccessActivity.class);
        assertEquals("- $ 2.00", text(receipt, R.id.txtAmount));
        assertEquals("100200300", text(receipt, R.id.txtToAccount));
        // Wallet 1 pays 2 from its 25.00, leaving 23.00, and the payee's wallet 4 ends at 5.00.
        assertEquals("23.00", balance(1));
        assertEquals("5.00", balance(4));
    }

    @Test
    public void typedPayeeWithAWrongPinIsRefused() {
        Intent intent = new Intent(app, TransferActivity.class).putExtra("user", profile()).putExtra("transfer", true);
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
        type(transfer.getWindow().getDecorView(), R.id.payee, "100200300");
        type(transfer.getWindow().getDecorView(), R.id.amount, "2");
        transfer.findViewById(R.id.btnNext).performClick();
        Intent confirm = nextForResult(transfer, ConfirmTransferActivity.class).getIntent();
        // A PIN of "9999" is returned directly as the confirm screen's result, without using its
        // keypad.
        shadowOf(transfer).receiveResult(confirm, Activity.RESULT_OK, new Intent().putExtra("pin", "9999"));
        assertEquals("The PIN is incorrect.", alert());
        // The refused PIN leaves wallet 1 at its starting 25.00.
        assertEquals("25.00", balance(1));
    }

    @Test
    public void myCodeShowsTheAccountAsAReadableQrCode() throws Exception {
        PaymentMethodActivity wallet = wallet();
        wallet.findViewById(R.id.btnMyCode).performClick();
        // The fragment is tagged with its class name.
        waitFor(() -> wallet.getSupportFragmentManager().findFragmentByTag(
                com.talvirix.mealtemple.ui.payment.ScanMeFragment.class.getName()) != null);
        View view = wallet.getSupportFragmentManager().findFragmentByTag(
                com.talvirix.mealtemple.ui.payment.ScanMeFragment.class.getName()).getView();
        // The name is filled in after loading, so the code is read only once it shows "Dara Sok".
        waitFor(() -> "Dara Sok".equals(text(view, R.id.txtName)));
        Bitmap qr = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.imgQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Reads the ARGB pixels, which RGBLuminanceSource turns into the grey levels the QR reader
        // decodes.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("A-0001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            // An IOException becomes an AssertionError that keeps the cause, so the test fails
            // with it and callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
