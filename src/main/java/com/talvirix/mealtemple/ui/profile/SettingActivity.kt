/*
 * Shows the settings screen and sends each row to its own screen: help, language, payment PIN,
 * terms and account deletion. A User passed in the "user" extra decides whether the PIN row reads
 * change or set, and loadProfiles refreshes that label after the PIN screen returns RESULT_OK.
 * Signing out asks for confirmation and calls LoginWs with the stored push token and topic. It
 * then wipes the saved strings, writes back the language, topic, push token and language list, and
 * finishes with RESULT_OK whether the call succeeds or fails. A successful language change sets
 * the shared MockupData.isChangeLanguage flag and recreates the activity; the back button and the
 * back press then clear that flag and open MainActivity instead of just finishing.
 */
package com.talvirix.mealtemple.ui.profile

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog

import com.talvirix.mealtemple.MainActivity
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.User
import com.talvirix.mealtemple.api.request.LoginWs
import com.talvirix.mealtemple.api.request.ProfileWs
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.base.ChangLanguageActivity

import java.io.Serializable

class SettingActivity : BaseActivity() {

    //UI
    var progressBar: View? = null

    //DATA
    private var userProfile: User? = null
    /**
     * Sent to LoginWs.logoutPhoneEmail as the device type when signing out.
     */
    private val deviceType = "ANDROID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Without this extra, userProfile stays null and the PIN row keeps its layout text; the
        // help row then sends no user, while the PIN row still puts the null into its intent.
        if (intent.hasExtra("user")) {
            userProfile = intent.getSerializableExtra("user") as User
            if (userProfile!!.isConfirmPin) {
                findViewById<TextView>(R.id.user_payment_pin).text = getString(R.string.change_payment_pin)
            } else {
                findViewById<TextView>(R.id.user_payment_pin).setText(R.string.set_payment_pin)
            }
        }

        // UI
        progressBar = findViewById(R.id.progressBar)
        val title = findViewById<TextView>(R.id.title)
        val backButton = findViewById<ImageView>(R.id.backButton)

        // init
        title.text = getString(R.string.setting)

        // click event
        backButton.setOnClickListener {
            // The flag is cleared before MainActivity is started, so a later back press simply
            // finishes; MainActivity gets the notifications tab id so it can open on that tab.
            if (MockupData.isChangeLanguage) {
                MockupData.isChangeLanguage = false
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("tabId", R.id.navigation_notifications)
                startActivity(intent)
            } else {
                finish()
            }
        }

        // click event
        findViewById<TextView>(R.id.user_signout_btn).setOnClickListener {
            val builder = AlertDialog.Builder(
                    this,
                    R.style.DialogTheme
            )
            builder.setTitle(R.string.sign_out)
            builder.setMessage(R.string.are_you_sure_you_want_to_sign_out)
            builder.setPositiveButton(R.string.sign_out) { _: DialogInterface?, _: Int ->
                //webservice
                progressBar?.visibility = View.VISIBLE

                // All four values are read before the request so that they still exist after
                // clearString wipes storage in either callback.
                val topic = Util.getString("topic", this)
                val fToken = Util.getString("fToken", this)
                val stringBody = Util.getStringBody(this, "list_language")
                val language = Util.getString("language", this)

                // The token, userId and user passed to the success callback are not used here;
                // only the local reset happens.
                LoginWs().logoutPhoneEmail(
                        this,
                        deviceType,
                        fToken,
                        topic,
                        object : LoginWs.LoadLoginCallback {
                            override fun onLoadSuccess(
                                    token1: String,
                                    userId: Int,
                                    user: User
                            ) {
                                // keep language, topic and push token across the sign-out
                                Util.clearString(this@SettingActivity)
                                Util.saveString(
                                        "language",
                                        language,
                                        this@SettingActivity
                                )
                                Util.saveString(
                                        "topic",
                                        topic,
                                        this@SettingActivity
                                )
                                Util.saveString(
                                        "fToken",
                                        fToken,
                                        this@SettingActivity
                                )
                                Util.saveStringBody(
                                        this@SettingActivity,
                                        stringBody,
                                        "list_language"
                                )
                                progressBar?.visibility = View.GONE
                                // RESULT_OK tells whatever launched this screen that the user has
                                // been signed out.
                                setResult(RESULT_OK)
                                finish()
                            }

                            override fun onLoadFailed(errorMessage: String, code: Int) {
                                progressBar?.visibility = View.GONE
                                // The failure path does the same clear and restore as success and
                                // then completes the sign-out locally, so the caller is told too.
                                Util.clearString(this@SettingActivity)
                                Util.saveString(
                                        "language",
                                        language,
                                        this@SettingActivity
                                )
                                Util.saveString(
                                        "topic",
                                        topic,
                                        this@SettingActivity
                                )
                                Util.saveString(
                                        "fToken",
                                        fToken,
                                        this@SettingActivity
                                )
                                Util.saveStringBody(
                                        this@SettingActivity,
                                        stringBody,
                                        "list_language"
                                )
                                setResult(RESULT_OK)
                                finish()
                            }
                        }
                )
            }
            // Cancel has a null listener, so the dialog only closes and nothing is cleared or
            // sent.
            builder.setNegativeButton(getString(R.string.cancel), null).show()
        }

