/*
 * Asks the user to pick a country, turns that choice into a server base URL, then loads the
 * language configuration and opens either language selection or the main screen. onCreate reads
 * the saved language and start flags and requests the server list. A successful load fills
 * hashMapPickUrl and only then opens the country picker dialog, so every lookup in the change
 * listener sees the loaded entries. isSelectCountry is shared between the change listener and the
 * dialog's dismiss handler. The nested adapter binds AvailableServer rows and reports taps.
 */
package com.talvirix.mealtemple

import android.app.Dialog
import android.content.Intent
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hbb20.CountryCodePicker
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.AvailableServer
import com.talvirix.mealtemple.api.model.response.Config
import com.talvirix.mealtemple.api.request.ConfigWs
import com.talvirix.mealtemple.api.request.ServerUrlWs
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity

import java.util.Locale

class SelectSeverActivity : BaseActivity() {

    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var lang: String = ""

    private var start: String = ""
    /**
     * Maps each server code to its URL. The change listener looks it up with a lowercased country
     * code, so only entries whose codes are stored in lowercase will match.
     */
    private var hashMapPickUrl :HashMap<String, String> = HashMap() // for load picker

    /**
     * Set to true by the change listener; if the picker dialog closes while it is still false, the
     * app is closed.
     */
    var isSelectCountry: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_sever_activity)
        recyclerView = findViewById(R.id.listSever)
        val countryCodePicker: CountryCodePicker = CountryCodePicker(this)

        // The !! assertions throw if Util.getString returns null; an empty language falls back to
        // "en".
        lang = Util.getString("language", this)!!
        start = Util.getString("start", this)!!
        if (lang.isEmpty()) {
            lang = "en"
        }
        // The picker is built in code rather than inflated, and its dialog is launched only from
        // the success callback of this request.
        requestBaseUrlCodeTask(countryCodePicker)


       countryCodePicker.setOnCountryChangeListener(CountryCodePicker.OnCountryChangeListener {
            isSelectCountry = true
            // The ISO code is lowercased, e.g. "KH" becomes "kh", and that form is both saved
            // under "countryCode" and used as the key into hashMapPickUrl.
            countryCode = countryCodePicker.getSelectedCountryNameCode().lowercase(Locale.getDefault())
            Util.saveString("countryCode",countryCode,this)
            MockupData.DELIVERY_ADDRESS=countryCodePicker.getSelectedCountryName()
           // set new base url here
            if(hashMapPickUrl.containsKey(countryCode)){
                Util.saveString("baseUrl",hashMapPickUrl[countryCode],this)
                Constant.setBaseUrl(hashMapPickUrl[countryCode])
            }else{
                Util.saveString("baseUrl","https://world.appserver.example/",this)
                Constant.setBaseUrl("https://world.appserver.example/")
            }
            if(Constant.isStage){
                Util.saveString("baseUrl","https://stage.appserver.example/",this)
                Constant.setBaseUrl("https://stage.appserver.example/")
            }


           // Goes to language selection when the saved start flag is "start", or when it is empty
           // and Constant.getStart() returns "start". For example, start "" with getStart()
           // "start" gives "selectLang"; any other saved value gives "goToMain".
           if ((Constant.getStart() == "start" && start.isEmpty()) || start == "start") {
                getLanguage(lang, "selectLang")
            } else {
                getLanguage(lang, "goToMain")

            }
        })
    }

    /**
     * Requests the server list with "kh". On success it stores every server in hashMapPickUrl,
     * styles the picker and launches its dialog. When success is false nothing further happens. On
     * failure it hides progressBar if one is set and shows the error through
     * Util.popupMessageAndFinish.
     */
    private fun requestBaseUrlCodeTask(countryCodePicker: CountryCodePicker) {
        val serverUrlWs = ServerUrlWs()
        serverUrlWs.readServerUrl( "kh" ,object : ServerUrlWs.loadServerUrl {
            override fun onLoadSuccess(success: Boolean, availableServers: List<AvailableServer>) {
                if (success){
                    availableServers.forEach {
                        hashMapPickUrl.put(it.code,it.serverUrl)
                    }
                    countryCodePicker.showArrow(false)
                    countryCodePicker.showFullName(true)
                    countryCodePicker.showNameCode(false)
                    countryCodePicker.setShowPhoneCode(false)

                    countryCodePicker.setTextSize(14)
                    countryCodePicker.launchCountrySelectionDialog()

                    // The events listener is attached after the dialog is launched.
                    countryCodePicker.setDialogEventsListener(object : CountryCodePicker.DialogEventsListener {
                        override fun onCcpDialogOpen(dialog: Dialog?) {
                        }

                        // Dismissing the dialog before any country was chosen closes every
                        // activity in the task via finishAffinity.
                        override fun onCcpDialogDismiss(dialogInterface: DialogInterface?) {
                            if(!isSelectCountry) {
                                finishAffinity()
                            }

                        }

                        override fun onCcpDialogCancel(dialogInterface: DialogInterface?) {
                        }

                    })
                }
            }

            override fun onLoadFailed(errorMessage: String) {
                if (progressBar != null) {
                    progressBar!!.visibility = View.GONE
                }
                Util.popupMessageAndFinish(null, errorMessage, this@SelectSeverActivity)
            }

        })
    }

    internal fun goToSelectCountry() {
        val intent = Intent(this,
            SelectLanguageActivity::class.java)
        intent.putExtra("lang", lang)
        startActivity(intent)
    }

    internal fun goToMain() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("lang", lang)
        startActivity(intent)
    }

    /**
     * Fetches the configuration for lang with "notification". On success, type chooses the
     * destination: "selectLang" opens SelectLanguageActivity and anything else opens MainActivity.
     * On error it opens MainActivity and also shows the message, then finishes.
     */
    private fun getLanguage(lang: String, type: String) {
        val configWs = ConfigWs()
        configWs.getConfigLanguage(lang, "notification", this, object : ConfigWs.ReadConfigCallback {

            override fun onSuccess(config: Config) {
                if ("selectLang" == type) {
                    goToSelectCountry()
                } else {
                    goToMain()
                }
            }

            override fun onError(message: String) {
                goToMain()
                Util.popupMessageAndFinish(null, message, this@SelectSeverActivity)
            }

        })
    }


    /**
     * Back closes every activity in the task, yet the event is still passed to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> finishAffinity()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Shows each AvailableServer's name and emoji with the flag image hidden, and hands the tapped
     * row's server to onClickLang.
     */
    class AllSeverAdapter (private val languageList: List<AvailableServer>, private val onClickLang: OnClickLang) : RecyclerView.Adapter<AllSeverAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_select_language, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val language = languageList[position]
            holder.flag.visibility = View.GONE
            holder.linear.visibility = View.VISIBLE
            holder.emoji.visibility = View.VISIBLE
            holder.flagName.text = language.name
            holder.emoji.text = language.emoji

            holder.view.setOnClickListener {
                onClickLang.onClick(language)
            }
        }

        override fun getItemCount(): Int {
            return languageList.size
        }

        /**
         * Caches the row's views once, so binding does not repeat the findViewById lookups.
         */
        class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val flag: ImageView = view.findViewById(R.id.flag)
            val check: ImageView = view.findViewById(R.id.check)
            val flagName: TextView = view.findViewById(R.id.flagName)
            val emoji: TextView = view.findViewById(R.id.emoji)
            val linear: RelativeLayout = view.findViewById(R.id.linear)

        }

        interface OnClickLang {
            fun onClick(sever: AvailableServer)
        }
    }

}
