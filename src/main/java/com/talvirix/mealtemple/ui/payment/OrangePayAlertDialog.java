/*
 * Collects a phone number, and for top-ups also an amount and a wallet, in a bottom sheet that
 * opens fully expanded, then hands the input to a host callback. Instances come from one of two
 * newInstance factories: one carries a PaymentService with the user's wallets, the other only an
 * action string, and onCreate restores all three values from the arguments. initView must run
 * before initAction, which sets up the form for the chosen mode and wires the buttons. Submit
 * passes a parameter map to onPaymentStart, and the close icon calls onPaymentFinish.
 */
package com.talvirix.mealtemple.ui.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.PaymentService;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrangePayAlertDialog extends BottomSheetDialogFragment {
    private MaterialButton submitBtn;
    private ImageView notNowBtn;
    private Spinner spinner;
    private EditText phoneNumber, amount;
    private List<Wallets> walletsList;
    private PaymentService paymentService;
    private CountryCodePicker ccp;
    /**
     * Context and Activity are passed through the constructor; a system-recreated instance gets
     * the Activity in onAttach, and its service, wallets and action from the arguments Bundle.
     */
    private Activity mActivity;
    private CheckBox saveWallet;
    private LinearLayout checkBox;
    private TextView currencyTv, paymentTitle;
    private RelativeLayout viewAmount;

    /**
     * Set only by the constructors; the no-argument constructor leaves it null.
     */
    private final Context mContext;

    /**
     * The value "order" switches the form to phone mode; any other value, including the empty
     * default, runs the top-up path, which needs paymentService and a non-empty walletsList.
     */
    private String action = "";

    private OnPaymentCallback onPaymentCallback;

    /**
     * onPaymentStart receives the form values, and onPaymentFinish is called when the user closes
     * the sheet without submitting.
     */
    public interface OnPaymentCallback {
        void onPaymentStart(HashMap<String, Object> map);

        void onPaymentFinish();
    }

    /**
     * Used when the system recreates the fragment; the fields it leaves null or empty are refilled
     * from the arguments in onCreate and from the host in onAttach.
     */
    public OrangePayAlertDialog() {
        this(null, null, "");
    }

    public OrangePayAlertDialog(Context mContext, Activity mActivity, PaymentService paymentService, List<Wallets> walletsList) {
        this.paymentService = paymentService;
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.walletsList = walletsList;
    }

    public OrangePayAlertDialog(Context mContext, Activity mActivity, String action) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.action = action;
    }

    public static OrangePayAlertDialog newInstance(Context context, Activity activity, PaymentService paymentService, List<Wallets> walletsList) {
        Bundle args = new Bundle();
        args.putSerializable("paymentService", paymentService);
        args.putSerializable("walletsList", (Serializable) walletsList);
        OrangePayAlertDialog fragment = new OrangePayAlertDialog(context, activity, paymentService, walletsList);
        fragment.setArguments(args);
        return fragment;
    }

    public static OrangePayAlertDialog newInstance(Context context, Activity activity, String action) {
        Bundle args = new Bundle();
        args.putString("action", action);
        OrangePayAlertDialog fragment = new OrangePayAlertDialog(context, activity, action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogThemeNoFloating);
        // A missing key yields null, so an instance made with only an action gets a null service
        // and wallet list, and one made with a service gets an empty action.
        if (getArguments() != null) {
            paymentService = (PaymentService) getArguments().getSerializable("paymentService");
            walletsList = (List<Wallets>) getArguments().getSerializable("walletsList");
            action = getArguments().getString("action", "");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Once the sheet is shown, it expands fully and skips the collapsed state, so the whole
        // form is visible and a downward drag hides it instead of stopping halfway.
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_topup_orange, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        initAction();
    }

    private void initView(View view) {
        spinner = view.findViewById(R.id.listWallet);
        phoneNumber = view.findViewById(R.id.phone_number);
        amount = view.findViewById(R.id.amount);
        submitBtn = view.findViewById(R.id.submitNowBtn);
        notNowBtn = view.findViewById(R.id.notNowBtn);
        saveWallet = view.findViewById(R.id.saveWallet);
        checkBox = view.findViewById(R.id.checkBox);
        currencyTv = view.findViewById(R.id.currencyTv);
        paymentTitle = view.findViewById(R.id.paymentTitle);
        ccp = view.findViewById(R.id.ccp);
        viewAmount = view.findViewById(R.id.viewAmount);
    }

    private void initAction() {
        // Starts from the app-wide country code; a saved phone on the service replaces it below.
        ccp.setDefaultCountryUsingNameCodeAndApply(BaseActivity.countryCode);

        if (!action.equals("order")) {
            paymentTitle.setText(paymentService.getPspName());
            if (paymentService.getPhone() != null && !paymentService.getPhone().equals("")) {
                String phone = paymentService.getPhone();
                ccp.setDefaultCountryUsingNameCodeAndApply(paymentService.getCountryCode());
                // Strips the selected country's dial prefix and all whitespace; for example, with
                // the picker on a "+44" country, "+44 7700 900123" becomes "7700900123".
                phone = phone.replace(ccp.getDefaultCountryCodeWithPlus(), "");
                phone = phone.replaceAll("\\s+", "");
                phoneNumber.setText(phone);
                // The save option is hidden when the service already has a phone.
                checkBox.setVisibility(View.GONE);
            }
            final List<String> selectWalletLabels = new ArrayList<>();
            // The prompt label goes first, followed by the wallet currencies in list order.
            selectWalletLabels.add(mActivity.getString(R.string.please_select_wallets));
            // The currency sign is taken from the first wallet, so walletsList must not be empty
            // here.
            currencyTv.setText(walletsList.get(0).getCurrencySign());
            for (Wallets wallets : walletsList) {
                selectWalletLabels.add(wallets.getCurrency());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, selectWalletLabels);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        } else {
            // Order mode hides the amount section and the save option.
            viewAmount.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }

        notNowBtn.setOnClickListener(view -> {
                onPaymentCallback.onPaymentFinish();
                dismiss();
        });

        submitBtn.setOnClickListener(view -> {
            if (!action.equals("order")) {
                // Amount is checked before phone, so only the first missing field is reported and
                // the sheet stays open.
                if (amount.getText().toString().equals("")) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.please_enter_amount), Toast.LENGTH_SHORT).show();
                } else if (phoneNumber.getText().toString().equals("")) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.please_input_your_phone_email), Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();
                    onPaymentCallback.onPaymentStart(getAllParam());
                }
            } else {
                // Order mode sends just the phone, with no check for an empty value.
                HashMap<String, Object> map = new HashMap<>();
                map.put("phone", phoneNumber.getText().toString());
                onPaymentCallback.onPaymentStart(map);
                dismiss();
            }
        });
    }

    private HashMap<String, Object> getAllParam() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("psp_id", paymentService.getId());
        map.put("phone", phoneNumber.getText().toString());
        map.put("amount", amount.getText().toString());
        if (saveWallet.isChecked()) {
            map.put("is_save", 1);
        } else {
            map.put("is_save", 0);
        }

        // A service that already has a phone sends is_save 0 whatever the checkbox state, in line
        // with the checkbox being hidden in that case.
        if (paymentService.getPhone() != null && !paymentService.getPhone().equals("")) {
            map.put("is_save", 0);
        }

        // The wallet chosen in the spinner (wallet k at position k+1); the first while none is chosen.
        map.put("wallet_id", walletsList.get(Math.max(spinner.getSelectedItemPosition() - 1, 0)).getWalletId());
        // Name code of the country selected in the picker, not its dial prefix.
        map.put("code", ccp.getSelectedCountryNameCode());
        return map;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Replaces the constructor's Activity, so recreated instances also have one for the toasts
        // and the spinner adapter.
        mActivity = requireActivity();
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            // The cast throws if the parent fragment, or the context when there is no parent, does
            // not implement OnPaymentCallback.
            onPaymentCallback = (OnPaymentCallback) fragment;
        } else {
            onPaymentCallback = (OnPaymentCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onPaymentCallback = null;
    }
}