        // click event
        findViewById<TextView>(R.id.user_help_btn).setOnClickListener {
            val intent = Intent(
                    this,
                    ContactUsActivity::class.java
            )
            if (userProfile != null) {
                intent.putExtra("user", userProfile as Serializable?)
            }
            startActivity(intent)
        }

        // click event
        findViewById<TextView>(R.id.user_language_btn).setOnClickListener {
            val intent = Intent(
                    this,
                    ChangLanguageActivity::class.java
            )
            // activityLauncher, from BaseActivity, runs this lambda with the language screen's
            // result; any result other than RESULT_OK leaves this screen as it is.
            activityLauncher.launch(intent) { result: ActivityResult ->
                if (result.resultCode == RESULT_OK) {
                    MockupData.isChangeLanguage = true
                    // recreate rebuilds this activity so its texts are loaded again, and the flag
                    // set just before makes both back paths restart MainActivity.
                    recreate()
                }
            }
        }

        // click event
        findViewById<View>(R.id.user_payment_pin).setOnClickListener {
            // Without a connection the click does nothing and shows no message.
            if (Util.isConnectedToInternet(this@SettingActivity)) {
                val intent = Intent(
                        this,
                        SetChangePinActivity::class.java
                )
                intent.putExtra("user", userProfile as Serializable?)
                // After the PIN is set or changed, the profile is fetched again so that
                // isConfirmPin, and with it the row label, matches the server.
                activityLauncher.launch(intent) { result: ActivityResult ->
                    if (result.resultCode == RESULT_OK) {
                        progressBar?.visibility = View.VISIBLE
                        loadProfiles()
                    }
                }
            }
        }

        // click event
        findViewById<TextView>(R.id.policy).setOnClickListener {
            val intent = Intent(
                    this,
                    TermOfUsActivity::class.java
            )
            startActivity(intent)
        }

        // click event
        findViewById<TextView>(R.id.txt_delete_account).setOnClickListener {
            val intent = Intent(
                    this,
                    DeleteAccountActivity::class.java
            )
            startActivity(intent)
        }
    }

    /**
     * Fetches the profile and sets the PIN row label from isConfirmPin by the same rule onCreate
     * applies to the passed-in user; the caller shows progressBar first, and every callback here
     * hides it.
     */
    private fun loadProfiles() {
        ProfileWs().viewProfiles(
                this,
                object : ProfileWs.ProfileViewAndUpdate {
                    override fun onLoadProfileSuccess(user: User?) {
                        progressBar?.visibility = View.GONE
                        // The fetched user replaces the one from the intent, so later taps on the
                        // PIN row pass the refreshed profile.
                        userProfile = user
                        if (userProfile!!.isConfirmPin) {
                            findViewById<TextView>(R.id.user_payment_pin).text = getString(R.string.change_payment_pin)
                        } else {
                            findViewById<TextView>(R.id.user_payment_pin).setText(R.string.set_payment_pin)
                        }
                    }

                    // Required by the callback interface; here it only hides the progress bar.
                    override fun onUpdateProfilesSuccess(isSendSms: Boolean, user: User?) {
                        progressBar?.visibility = View.GONE
                    }

                    override fun onError(errorMessage: String?) {
                        progressBar?.visibility = View.GONE
                        // The error is shown in a popup with an empty title, and the PIN label
                        // keeps its previous text.
                        Util.popupMessage(
                                "",
                                errorMessage,
                                this@SettingActivity
                        )
                    }
                })
    }

    /**
     * Applies the same flag rule as the back button, so leaving this screen after a language
     * change always goes to MainActivity.
     */
    override fun onBackPressed() {
        if (MockupData.isChangeLanguage) {
            MockupData.isChangeLanguage = false
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("tabId", R.id.navigation_notifications)
            startActivity(intent)
        } else {
            finish()
        }
    }
}
