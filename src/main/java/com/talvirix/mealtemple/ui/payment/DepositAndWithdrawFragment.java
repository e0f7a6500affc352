/*
 * Runs one page of the deposit/withdraw flow: it lists payment services from the app config and
 * the user's saved payment history, and turns a tap on either into a payment request. A tap first
 * checks whether the user has confirmed a PIN. If not, it opens PIN setup and reloads the profile
 * afterwards. Otherwise it records the PSP type and passes the service to
 * Redirect.openPaymentServiceScreen. The resulting dialogs call back into onPaymentStart or
 * onClickDone, which store the top-up parameters and open a PIN confirmation screen. That screen's
 * result adds the encoded PIN, submits the request, and picks the follow-up screen from the
 * response, the PSP type and screenType.
 */
package com.talvirix.mealtemple.ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.PaymentHistory;
import com.talvirix.mealtemple.api.model.PaymentService;
import com.talvirix.mealtemple.api.model.PaymentSuccess;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.api.request.PaymentWs;
import com.talvirix.mealtemple.api.request.ProfileWs;
import com.talvirix.mealtemple.helper.Redirect;
import com.talvirix.mealtemple.helper.RedirectDepositAndWithdrawPayment;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseFragment;
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity;
import com.talvirix.mealtemple.ui.payment.adapter.PaymentHistoryAdapter;
import com.talvirix.mealtemple.ui.payment.adapter.PaymentListAdapter;
import com.talvirix.mealtemple.ui.profile.SetChangePinActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepositAndWithdrawFragment extends BaseFragment implements OrangePayAlertDialog.OnPaymentCallback, VisaMasterCardDialogFragment.OnClickButton {

    View progressBar;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewPaymentHistory;
    private TextView txtChoose;
    private TextView txtChooseHistory;
    private ImageView txtNoResultPaymentService;
    private List<Wallets> walletsList = new ArrayList<>();
    private User user;
    private int size;
    /**
     * Read from the arguments in initData and used by initAction, so the fragment must be created
     * through newInstance; any value other than "deposit" (ignoring case) is treated as withdraw
     * throughout.
     */
    String screenType;
    /**
     * Overwritten on every tap from the chosen service or history entry, and read when the
     * confirmed payment is submitted, so it always reflects the most recent tap.
     */
    private String pspType;
    /**
     * The service from the last tap, forwarded to the waiting screen when a mobile-wallet-style
     * deposit succeeds.
     */
    PaymentService paymentService;
    PaymentHistoryAdapter paymentHistoryAdapter;
    ImageView txtNoResultPaymentHistory;
    private BottomSheetDialogFragment visaCardDialogFragment;
    /**
     * Filled by whichever dialog callback fires, then extended with "pin_code" once the PIN is
     * confirmed; it must be set before the confirmation result arrives.
     */
    private HashMap<String, Object> topUpParam;
    /**
     * Row position of the history entry whose delete was requested, set in onClickOnRemove and
     * used only after the server confirms the deletion.
     */
    int removePosition;

    /**
     * Packs everything into arguments so it survives fragment re-creation; the wallet list is cast
     * to Serializable, so the caller must pass a serializable list or null, or the cast throws.
     */
    public static DepositAndWithdrawFragment newInstance(List<Wallets> wallets, User user, int size, String screenType) {
        Bundle bundle = new Bundle();
        DepositAndWithdrawFragment fragment = new DepositAndWithdrawFragment();
        bundle.putSerializable("wallets", (Serializable) wallets);
        bundle.putSerializable("user", user);
        bundle.putInt("size", size);
        bundle.putString("screenType", screenType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deposit_withdraw, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound and arguments read before initAction, which needs both the text views
        // and screenType.
        initView(view);
        initData();
        initAction();
    }

    private void initData() {
        if (getArguments() != null) {
            walletsList = (List<Wallets>) getArguments().getSerializable("wallets");
            user = (User) getArguments().getSerializable("user");
            // getInt yields 0 when the key is missing, which initAction treats as having no
            // payment services.
            size = getArguments().getInt("size");
            screenType = getArguments().getString("screenType");
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.list_service_payment);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerViewPaymentHistory = view.findViewById(R.id.list_payment_history);
        txtNoResultPaymentHistory = view.findViewById(R.id.txtNoResultPaymentHistory);
        txtNoResultPaymentService = view.findViewById(R.id.txtNoResultPaymentService);
        txtChoose = view.findViewById(R.id.txtChoose);
        txtChooseHistory = view.findViewById(R.id.txtChooseHistory);
    }

    private void initAction() {
        if (screenType.equalsIgnoreCase("deposit")) {
            txtChooseHistory.setText(getText(R.string.choose_a_payment_history_to_deposit));
            txtChoose.setText(getString(R.string.choose_a_payment_method_to_deposit));
        } else {
            txtChooseHistory.setText(getText(R.string.choose_a_payment_history_to_withdraw));
            txtChoose.setText(getString(R.string.choose_a_payment_method_to_withDraw));
        }

        // Only the empty marker depends on size; the service list below is still filled from the
        // global config.
        if (size == 0) {
            txtNoResultPaymentService.setVisibility(View.VISIBLE);
        }

        // The services shown come from the global config, not from the wallets argument.
        PaymentListAdapter paymentListAdapter = new PaymentListAdapter(paymentClick,
                "profile",
                size,
                Constant.getConfig().getPaymentServiceList());
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(paymentListAdapter);

        // History comes from MockupData's user rather than the user argument, and the adapter gets
        // that same list, so the removal after a delete shows up once the adapter is notified.
        if (MockupData.getUser().getPaymentHistories().isEmpty()) {
            txtNoResultPaymentHistory.setVisibility(View.VISIBLE);
        }
        recyclerViewPaymentHistory.setLayoutManager(new LinearLayoutManager(mActivity));
        paymentHistoryAdapter = new PaymentHistoryAdapter(MockupData.getUser().getPaymentHistories(),
                "payment",
                paymentHistory);
        recyclerViewPaymentHistory.setAdapter(paymentHistoryAdapter);
    }

    /**
     * The delete runs only after the user presses OK. On server success it drops the row at
     * removePosition from the shared history list and shows the empty marker if nothing is left.
     * On error it only hides the spinner and shows the message. The negative button has no
     * listener and just dismisses the dialog.
     */
    private void popupDeleteMessage(String message, int historyId, Activity activity) {
        AlertDialog.Builder build = new AlertDialog.Builder(activity, R.style.DialogTheme);
        build.setMessage(message);
        build.setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
            progressBar.setVisibility(View.VISIBLE);
            PaymentWs paymentWs = new PaymentWs();
            paymentWs.deletePaymentHistory(mActivity, historyId, new PaymentWs.OnPaymentWalletsCallBack() {
                @Override
                public void onSuccess(String message, String response) {
                    progressBar.setVisibility(View.GONE);
                    // Removes by stored index, not by historyId, so it relies on the history list
                    // being unchanged between the tap and this response.
                    MockupData.getUser().getPaymentHistories().remove(removePosition);
                    paymentHistoryAdapter.notifyDataSetChanged();
                    if (MockupData.getUser().getPaymentHistories().isEmpty()) {
                        txtNoResultPaymentHistory.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String message) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }

            });
        });

        build.setNegativeButton(getString(R.string.cancel), null);
        build.show();
    }

    /**
     * A saved history entry is turned into a fresh PaymentService so it can follow the same path
     * as a service tap: for example, the pivot's PSP id becomes the service id and the payment
     * token becomes its phone.
     */
    private final PaymentHistoryAdapter.OnClickOnPaymentHistory paymentHistory = new PaymentHistoryAdapter.OnClickOnPaymentHistory() {
        @Override
        public void onClickOnPayment(PaymentHistory paymentHistory, View view) {
            // PIN gate: a loaded user without a confirmed PIN is sent to PIN setup instead of
            // paying, and must tap again afterwards; a RESULT_OK from setup reloads the profile.
            // When MockupData has no user, the payment path is taken.
            if (MockupData.getUser() != null && !MockupData.getUser().isConfirmPin()) {
                Intent intent = new Intent(mActivity, SetChangePinActivity.class);
                intent.putExtra("user", user);
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        getProfile();
                    }
                });
            } else {
                pspType = paymentHistory.getPspType();
                PaymentService paymentService = new PaymentService();
                paymentService.setPspName(paymentHistory.getPspName());
                paymentService.setCountryCode(paymentHistory.getCountryCode());
                paymentService.setId(paymentHistory.getPivot().getPspId());
                paymentService.setLogo(paymentHistory.getLogo());
                paymentService.setPhone(paymentHistory.getPaymentToken());
                paymentService.setType(paymentHistory.getPspType());
                checkDepositOrWithdraw(paymentService, view);
            }
        }

        @Override
        public void onClickOnRemove(int historyId, int position) {
            // Saved before the dialog opens because the delete callback only receives historyId,
            // not the row position.
            removePosition = position;
            popupDeleteMessage(getString(R.string.are_you_sure_to_delete_your_paymnet_history), historyId, mActivity);
        }
    };

    private final PaymentListAdapter.SetPaymentClick paymentClick = new PaymentListAdapter.SetPaymentClick() {
        @Override
        public void onClickPaymentClick(PaymentService paymentService, View view) {
            // Same PIN gate as the history click; when it passes, the tapped service is used
            // unchanged.
            if (MockupData.getUser() != null && !MockupData.getUser().isConfirmPin()) {
                Intent intent = new Intent(mActivity, SetChangePinActivity.class);
                intent.putExtra("user", MockupData.getUser());
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        getProfile();
                    }
                });
            } else {
                pspType = paymentService.getType();
                checkDepositOrWithdraw(paymentService, view);
            }
        }
    };

    /**
     * Disables the tapped view for 100 ms so a rapid second tap is ignored, then delegates. The
     * fragment itself is passed along, and it implements both dialog callback interfaces.
     */
    private void checkDepositOrWithdraw(PaymentService paymentService, View view) {
        this.paymentService = paymentService;
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 100);
        Redirect.openPaymentServiceScreen(this, mActivity, paymentService, walletsList,
                screenType, new Redirect.OnCallback() {
                    @Override
                    public void onStart(HashMap<String, Object> topUpParam) {
                    }

                    @Override
                    public void onFinish() {
                    }

                }

        );
    }

    /**
     * Called after PIN setup; on success only the fragment's user field is replaced, and every
     * outcome hides the spinner.
     */
    private void getProfile() {
        progressBar.setVisibility(View.VISIBLE);
        new ProfileWs().viewProfiles(mActivity, new ProfileWs.ProfileViewAndUpdate() {
            @Override
            public void onLoadProfileSuccess(User user) {
                progressBar.setVisibility(View.GONE);
                DepositAndWithdrawFragment.this.user = user;
            }

            @Override
            public void onError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onUpdateProfilesSuccess(boolean status, User user) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPaymentStart(HashMap<String, Object> topUpParam) {
        progressBar.setVisibility(View.VISIBLE);
        this.topUpParam = topUpParam;
        startPasswordConfirmActivity();
    }

    @Override
    public void onPaymentFinish() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClickDone(HashMap<String, Object> topUpParam, BottomSheetDialogFragment visaCardDialogFragment) {
        progressBar.setVisibility(View.VISIBLE);
        this.topUpParam = topUpParam;
        this.visaCardDialogFragment = visaCardDialogFragment;
        startPasswordConfirmActivity();
    }

    /**
     * Opens PIN confirmation. Only RESULT_OK with data submits the payment, using the stored
     * topUpParam, pspType and screenType. Any other result hides the spinner and does nothing
     * else.
     */
    private void startPasswordConfirmActivity() {
        Intent intent = new Intent(mActivity, PasswordConfirmActivity.class);
        // Any result other than RESULT_OK hides the progress bar.
        activityLauncher.launch(intent, result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The raw PIN from the result is passed through Util.encodeByPublicKey before
                    // going into the shared parameter map under "pin_code".
                    topUpParam.put("pin_code", Util.encodeByPublicKey(data.getStringExtra("pin")));
                    RedirectDepositAndWithdrawPayment.checkPaymentTopUpAndWithdraw(mActivity, topUpParam,
                            pspType, screenType, new RedirectDepositAndWithdrawPayment.OnResponse() {
                                @Override
                                public void onSuccess(String data, String paymentId, PaymentSuccess paymentSuccess, String pspType) {
                                    // A paymentId of exactly "Visa Master Card" always opens the
                                    // web view, whatever screenType is, with the response data
                                    // passed as the link to load; the spinner hides when that
                                    // screen returns.
                                    if (paymentId.equals("Visa Master Card")) {
                                        Intent intent = new Intent(mActivity, WebViewDialogActivity.class);
                                        intent.putExtra("linkUrl", data);
                                        intent.putExtra("toolBarTitle", "card");
                                        intent.putExtra("action", "top_up");
                                        intent.putExtra("paymentSuccess", paymentSuccess);
                                        activityLauncher.launch(intent, result -> progressBar.setVisibility(View.GONE));
                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        // The pspType used from here is the one supplied by the
                                        // response, not the field. For deposits, "CARD" (exact
                                        // case) opens the success screen, mobile wallet, Orange
                                        // Pay or Airtel (any case) open the waiting screen, and
                                        // any other type shows a popup. Withdrawals always show a
                                        // popup with the response text.
                                        if (screenType.equalsIgnoreCase("deposit")) {
                                            if (pspType.equals("CARD")) {
                                                Intent i = new Intent(mActivity, PaymentSuccessActivity.class);
                                                i.putExtra("paymentSuccess", paymentSuccess);
                                                i.putExtra("action", "top_up");
                                                activityLauncher.launch(i, result -> progressBar.setVisibility(View.GONE));
                                            } else if (pspType.equalsIgnoreCase("MOBILE_WALLET") ||
                                                    pspType.equalsIgnoreCase("ORANGE_PAY") ||
                                                    pspType.equalsIgnoreCase("AIRTEL")) {
                                                Intent intent = new Intent(mActivity, WaitingVerifyOrange.class);
                                                intent.putExtra("paymentId", paymentId);
                                                intent.putExtra("message", data);
                                                intent.putExtra("paymentSuccess", paymentSuccess);
                                                intent.putExtra("paymentService", paymentService);
                                                intent.putExtra("action", "top_up");
                                                activityLauncher.launch(intent, result -> progressBar.setVisibility(View.GONE));

                                            } else {
                                                Util.popupMessage(getString(R.string.deposit), data, mActivity);
                                            }
                                        } else {
                                            Util.popupMessage(getString(R.string.withdraw), data, mActivity);
                                        }
                                    }
                                }

                                @Override
                                public void onResponseMessage(String errorMessage) {
                                    progressBar.setVisibility(View.GONE);
                                    Util.popupMessage(null, errorMessage, mActivity);
                                }
                            });
                } else {
                    // A RESULT_OK without result data carries no PIN, so nothing is submitted.
                    progressBar.setVisibility(View.GONE);
                }

            } else {
                progressBar.setVisibility(View.GONE);
            }
        });


    }
}
