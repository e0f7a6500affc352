/*
 * Shows an untitled dialog telling the user they registered as a driver or seller, then opens the
 * matching companion app's store listing. A caller builds it with newInstance, which stores the
 * app type in the arguments. The caller must register a callback through initListener before
 * showing it, because both the system back press and the back button call that callback.
 * onCreateView reads the type back into appType, which then picks both the header content and the
 * package id used by IntentTemplateUrl.
 */
package com.talvirix.mealtemple.ui.profile;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.FacebookSdk;
import com.google.android.material.button.MaterialButton;
import com.talvirix.mealtemple.R;

/**
 * Popup that redirects to the driver or seller app on the store.
 */
public class PopupRedirect extends DialogFragment {
    /**
     * Read from the arguments in onCreateView. It stays 0 when the key is absent; then the header
     * keeps its layout defaults and the continue button opens nothing.
     */
    private int appType;
    private OnCancelPressCallback onCancelPressCallback;

    /**
     * Passes the type through the fragment arguments, so it is still available when the system
     * recreates the fragment.
     */
    static PopupRedirect newInstance(int typeApp) {
        Bundle args = new Bundle();
        PopupRedirect message = new PopupRedirect();
        args.putInt("typeApp",typeApp);
        message.setArguments(args);
        return message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back presses go to the registered callback instead of the default dismiss, so the owner
        // decides whether the dialog closes.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                onCancelPressCallback.onCancel();
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_redirect, container, false);
        ImageView imageModel = view.findViewById(R.id.imageModel);
        TextView txtTitleSuccess = view.findViewById(R.id.txtTitleSuccess);

        if (getArguments() != null && getArguments().containsKey("typeApp")){
            appType = getArguments().getInt("typeApp");
        }

        // 345: driver app, 344: seller app
        if (appType == 345) {
            imageModel.setImageResource(R.drawable.ic_food);
            txtTitleSuccess.setText(R.string.you_register_to_driver);
        }

        else if (appType == 344)
        {
            imageModel.setImageResource(R.drawable.ic_store);
            txtTitleSuccess.setText(R.string.you_register_seller);
        }

        MaterialButton btnContinueToApp = view.findViewById(R.id.btnContinueToApp);
        btnContinueToApp.setOnClickListener(v -> {
            // The market scheme opens the store app directly. When no activity can handle it,
            // startActivity throws ActivityNotFoundException and the same package id is retried as
            // a web store URL.
            try {
                IntentTemplateUrl("market://details?id=");
            } catch (ActivityNotFoundException anfe) {
                IntentTemplateUrl("https://play.google.com/store/apps/details?id=");
            }
        });

        View backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> onCancelPressCallback.onCancel());
        return view;
    }
    public interface OnCancelPressCallback {
        void onCancel();
    }
    public void initListener(OnCancelPressCallback onCancelPressCallback) {
        this.onCancelPressCallback = onCancelPressCallback;
    }

    /**
     * Appends a package id to the given store URL prefix. It chooses between two id pairs by the
     * host application's package name, and does nothing for any type other than 345 or 344.
     */
    private void IntentTemplateUrl(String urlgoogle) {
        Intent intent;
        String packName = FacebookSdk.getApplicationContext().getPackageName();
        if (appType == 345) {

            if(packName.equals("com.kiwigo.app")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlgoogle + "com.kiwigo.app.driver"));
            }else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlgoogle + "com.kiwigo.myanapp.driver"));
            }
            startIntent(intent);
        }
        else if (appType == 344){
            if(packName.equals("com.kiwigo.app")){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlgoogle + "com.kiwigo.app.kiwigogrowth"));
            }else{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlgoogle + "com.kiwigo.myanapp.growth"));
            }
            startIntent(intent);
        }
    }
    private void startIntent(Intent intent) {
        // The activity is started from the application context rather than an activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FacebookSdk.getApplicationContext().startActivity(intent);
    }
}
