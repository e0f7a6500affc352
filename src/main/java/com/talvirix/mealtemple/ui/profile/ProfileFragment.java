/*
 * Shows the account tab in one of two states: a signed-in layout when the stored "token"
 * preference is non-empty, and a signed-out layout otherwise. If the server base URL has not been
 * fetched yet, getUrls loads it, then requests the config and draws the signed-in layout itself.
 * The signed-in layout calls loadProfiles, which fills userProfile, walletsList and userRoles and
 * sets the seller and driver flags. Click handlers read those fields to launch payment, sign-up,
 * settings and edit screens through activityLauncher, and most of them reload the profile when a
 * screen returns RESULT_OK. Photo changes go through the camera screen and are uploaded through
 * ProfileWs, and signOut clears local preferences but keeps the language and push values.
 */
package com.talvirix.mealtemple.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.talvirix.mealtemple.MainActivity;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.AvailableServer;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.UserRole;
import com.talvirix.mealtemple.api.model.Wallets;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.api.request.ConfigWs;
import com.talvirix.mealtemple.api.request.LoginWs;
import com.talvirix.mealtemple.api.request.ProfileWs;
import com.talvirix.mealtemple.api.request.ServerUrlWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.BaseCameraActivity;
import com.talvirix.mealtemple.ui.base.BaseFragment;
import com.talvirix.mealtemple.ui.base.ChangLanguageActivity;
import com.talvirix.mealtemple.ui.buy_sell.ListProductAdsActivity;
import com.talvirix.mealtemple.ui.payment.DefaultPaymentDialogFragment;
import com.talvirix.mealtemple.ui.payment.DepositAndWithdrawActivity;
import com.talvirix.mealtemple.ui.payment.PaymentMethodActivity;
import com.talvirix.mealtemple.ui.payment.PaymentTransactionActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The last loaded profile is held in userProfile until loadProfiles replaces it, and several click
 * handlers do nothing while it is still null. Default payment selections arrive through the
 * DefaultPaymentDialogFragment.OnDefaultPaymentSelect callback.
 */
public class ProfileFragment extends BaseFragment implements DefaultPaymentDialogFragment.OnDefaultPaymentSelect {
    private LinearLayout editTv;
    private TextView accIdTv;
    private TextView settingTv;
    private TextView welcomeTv;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sent to the login screen as the "action" extra, then compared case-insensitively with the
     * "action" it returns to tell whether a login finished.
     */
    private final String LOGIN = "login";
    private LinearLayout adsPostTv;
    private TextView btnSignOutUser;
    private View view_lang;
    private View view_help;
    private CircleImageView profileImage;
    View progressBar;
    private FrameLayout edit_photo;
    private ImageView camera;
    private User userProfile;
    /**
     * Starts as an empty list so the deposit and default-payment screens get a list even before
     * the profile loads; a successful load replaces it with the profile's wallet list.
     */
    private List<Wallets> walletsList = new ArrayList<>();
    private LinearLayout viewAccountNumber;
    private TextView becomeToSellerTV;

    private LinearLayout viewPaymentMethod, viewBecomeKiwiGo;
    private TextView btnLang;
    private TextView becomeToDriverTV;
    /**
     * Replaced on each successful load by the profile's roles, which may be null; the role loop in
     * loadProfiles checks for that.
     */
    private List<UserRole> userRoles = new ArrayList<>();
    private TextView helpTv;
    private View viewLineLang;

    /**
     * isBecomeDriver and isBecomeSeller are reset to false and then set from the roles on every
     * successful load, and they decide whether the role buttons open the store dialog or a sign-up
     * screen. imageClick records whether a token was present, and it gates attaching the photo
     * click listener.
     */
    private boolean isBecomeDriver = false, isBecomeSeller = false,
            imageClick = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_account, container,
                false);

        editTv = view.findViewById(R.id.user_proedit_btn);
        settingTv = view.findViewById(R.id.user_setting);
        welcomeTv = view.findViewById(R.id.nameTv);
        edit_photo = view.findViewById(R.id.edit_photo);
        camera = view.findViewById(R.id.user_camera);
        profileImage = view.findViewById(R.id.user_profile_image);
        progressBar = view.findViewById(R.id.progressBar);
        accIdTv = view.findViewById(R.id.acc_id);
        becomeToSellerTV = view.findViewById(R.id.user_become_Seller_btn);
        becomeToDriverTV = view.findViewById(R.id.user_become_driver_btn);
        adsPostTv = view.findViewById(R.id.user_ads_post);
        helpTv = view.findViewById(R.id.user_help_btn);
        btnLang = view.findViewById(R.id.user_language_btn);
        refreshLayout = view.findViewById(R.id.pull_fresh);
        viewBecomeKiwiGo = view.findViewById(R.id.viewBecomeKiwiGO);
        viewPaymentMethod = view.findViewById(R.id.viewPaymentMethod);
        viewAccountNumber = view.findViewById(R.id.viewAccountNumber);
        viewLineLang = view.findViewById(R.id.view_line_lang);
        view_lang = view.findViewById(R.id.view_lang);
        view_help = view.findViewById(R.id.view_help);
        TextView txtAccountNumber = view.findViewById(R.id.txtAccountNumber);
        btnSignOutUser = view.findViewById(R.id.btnSignOutUser);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // An empty token means the signed-out state; the same preference is read again in each
        // handler because login or sign-out can change it after this view is built.
        String token = Util.getString("token", mActivity);
        // Server URLs come first: when no base URL is known but a country code is, getUrls runs
        // and draws the signed-in layout itself once it succeeds. Otherwise both later branches
        // call showInfos, so any non-empty token shows the signed-in layout.
        if (Constant.getBaseUrl() == null && BaseActivity.currentCountryCode != null) {
            getUrls();
        } else if ((LoginActivity.isDidLogin && !token.isEmpty()) || (SignUpActivity.isDidLogin && !token.isEmpty())) {
            showInfos();
        } else if (!token.isEmpty()) {
            showInfos();
        }

        // An empty token draws the signed-out layout, which also disables the photo frame and
        // rebinds the edit row to open login.
        if (token != null && !token.isEmpty()) {
            imageClick = true;
        } else {
            notShowInf();
            imageClick = false;
        }

        // The photo listener is attached only for a signed-in user; after a later login,
        // startActivityLogin attaches it.
        if (imageClick)
            edit_photo.setOnClickListener(onClickListener);
        // Offsets for the pull indicator are read from dimension resources, so the spinner appears
        // between these two pixel positions.
        int start = getResources().getDimensionPixelSize(R.dimen.indicator_start);
        int end = getResources().getDimensionPixelSize(R.dimen.indicator_end);
        refreshLayout.setProgressViewOffset(true, start, end);
        // A pull with a token redraws the signed-in layout, and showInfos stops the spinner at its
        // end. Without a token, only the spinner is stopped, so the signed-out layout stays as it
        // is.
        refreshLayout.setOnRefreshListener(() -> {
            String token1 = Util.getString("token", mActivity);
                if (token1 != null && !token1.equalsIgnoreCase("")) {
                    if ((LoginActivity.isDidLogin && !token1.isEmpty()) || (SignUpActivity.isDidLogin && !token1.isEmpty())) {
                        showInfos();
                    } else if (!token1.isEmpty()) {
                        showInfos();

                    }
                    if (!token1.isEmpty()) {
                        imageClick = true;
                    } else {
                        notShowInf();
                        imageClick = false;
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }

        });

        // The "my ads" entry needs a token; without one it opens login. It does nothing while
        // offline, and it shows a "coming soon" popup when MockupData reports no buy-and-sell
        // category.
        view.findViewById(R.id.user_ads_post).setOnClickListener(view1 -> {
            String token12 = Util.getString("token", mActivity);
            if (token12 != null && !token12.equalsIgnoreCase("")) {
                if (Util.isConnectedToInternet(mActivity)) {
                    if (MockupData.isHaveCategoryBuySell) {
                        Intent intent = new Intent(mActivity, ListProductAdsActivity.class);
                        intent.putExtra("action", "edit_ads");
                        intent.putExtra("title", getString(R.string.my_ads));
                        startActivity(intent);
                    } else Util.popupMessage("", getString(R.string.coming_soon), mActivity);
                }
            } else startActivityLogin();
        });

        view.findViewById(R.id.btnSignOutUser).setOnClickListener(view1 -> signOut());

        // Passes the current wallets and profile to the deposit and withdraw screen. A RESULT_OK
        // return shows the spinner and reloads the profile so the wallet data on this screen
        // matches the server.
        view.findViewById(R.id.user_deposit_method).setOnClickListener(v -> {
            if (Util.isConnectedToInternet(mActivity) && userProfile != null) {
                Intent intent = new Intent(mActivity, DepositAndWithdrawActivity.class);
                intent.putExtra("wallets", (Serializable) walletsList);
                intent.putExtra("user", userProfile);
                intent.putExtra("size", Util.checkVisiblePaymentService());
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadProfiles();
                    }
                });
            }
        });

        // Opens the default-payment dialog with whatever wallets and profile are held now; before
        // the first successful load that is an empty list and a null profile.
        view.findViewById(R.id.user_default_payment).setOnClickListener(v -> {
            DefaultPaymentDialogFragment dialog = DefaultPaymentDialogFragment
                    .newInstance(walletsList, userProfile);
            dialog.show(getChildFragmentManager(), "DefaultPaymentDialogFragment");
        });

        // The transaction history needs a token, a connection and a loaded profile; without a
        // token it opens login instead.
        view.findViewById(R.id.user_payment_transaction).setOnClickListener(v -> {
            String token13 = Util.getString("token", mActivity);
            if (token13 != null && !token13.equalsIgnoreCase("")) {
                if (Util.isConnectedToInternet(mActivity) && userProfile != null) {
                    Intent intent = new Intent(mActivity, PaymentTransactionActivity.class);
                    intent.putExtra("user", userProfile);
                    startActivity(intent);
                }
            } else startActivityLogin();
        });

        // The payment method screen gets the wallet list from MockupData.listServerWallets, not
        // the profile's walletsList, and a RESULT_OK return reloads the profile.
        view.findViewById(R.id.user_payment_method).setOnClickListener(v -> {
            String token14 = Util.getString("token", mActivity);
            if (token14 != null && !token14.equalsIgnoreCase("")) {
                if (Util.isConnectedToInternet(mActivity) && userProfile != null) {
                    Intent intent = new Intent(mActivity, PaymentMethodActivity.class);
                    intent.putExtra("user", userProfile);
                    intent.putExtra("user_wallet", (Serializable) MockupData.listServerWallets());
                    activityLauncher.launch(intent, result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadProfiles();
                        }
                    });
                }
            } else startActivityLogin();
        });


        // When an "Admin" role was found, the seller flag is set and this opens the store dialog
        // for the "Merchant" app. Otherwise it opens seller sign-up, and a RESULT_OK return
        // reloads the profile so the flag and the button text are recomputed.
        becomeToSellerTV.setOnClickListener(v -> {
            if (isBecomeSeller)
                checkToOpenApp("Merchant");
            else {
                if (Util.isConnectedToInternet(mActivity)) {
                    if (userProfile != null) {
                        Intent intent = new Intent(mActivity, SignUpToSellerActivity.class);
                        intent.putExtra("user", userProfile);
                        activityLauncher.launch(intent, result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                progressBar.setVisibility(View.VISIBLE);
                                loadProfiles();
                            }
                        });
                    }
                }
            }
        });

        // Same pattern as the seller button: a "Driver" role opens the store dialog for the
        // "Driver" app, and without it driver sign-up is launched and the profile is reloaded on
        // RESULT_OK.
        becomeToDriverTV.setOnClickListener(v -> {
            if (isBecomeDriver)
                checkToOpenApp("Driver");
            else {
                if (Util.isConnectedToInternet(mActivity)) {
                    if (userProfile != null) {
                        Intent intent = new Intent(mActivity, SignUpToDriverActivity.class);
                        intent.putExtra("user", userProfile);
                        activityLauncher.launch(intent, result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                progressBar.setVisibility(View.VISIBLE);
                                loadProfiles();
                            }
                        });
                    }
                }
            }
        });


        // After a RESULT_OK from the language screen, MainActivity is started again with the tab
        // given by R.id.navigation_notifications selected.
        btnLang.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, ChangLanguageActivity.class);
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent1 = new Intent(mActivity, MainActivity.class);
                    intent1.putExtra("tabId", R.id.navigation_notifications);
                    startActivity(intent1);
                }
            });
        });

        // The help screen opens with or without a loaded profile; the "user" extra is added only
        // when one exists.
        helpTv.setOnClickListener(view1 -> {
            Intent intent = new Intent(mActivity, ContactUsActivity.class);
            if (userProfile != null)
                intent.putExtra("user", userProfile);
            startActivity(intent);
        });

        // Settings opens only online with a loaded profile. A RESULT_OK return restarts
        // MainActivity on the notifications tab instead of reloading here.
        settingTv.setOnClickListener(view1 -> {
            if (Util.isConnectedToInternet(mActivity) && userProfile != null) {
                Intent intent = new Intent(mActivity, SettingActivity.class);
                intent.putExtra("user", userProfile);
                activityLauncher.launch(intent, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intentMain = new Intent(mActivity, MainActivity.class);
                        intentMain.putExtra("tabId", R.id.navigation_notifications);
                        startActivity(intentMain);
                    }
                });
            }
        });

        view.findViewById(R.id.policy).setOnClickListener(view1 -> {
            Intent intentTerm = new Intent(mActivity, TermOfUsActivity.class);
            startActivity(intentTerm);
        });
        view.findViewById(R.id.user_favorite).setOnClickListener(view1 ->
                startActivity(new Intent(mActivity, FavoriteActivity.class)));
        return view;
    }

    /**
     * Disabling the view for 200 ms swallows a fast second tap that would launch the camera screen
     * twice. Below API level 23 (M), a tap does nothing.
     */
    private final View.OnClickListener onClickListener = v -> {
        v.setEnabled(false);
        v.postDelayed(() -> v.setEnabled(true), 200);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            showPictureDialog();
    };

    /**
     * The camera screen can return "image_path" for a captured picture or "select_image" for a
     * gallery pick. The two extras are checked separately, so each present extra is shown and
     * uploaded. A bitmap that fails to decode is still passed to Glide, but the upload is skipped
     * while it is null.
     */
    private void showPictureDialog() {
        Intent intent = new Intent(mActivity, BaseCameraActivity.class);
        activityLauncher.launch(intent, result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    if (result.getData().hasExtra("image_path")) {
                        Uri uri = Uri.parse(result.getData().getStringExtra("image_path"));
                        Bitmap bitmap = null;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Glide.with(profileImage).load(bitmap).into(profileImage);
                        if (bitmap != null)
                            savePictureProfile(Util.convert(bitmap));
                    }

                    if (result.getData().hasExtra("select_image")) {
                        Uri selectImage = Uri.parse(result.getData().getStringExtra("select_image"));
                        Bitmap bitmap = BaseCameraActivity.getImageGallery(selectImage, mActivity);
                        Glide.with(profileImage).load(bitmap).into(profileImage);
                        if (bitmap != null)
                            savePictureProfile(Util.convert(bitmap));
                    }
                }
            }
        });
    }

    /**
     * Sends the converted image string under the "image" key. The spinner shown here is hidden by
     * profileViewAndUpdate on success or error.
     */
    public void savePictureProfile(String pathImg) {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> body = new HashMap<>();
        body.put("image", pathImg);
        new ProfileWs().changeProfile(mActivity, body, profileViewAndUpdate);
    }

    /**
     * The callback for photo uploads only hides the spinner and ignores the returned user. The
     * picture shown is the local bitmap, and userProfile keeps its old image URL until the next
     * loadProfiles.
     */
    private final ProfileWs.ProfileViewAndUpdate profileViewAndUpdate = new ProfileWs.ProfileViewAndUpdate() {
        @Override
        public void onUpdateProfilesSuccess(boolean isSuccess, User user) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadProfileSuccess(User user) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(String desc) {
            // The progress bar is hidden here so a failed upload does not leave it visible.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(mActivity, desc, Toast.LENGTH_LONG).show();
        }

    };

    private void reLoadFragment(Fragment fragment) {
        if (fragment instanceof ProfileFragment) {
            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.detach(fragment);
            fragmentTransaction.commitNow();

            FragmentTransaction fragmentTransaction1 = getParentFragmentManager().beginTransaction();
            fragmentTransaction1.attach(fragment);
            fragmentTransaction1.commitNow();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Switches to the signed-in layout: the edit, camera, account, payment, role, settings and
     * sign-out rows are shown, while the language row and help button are hidden. It marks
     * LoginActivity.isDidLogin and stops the refresh spinner.
     */
    private void showInfos() {
        progressBar.setVisibility(View.VISIBLE);
        edit_photo.setEnabled(true);
        editTv.setVisibility(View.VISIBLE);
        camera.setVisibility(View.VISIBLE);
        helpTv.setVisibility(View.GONE);
        btnLang.setVisibility(View.GONE);
        viewLineLang.setVisibility(View.GONE);
        view_lang.setVisibility(View.GONE);
        view_help.setVisibility(View.VISIBLE);
        viewPaymentMethod.setVisibility(View.VISIBLE);
        viewBecomeKiwiGo.setVisibility(View.VISIBLE);
        accIdTv.setVisibility(View.VISIBLE);
        settingTv.setVisibility(View.VISIBLE);
        viewAccountNumber.setVisibility(View.VISIBLE);
        btnSignOutUser.setVisibility(View.VISIBLE);
        // The edit listener is rebound on every call, replacing the login listener set by
        // notShowInf. If the URLs are still missing, a tap fetches them instead of opening the
        // editor. The 100 ms disable blocks a double launch.
        editTv.setOnClickListener(v -> {
            if (Constant.getBaseUrl() == null && BaseActivity.currentCountryCode != null) {
                getUrls();
            } else {
                String  token = Util.getString("token", mActivity);
                if (token != null && !token.equalsIgnoreCase("")) {
                    v.setEnabled(false);
                    v.postDelayed(() -> v.setEnabled(true), 100);
                    Intent editIntent = new Intent(mActivity, EditProfileActivity.class);
                    // userProfile is passed as it stands, so it is null if the edit screen is
                    // opened before the first successful load.
                    editIntent.putExtra("user", userProfile);
                    activityLauncher.launch(editIntent, result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadProfiles();
                        }
                    });
                } else {
                    startActivityLogin();
                }
            }
        });

        settingTv.setVisibility(View.VISIBLE);
        // The profile is requested only once a base URL exists; when it does not, getUrls calls
        // this method again after the URLs arrive.
        if (Constant.getBaseUrl() != null)
            loadProfiles();
        LoginActivity.isDidLogin = true;
        refreshLayout.setRefreshing(false);
    }

    /**
     * Does nothing while offline. The result must carry an "action" equal to LOGIN; only then is
     * the signed-in layout drawn, the profile requested, and the photo listener attached, since
     * onCreateView skipped it for a signed-out user.
     */
    private void startActivityLogin() {
        if (Util.isConnectedToInternet(mActivity)) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            intent.putExtra("action", LOGIN);
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == Activity.RESULT_OK &&
                        result.getData() != null && result.getData().hasExtra("action")) {
                    String action = result.getData().getStringExtra("action");
                    if (result.getData().getStringExtra("action") != null
                            && LOGIN.equalsIgnoreCase(action)) {
                        showInfos();
                        loadProfiles();
                        imageClick = true;
                        edit_photo.setOnClickListener(onClickListener);
                    }
                }
            });
        }
    }

    /**
     * Switches to the signed-in layout's opposite: account, payment, role, settings and sign-out
     * rows are hidden, language and help are shown, the photo frame is disabled and reset to the
     * default image, and the title reads "login". It also clears the current order and highlighted
     * item ids held in MockupData and resets both isDidLogin flags.
     */
    private void notShowInf() {
        progressBar.setVisibility(View.GONE);
        edit_photo.setEnabled(false);
        profileImage.setImageResource(R.drawable.user_image);
        profileImage.setClickable(false);
        camera.setVisibility(View.GONE);
        helpTv.setVisibility(View.VISIBLE);
        btnLang.setVisibility(View.VISIBLE);
        viewLineLang.setVisibility(View.VISIBLE);
        view_lang.setVisibility(View.VISIBLE);
        view_help.setVisibility(View.GONE);
        viewPaymentMethod.setVisibility(View.GONE);
        viewBecomeKiwiGo.setVisibility(View.GONE);
        accIdTv.setVisibility(View.GONE);
        settingTv.setVisibility(View.GONE);
        viewAccountNumber.setVisibility(View.GONE);
        welcomeTv.setText(getString(R.string.login));
        btnSignOutUser.setVisibility(View.GONE);
        MockupData.setCurrentOrderDetail(null);
        MockupData.highLightItemIds = new HashMap<>();

        // In the signed-out state the edit row is the login entry. As in the signed-in listener,
        // missing URLs are fetched first instead.
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.getBaseUrl() == null && BaseActivity.currentCountryCode != null) {
                    getUrls();
                } else {
                    v.setEnabled(false);
                    v.postDelayed(() -> v.setEnabled(true), 100);
                    Intent editIntent = new Intent(mActivity, LoginActivity.class);
                    editIntent.putExtra("action", LOGIN);
                    // A login that returns "action" equal to LOGIN restarts MainActivity on the
                    // notifications tab instead of redrawing this fragment in place.
                    activityLauncher.launch(editIntent, result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            String token = Util.getString("token", mActivity);
                            if (result.getData() != null && result.getData().hasExtra("action")) {
                                String action = result.getData().getStringExtra("action");
                                if (result.getData().getStringExtra("action") != null
                                        && LOGIN.equalsIgnoreCase(action)) {
                                    Intent intentMain = new Intent(mActivity, MainActivity.class);
                                    intentMain.putExtra("tabId", R.id.navigation_notifications);
                                    startActivity(intentMain);
                                }
                            }
                        }
                    });
                    // These run right after the launch call returns, not after login finishes, so
                    // the cached name, phone and email are cleared whenever the login screen is
                    // opened from here.
                    MockupData.USER_NAME = "";
                    MockupData.LOGIN_PHONE = "";
                    MockupData.EMAIL = "";
                }
            }
        });
        LoginActivity.isDidLogin = false;
        SignUpActivity.isDidLogin = false;
        refreshLayout.setRefreshing(false);
    }

    /**
     * The result is stored in userProfile even if the fragment has since been detached. Views,
     * lists and role flags are updated only when a base URL exists and isAdded() is true, so a
     * late reply cannot touch a detached view.
     */
    private void loadProfiles() {
        new ProfileWs().viewProfiles(mActivity, new ProfileWs.ProfileViewAndUpdate() {
            @Override
            public void onUpdateProfilesSuccess(boolean isSuccess, User user) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadProfileSuccess(User user) {
                userProfile = user;
                progressBar.setVisibility(View.GONE);
                if (Constant.getBaseUrl() != null && isAdded()) {
                    walletsList = userProfile.getWalletsList();
                    userRoles = userProfile.getUserRoles();


                    if (user.getPhoneNumber() != null) {
                        // The phone number's length is passed to Util.starDynamic; a null number
                        // skips the call.
                        int lengthPhone = user.getPhoneNumber().length();
                        Util.starDynamic(lengthPhone);
                    }

                    // A missing account id hides the account id line instead of showing an empty
                    // value.
                    if (user.getAccountId() != null)
                        accIdTv.setText(String.format(Locale.US, "%s : %s", getString(R.string.acc_id), user.getAccountId()));
                    else accIdTv.setVisibility(View.GONE);

                    // The title falls back in steps. With both names null it shows the guest
                    // string. With one null it shows the other alone and stores it in
                    // MockupData.USER_NAME. With both present it shows "F  L" with two spaces,
                    // while USER_NAME stores "F L" with one.
                    if (userProfile.getFirstName() == null &&
                            userProfile.getLastName() == null) {
                        welcomeTv.setText(String.format(Locale.US, "%s", mActivity.getString(R.string.guest)));
                    } else if (userProfile.getLastName() == null) {
                        welcomeTv.setText(String.format(Locale.US, "%s", userProfile.getFirstName()));
                        MockupData.USER_NAME = userProfile.getFirstName();
                    } else if (userProfile.getFirstName() == null) {
                        welcomeTv.setText(String.format(Locale.US, "%s", userProfile.getLastName()));
                        MockupData.USER_NAME = userProfile.getLastName();
                    } else {
                        welcomeTv.setText(String.format(Locale.US, "%s  %s", userProfile.getFirstName(), userProfile.getLastName()));
                        MockupData.USER_NAME = userProfile.getFirstName() + " " + userProfile.getLastName();
                    }

                    // Button texts and both flags are reset before the loop, so a role removed on
                    // the server reverts its button to the sign-up text. An "Admin" role sets the
                    // seller flag, a "Driver" role sets the driver flag, and other roles are
                    // ignored.
                    becomeToSellerTV.setText(R.string.become_to_seller);
                    becomeToDriverTV.setText(R.string.become_to_driver);
                    isBecomeDriver = false;
                    isBecomeSeller = false;
                    if (userRoles != null) {
                        for (UserRole userRole : userRoles) {
                            if ("Admin".equalsIgnoreCase(userRole.getName())) {
                                becomeToSellerTV.setText(R.string.go_to_open_merchant);
                                isBecomeSeller = true;
                            } else if ("Driver".equalsIgnoreCase(userRole.getName())) {
                                becomeToDriverTV.setText(R.string.go_to_open_driver);
                                isBecomeDriver = true;
                            }
                        }
                    }
                    // The image URL is cached in MockupData for other screens, and Glide shows
                    // user_image while loading or when the URL fails.
                    MockupData.PHOTO_PROFILE = userProfile.getUrl_Image();
                    Glide.with(mActivity).load(userProfile.getUrl_Image())
                            .apply(new RequestOptions().error(R.drawable.user_image).placeholder(R.drawable.user_image))
                            .into(profileImage);
                }
            }

            @Override
            public void onError(String desc) {
                progressBar.setVisibility(View.GONE);
                // An error popup appears only while online and attached; offline failures just
                // hide the spinner.
                if (Util.isConnectedToInternet(mActivity) && isAdded())
                    Util.popupMessage(null, desc, mActivity);
            }
        });
    }

    /**
     * The argument is the role string ("Merchant" or "Driver") passed on by checkToOpenApp. The
     * market scheme is tried first, and when no installed app handles it, startActivity throws
     * ActivityNotFoundException and the same id is opened as a web store page instead.
     */
    private void urlLinkToAppStore(String appUrl) {
        try {
            openAppStore("market://details?id=", appUrl);
        } catch (android.content.ActivityNotFoundException anfe) {
            openAppStore("https://play.google.com/store/apps/details?id=", appUrl);
        }
    }

    // Picks the merchant or driver companion app matching this app's package
    private void openAppStore(String urlPrefix, String role) {
        // The running app's package name, read through the Facebook SDK's application context,
        // decides which of two target package ids each role maps to.
        String packageName = FacebookSdk.getApplicationContext().getPackageName();
        Intent intent = new Intent();
        if ("Merchant".equalsIgnoreCase(role)) {
            if (packageName.equals("com.kiwigo.app"))
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrefix + "com.kiwigo.app.kiwigogrowth"));
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrefix + "com.kiwigo.myanapp.growth"));
        } else if ("Driver".equalsIgnoreCase(role)) {
            if (packageName.equals("com.kiwigo.app"))
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrefix + "com.kiwigo.app.driver"));
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrefix + "com.kiwigo.myanapp.driver"));
        }
        // startActivity throws ActivityNotFoundException when nothing handles the intent, which is
        // what lets urlLinkToAppStore fall back to the web address.
        startActivity(intent);
    }

    /**
     * Builds a non-cancelable store prompt, so back presses and outside taps do not close it; only
     * its two buttons do. The "go" button opens the store for the given role and then closes the
     * dialog.
     */
    private void checkToOpenApp(String role) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.DialogTheme);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.layout_pop_up_open_store, null);

        builder.setView(view);
        builder.setCancelable(false);

        TextView titlesDes = view.findViewById(R.id.titles_des);
        TextView textDes = view.findViewById(R.id.text_des);
        titlesDes.setText(R.string.welcome);
        textDes.setText(R.string.login_and_earning_now);
        Button btnGoto = view.findViewById(R.id.btn_goto);
        Button noThanks = view.findViewById(R.id.no_thank);

        final Dialog dialog = builder.create();
        // Dims the screen behind the prompt; getWindow() is non-null here because the dialog was
        // just created.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        noThanks.setOnClickListener(v -> dialog.cancel());

        btnGoto.setOnClickListener(v -> {
            urlLinkToAppStore(role);
            dialog.cancel();
        });

        dialog.show();
    }

    /**
     * Requests the server list for BaseActivity.countryCode. Success is judged by whether
     * Constant.getBaseUrl() is now set, not by isSuccess. In that case the config is requested
     * and, with a non-empty token, the signed-in layout is drawn; a failure draws the signed-out
     * layout and shows the error.
     */
    private void getUrls() {
        new ServerUrlWs().readServerUrl(BaseActivity.countryCode, new ServerUrlWs.loadServerUrl() {
            @Override
            public void onLoadSuccess(boolean isSuccess, List<AvailableServer> availableServers) {
                progressBar.setVisibility(View.GONE);
                if (Constant.getBaseUrl() != null) {
                    config();
                    String token = Util.getString("token", mActivity);
                    if ((LoginActivity.isDidLogin && !token.isEmpty())
                            || (SignUpActivity.isDidLogin && !token.isEmpty())) {
                        showInfos();
                    } else if (!token.isEmpty()) {
                        showInfos();
                    }
                }
            }

            @Override
            public void onLoadFailed(String desc) {
                notShowInf();
                Util.popupMessage(null, desc, mActivity);
            }
        });
    }

    /**
     * Stores the fetched config in Constant; a failure only shows a popup and is not retried here.
     */
    private void config() {
        new ConfigWs().readConfig(mActivity, BaseActivity.countryCode, new ConfigWs.ReadConfigCallback() {
            @Override
            public void onSuccess(Config obj) {
                Constant.setConfig(obj);
            }

            @Override
            public void onError(String msg) {
                Util.popupMessage(null, msg, mActivity);
            }
        });
    }

    /**
     * Asks for confirmation first. The logout request sends the "ANDROID" platform with the stored
     * push token and topic, and the dialog is shown only while the hosting activity is not
     * finishing.
     */
    private void signOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.DialogTheme);
        builder.setTitle(R.string.sign_out);
        builder.setMessage(R.string.are_you_sure_you_want_to_sign_out);
        builder.setPositiveButton(getString(R.string.sign_out), (dialog, which) -> {
            progressBar.setVisibility(View.VISIBLE);

            // The stored "topic", push token, language list and language are read before logout
            // because clearing the preferences wipes them; they are written back after the server
            // answers.
            String token = Util.getString("topic", mActivity);
            String tokenFirebase = Util.getString("fToken", mActivity);
            HashMap<String, String> stringSet = Util.getStringBody(mActivity, "list_language");
            String language = Util.getString("language", mActivity);
            new LoginWs().logoutPhoneEmail(mActivity, "ANDROID", tokenFirebase, token, new LoginWs.LoadLoginCallback() {
                @Override
                public void onLoadSuccess(String lang, int statusCode, User user) {
                    // Clearing comes before the saves so the restored language, topic, push token
                    // and language list are not wiped along with the session.
                    Util.clearString(mActivity);
                    Util.saveString("language", language, mActivity);
                    Util.saveString("topic", token, mActivity);
                    Util.saveString("fToken", tokenFirebase, mActivity);
                    Util.saveStringBody(mActivity, stringSet, "list_language");
                    progressBar.setVisibility(View.GONE);
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    intent.putExtra("tabId", R.id.navigation_notifications);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity
                    // in the task, so signed-in screens stacked on it do not remain after logout.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                @Override
                public void onLoadFailed(String desc, int statusCode) {
                    progressBar.setVisibility(View.GONE);
                    // A failed logout still clears the local session the same way and restarts
                    // MainActivity, so the user is signed out on this device either way.
                    Util.clearString(mActivity);
                    Util.saveString("language", language, mActivity);
                    Util.saveString("topic", token, mActivity);
                    Util.saveString("fToken", tokenFirebase, mActivity);
                    Util.saveStringBody(mActivity, stringSet, "list_language");
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    intent.putExtra("tabId", R.id.navigation_notifications);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        });
        // The cancel button passes a null listener, so it only closes the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog alertDialog = builder.create();
        if (!mActivity.isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onUpdateDefaultPayment(int defaultPaymentId, int wallet_id) {

    }
}
