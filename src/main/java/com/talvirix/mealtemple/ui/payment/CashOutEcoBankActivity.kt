/*
 * Builds an Eco Bank cash-out form in code, with one text field per row of a fixed field table,
 * and submits it through RedirectDepositAndWithdrawPayment. Each field's text watcher copies its
 * text into echoBankParam under that field's column key. On OK, the form is checked for required
 * fields and the remaining keys get fixed or empty values. A PIN is then requested from
 * PasswordConfirmActivity. The encoded PIN, amount, ids and the wrapped map go to the payment
 * helper in cashOutParam, while a loading overlay covers the screen until a callback answers.
 */
package com.talvirix.mealtemple.ui.payment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_PHONE
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.res.ResourcesCompat

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.PaymentSuccess
import com.talvirix.mealtemple.api.model.User
import com.talvirix.mealtemple.api.request.ProfileWs
import com.talvirix.mealtemple.helper.RedirectDepositAndWithdrawPayment
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class CashOutEcoBankActivity : BaseActivity() {
    private lateinit var backBtn: ImageView
    /**
     * Read from the launching intent and sent unchanged as psp_id; walletId below is sent the same
     * way as wallet_id.
     */
    private var pspId: Int = 0
    private var walletId: Int = 0
    /**
     * Beneficiary bank ID type. initView sets it to "SYSTEM" while building field 4, and the pos 1
     * spinner in drawSpinner can replace it. The OK handler sends it as key H.
     */
    private lateinit var textBenefBank:String
    private lateinit var btnOk: Button
    private lateinit var paymentType: String
    private lateinit var country: String
    /**
     * Assigned once in initAction from textBenefBank and sent as key I.
     */
    private lateinit var bankId: String
    /**
     * dat2 and dat1 hold the dates from the pos 4 and pos 3 date lines as dd/MM/yyyy. drawSpinner
     * seeds them with today and showDateTimePicker replaces them.
     */
    private lateinit var dat2: String
    private lateinit var dat1: String
    /**
     * Field table filled by getAllListEditText. Its order is both the on-screen order and the
     * order in which validateAllEditText checks fields.
     */
    private val listString = ArrayList<CashOutEcoModel>()
    /**
     * Every input created in initView. A field handed to drawSpinner is added once there and again
     * by initView, so it appears twice in a row.
     */
    private val listEditText = ArrayList<EditText>()
    /**
     * Month name and four-digit year with no separator, set in initView. It is prefixed to
     * "CASHOUT" for the debit and credit references.
     */
    private lateinit var date: String
    /**
     * Request payload keyed by column letters, the models' nameId values. Text watchers keep the
     * field keys current, and the OK handler adds the fixed keys.
     */
    private val echoBankParam = HashMap<String, String>()
    /**
     * Top-level body for the payment helper. It is kept across clicks, so each submit overwrites
     * the same five keys.
     */
    private val cashOutParam = HashMap<String, Any>()
    /**
     * Required flag per field, keyed by viewNameId as a string, which matches the EditText ids set
     * in initView.
     */
    private val editTextValidateMap = HashMap<String, Boolean>()

    private lateinit var screenType : String
    private lateinit var mUser: User
    /**
     * Full-screen loading overlay, shown after the PIN is confirmed and hidden again by either
     * payment callback.
     */
    lateinit var progressBarView:View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        // This runs before initView, so drawSpinner replaces the country code with the country
        // name the picker shows. A later country change in the picker updates that name.
        country = BaseActivity.countryCode
        initView()
        // Starts the profile request without waiting for it; the form works whether or not it has
        // returned.
        loadProfiles()
        // Must follow initView, because it reads btnOk, backBtn and textBenefBank, which are
        // lateinit and assigned only there.
        initAction()

    }

    /**
     * Each of the four extras must be present with exactly this type; a missing key gives null,
     * and the non-null cast then throws inside onCreate.
     */
    private fun initData() {
        paymentType = intent.getSerializableExtra("paymentType") as String
        screenType = intent.getSerializableExtra("screenType") as String
        pspId = intent.getSerializableExtra("pspId") as Int
        walletId = intent.getSerializableExtra("walletId") as Int
    }

    private fun initView() {
        // "MMMMyyyy" with Locale.US gives the full English month name directly followed by the
        // four-digit year.
        val dateFormat: DateFormat = SimpleDateFormat("MMMMyyyy", Locale.US)
        val calendar = Calendar.getInstance()
        date = dateFormat.format(calendar.time).toString()
        val context: Context = this@CashOutEcoBankActivity
        // The whole screen is built on a RelativeLayout root: the toolbar on top, the scrolling
        // form below it, the OK bar pinned to the bottom and the loading overlay added last.
        val layout = RelativeLayout(context)
        setContentView(layout)
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val customToolbar: View = inflater.inflate(R.layout.custom_toolbar, null, false)
        backBtn = customToolbar.findViewById(R.id.backButton)
        val titleToolbar = customToolbar.findViewById<TextView>(R.id.title)
        titleToolbar.text = "Eco Bank"
        customToolbar.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layout.addView(customToolbar)
        val scrollView = ScrollView(context)
        val scrollViewParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // The 55dp bottom margin keeps the end of the form clear of the bottom-aligned OK bar.
        scrollViewParam.setMargins(0, 0, 0, Util.dpToPx(context, 55))
        scrollViewParam.addRule(RelativeLayout.BELOW, R.id.custom_toolbar)
        scrollView.layoutParams = scrollViewParam
        layout.addView(scrollView)
        val main = LinearLayout(context)
        main.orientation = LinearLayout.VERTICAL
        scrollView.addView(main)
        val textTitle = TextView(context)
        textTitle.text = "Eco Bank"
        textTitle.textSize = 20F
        textTitle.gravity = Gravity.CENTER_HORIZONTAL
        val font = ResourcesCompat.getFont(context, R.font.lexend_deca_regular_title)
        textTitle.typeface = font
        val titleParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        textTitle.layoutParams = titleParam
        // Margins are set after titleParam was assigned to the view; this still applies because
        // the view holds this same params object.
        titleParam.setMargins(
            Util.dpToPx(context, 20),
            Util.dpToPx(context, 20),
            Util.dpToPx(context, 20),
            0
        )
        main.addView(textTitle)
        // Must run before the loop below, which turns each entry of listString into one input.
        getAllListEditText()
        var count = 1
        for (i in listString) {
            val inputLayout = TextInputLayout(context)
            val text = TextInputEditText(context)
            val line = View(context)
            // Seeds every field's key with an empty string, so optional fields the user never
            // touches are still sent.
            echoBankParam[i.nameId] = ""
            val paramTextInput = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            paramTextInput.setMargins(
                Util.dpToPx(context, 20),
                Util.dpToPx(context, 10),
                Util.dpToPx(context, 20),
                0
            )
            inputLayout.layoutParams = paramTextInput
            val textParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text.setPadding(0, Util.dpToPx(context, 30), 0, Util.dpToPx(context, 5))
            text.setBackgroundResource(R.color.transparent)
            text.textSize = 15F
            // Caps input at the table's length, e.g. 3 characters for the currency fields and 600
            // for the enrichment values.
            text.filters = arrayOf(InputFilter.LengthFilter(i.length))
            text.layoutParams = textParam
            // Required fields get a trailing " *" in their hint, matching the flag
            // validateAllEditText checks.
            if (i.isValidate) {
                text.hint = i.name + " *"
            } else {
                text.hint = i.name
            }
            // Read-only fields are filled here, before the watcher is attached below, so this
            // preset text never reaches echoBankParam. The OK handler writes keys H, I, P, AS, BJ,
            // BL and S itself.
            if (i.viewNameId == 4) {
                text.isEnabled = false
                text.setText("SYSTEM")
                this.textBenefBank = "SYSTEM"
            }
            // Shows the same bank id that initAction picks for the "SYSTEM" type.
            if (i.viewNameId == 5) {
                text.isEnabled = false
                text.setText("1002900001")
            }
            if (i.viewNameId == 12) {
                text.isEnabled = false
                text.setText(Constant.getConfig().currencyCode)
            }
            // The country field gets the country picker from drawSpinner inside its input layout,
            // with the box outline removed. The EditText itself stays disabled.
            if (i.viewNameId == 15) {
                text.isEnabled = false
                inputLayout.boxStrokeWidthFocused = 0
                inputLayout.boxStrokeWidth = 0
                val listBank = MockupData.listBenefBank()
                val spinear = drawSpinner(2, "", listBank, text)
                inputLayout.addView(spinear)
            }
            if (i.viewNameId == 41) {
                text.isEnabled = false
                text.setText(Constant.getConfig().currencyCode)
            }
            // Debit Ref and Credit Ref below both show date followed by "CASHOUT". The OK handler
            // sends that same text as BJ and BL.
            if (i.viewNameId == 58) {
                text.isEnabled = false
                text.setText(date+"CASHOUT")
            }
            if (i.viewNameId == 60) {
                text.isEnabled = false
                text.setText(date+"CASHOUT")
            }
            // Fields 47 and 48 get the date line from drawSpinner pos 3 and pos 4. The chosen
            // dates are kept in dat1 and dat2, not in this field's text.
            if (i.viewNameId == 47) {
                text.isEnabled = false
                inputLayout.boxStrokeWidthFocused = 0
                inputLayout.boxStrokeWidth = 0
                val listBank = MockupData.listBenefBank()
                val spinear = drawSpinner(
                    3,
                    "Activation Date(DD/MM/YYYY)", listBank, text
                )
                inputLayout.addView(spinear)
            }
            if (i.viewNameId == 48) {
                text.isEnabled = false
                inputLayout.boxStrokeWidthFocused = 0
                inputLayout.boxStrokeWidth = 0
                val listBank = MockupData.listBenefBank()
                val spinear = drawSpinner(
                    4,
                    "Instrument Date(DD/MM/YYYY)", listBank, text
                )
                inputLayout.addView(spinear)
            }
            // The view id is the table's viewNameId. validateAllEditText uses it to look up
            // editTextValidateMap and to recognise field 15.
            text.id = i.viewNameId
            text.inputType = i.inputType
            listEditText.add(text)
            editTextValidateMap[i.viewNameId.toString()] = i.isValidate
            val paramLine = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Util.dpToPx(context, 5)
            )
            line.setBackgroundResource(R.color.colorPrimary)
            line.layoutParams = paramLine
            paramLine.setMargins(0, Util.dpToPx(context, 10), 0, 0)
            // Separator line before the first field of each new group
            if (i.group == count) {
                count++
                main.addView(line)
            }
            inputLayout.addView(text)
            main.addView(inputLayout)
            // Attached after any preset text, so only later edits reach echoBankParam: typing, or
            // the country picker's listener.
            text.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable) {
                    // Stores the whole current text under this field's key. For example, typing
                    // 2500 in Payment Amount sets AW to "2500".
                    echoBankParam[i.nameId] = editable.toString()
                }
            })
        }
        // Bottom bar aligned to the parent's bottom edge, holding only the OK button.
        val buttonCover = LinearLayout(context)
        val buttonCoverParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        buttonCoverParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        buttonCover.layoutParams = buttonCoverParam
        buttonCover.setPadding(
            Util.dpToPx(context, 5),
            Util.dpToPx(context, 5),
            Util.dpToPx(context, 10),
            Util.dpToPx(context, 5)
        )
        btnOk = Button(context)
        val paramButton = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        paramButton.setMargins(
            Util.dpToPx(context, 10),
            Util.dpToPx(context, 10),
            Util.dpToPx(context, 10),
            0
        )
        btnOk.layoutParams = paramButton
        btnOk.setBackgroundResource(R.color.colorPrimary)
        btnOk.setTextColor(Color.WHITE)
        btnOk.text = getText(R.string.ok)
        buttonCover.addView(btnOk)
        layout.addView(buttonCover)

        // Added to the root last, so it draws above both the form and the button bar when visible.
        progressBarView = inflater.inflate(R.layout.progress_form_loading_layout,null,false)
        val paramFormLoading = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        progressBarView.layoutParams = paramFormLoading
        progressBarView.visibility = View.GONE

        layout.addView(progressBarView)
    }

    /**
     * Sets bankId once from the value textBenefBank has now, which initView set to "SYSTEM". A
     * later spinner change to textBenefBank does not update bankId.
     */
    private fun initAction() {

        // Bank ID belonging to the selected beneficiary bank ID type
        when(textBenefBank){
            "SYSTEM"->{
                bankId = "1002900001"
            }
            "CEMAC"->{
                bankId = "1002900003"
            }
            "SWIFT"->{
                bankId = "1002900002"
            }
        }
        backBtn.setOnClickListener {
            finish()
        }

        val dateFormat: DateFormat = SimpleDateFormat("MMyyyy", Locale.US)
        val dat = dateFormat.format(Calendar.getInstance().time)

        btnOk.setOnClickListener {

            // Nothing is filled or sent unless every required field has text. When a field is
            // empty, validateAllEditText has already focused it and shown the error.
            if (validateAllEditText()) {
                // Only A gets a fixed value. Apart from BJ and BL, none of the keys written here
                // is a field's nameId, so the user's typed values in the map are kept.
                echoBankParam["A"] = 'D'.toString()
                echoBankParam["B"] = ""
                echoBankParam["C"] = ""
                echoBankParam["D"] = ""
                echoBankParam["BJ"] = date+"CASHOUT"
                echoBankParam["BL"] = date+"CASHOUT"

                // H, I, P and AS repeat the read-only fields whose preset text never passed
                // through a watcher.
                echoBankParam["H"] = textBenefBank
                echoBankParam["I"] = bankId
                echoBankParam["P"] = Constant.getConfig().currencyCode
                echoBankParam["AS"] = Constant.getConfig().currencyCode
                // country holds the English name of the country shown in the picker.
                echoBankParam["S"] = country

                echoBankParam["G"] = ""
                echoBankParam["J"] = ""
                echoBankParam["K"] = ""
                echoBankParam["M"] = ""
                echoBankParam["N"] = ""
                echoBankParam["R"] = ""
                echoBankParam["T"] = ""
                echoBankParam["U"] = ""
                echoBankParam["V"] = ""
                echoBankParam["W"] = ""
                echoBankParam["X"] = ""
                echoBankParam["Y"] = ""
                echoBankParam["Z"] = ""
                echoBankParam["AA"] = ""
                echoBankParam["AB"] = ""
                echoBankParam["AC"] = ""
                echoBankParam["AD"] = ""
                echoBankParam["AE"] = ""
                echoBankParam["AF"] = ""
                // AG is the only placeholder given content, taken from
                // MockupData.DELIVERY_ADDRESS.
                echoBankParam["AG"] = MockupData.DELIVERY_ADDRESS
                echoBankParam["AH"] = ""
                echoBankParam["AI"] = ""
                echoBankParam["AJ"] = ""
                echoBankParam["AK"] = ""
                echoBankParam["AL"] = ""
                echoBankParam["AM"] = ""
                echoBankParam["AN"] = ""
                echoBankParam["AO"] = ""
                echoBankParam["AP"] = ""
                echoBankParam["AQ"] = ""
                echoBankParam["AT"] = ""
                echoBankParam["AU"] = ""
                echoBankParam["AV"] = ""
                echoBankParam["AX"] = ""
                echoBankParam["AY"] = ""
                echoBankParam["AZ"] = ""
                echoBankParam["BA"] = ""
                echoBankParam["BB"] = ""
                echoBankParam["BC"] = ""
                echoBankParam["BD"] = ""
                echoBankParam["BE"] = ""
                echoBankParam["BF"] = ""
                echoBankParam["BG"] = ""
                echoBankParam["BH"] = ""
                echoBankParam["BI"] = ""
                echoBankParam["BK"] = ""
                echoBankParam["BM"] = ""
                echoBankParam["BP"] = ""
                echoBankParam["BQ"] = ""
                echoBankParam["BR"] = ""

                // PasswordConfirmActivity answers with the "pin" string, which is encoded before it
                // is sent.
                activityLauncher!!.launch(
                    Intent(this, PasswordConfirmActivity::class.java)
                ) { result ->
                    if (result.resultCode == RESULT_OK) {
                        val k: Intent? = result.data
                        // These are the return values you set
                        progressBarView.visibility = View.VISIBLE

                        // The pin extra is encoded with Util.encodeByPublicKey before use. The !!
                        // below stops this callback if the encoded value is null.
                        val pin = Util.encodeByPublicKey(k?.getStringExtra("pin"))
                        // Raw Payment Amount text. AW is required, so validation guarantees it is
                        // non-empty by this point.
                        val paymentAmount = echoBankParam["AW"]
                        // The bank payload is sent as a list with exactly one element,
                        // echoBankParam itself.
                        val listEcho = ArrayList<Any>()
                        listEcho.add(echoBankParam)
                        cashOutParam["pin_code"] = pin!!
                        cashOutParam["psp_id"] = pspId
                        cashOutParam["amount"] = paymentAmount.toString()
                        cashOutParam["wallet_id"] = walletId
                        cashOutParam["eco_bank"] = listEcho

                        // paymentType and screenType from the intent pass through unchanged. Each
                        // callback hides the overlay before showing its message.
                        RedirectDepositAndWithdrawPayment.checkPaymentTopUpAndWithdraw(this@CashOutEcoBankActivity,cashOutParam, paymentType,screenType,object : RedirectDepositAndWithdrawPayment.OnResponse{
                            override fun onSuccess(message: String?, paymentId: String?, paymentSuccess: PaymentSuccess, paymentType: String) {

                                progressBarView.visibility = View.GONE
                                // Passes the helper's message to popupMessageAndFinishECo; the
                                // response-message callback below uses popupMessage.
                                Util.popupMessageAndFinishECo(null,message,this@CashOutEcoBankActivity)
                            }

                            override fun onResponseMessage(message: String) {
                                progressBarView.visibility = View.GONE
                                Util.popupMessage(null,message,this@CashOutEcoBankActivity)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Walks listEditText in order and returns false at the first required field whose text is
     * empty; otherwise it returns true. Every entry has a map value, because initView sets each
     * EditText's id and map key from the same viewNameId. For example, with Beneficiary Account
     * Number (11) and Payment Amount (45) both empty, only field 11 gets focus and the error.
     */
    private fun validateAllEditText(): Boolean {
        val status: Boolean
        for (i in listEditText) {
            if (editTextValidateMap[i.id.toString()]!!) {
                // The country field (15) is filled from its picker, into country.
                if (i.id != 15) {
                    if (i.text.isEmpty()) {
                        i.requestFocus()
                        // Only the first empty field gets this error, because the method returns
                        // right after.
                        i.error = getString(R.string.please_input_all_requied_fields)
                        status = false
                        return status
                    }
                }
            }
        }
        status = true
        return status
    }

    /**
     * Each row gives the label, group, viewNameId, echoBankParam key, input type, maximum length
     * and required flag, in that order. viewNameId also becomes the EditText id and selects the
     * special cases in initView.
     */
    private fun getAllListEditText() {
        listString.add(CashOutEcoModel("Beneficiary Name",1,1,"E",TYPE_CLASS_TEXT,40,false))
        listString.add(CashOutEcoModel("Beneficiary Mobile",1,2,"F",TYPE_CLASS_PHONE,20,false))
        // Required but read-only; initView presets it to "SYSTEM".
        listString.add(CashOutEcoModel("Beneficiary Bank ID Type",1,4,"H",TYPE_CLASS_TEXT,10,true))
        listString.add(CashOutEcoModel("Beneficiary Bank ID",1,5,"I",TYPE_CLASS_NUMBER,20,true))
        listString.add(CashOutEcoModel("BIC",1,8,"L",TYPE_CLASS_TEXT,11,false))
        listString.add(CashOutEcoModel("Beneficiary Account Number",1,11,"O",TYPE_CLASS_NUMBER,30,true))
        listString.add(CashOutEcoModel("Beneficiary Account Currency",1,12,"P",TYPE_CLASS_TEXT,3,true))
        listString.add(CashOutEcoModel("IBAN",1,13,"Q",TYPE_CLASS_TEXT,35,false))
        // Required, but its value comes from the country picker rather than typing. Validation
        // therefore skips it.
        listString.add(CashOutEcoModel("Beneficiary Country",1,15,"S",TYPE_CLASS_TEXT,30,true))
        listString.add(CashOutEcoModel("Debit Account Number",3,40,"AR",TYPE_CLASS_NUMBER,20,true))
        listString.add(CashOutEcoModel("Payment Currency",3,41,"AS",TYPE_CLASS_TEXT,3,true))
        // The OK handler reads AW directly as the cash-out amount.
        listString.add(CashOutEcoModel("Payment Amount",3,45,"AW",TYPE_CLASS_NUMBER,15,true))
        listString.add(CashOutEcoModel("Debit Ref",3,58,"BJ",TYPE_CLASS_TEXT,45,false))
        listString.add(CashOutEcoModel("Credit Ref",3,60,"BL",TYPE_CLASS_NUMBER,45,false))
        listString.add(CashOutEcoModel("Enrichment Value1",4,62,"BN",TYPE_CLASS_TEXT,600,false))
        listString.add(CashOutEcoModel("Enrichment Value2",4,63,"BO",TYPE_CLASS_TEXT,600,false))

    }

    /**
     * Only a successful load has an effect, storing the user in mUser. The error and update
     * callbacks do nothing.
     */
    private fun loadProfiles() {
        val profiles = ProfileWs()
        profiles.viewProfiles(this, object : ProfileWs.ProfileViewAndUpdate {
            override fun onUpdateProfilesSuccess(isSendSms: Boolean, user: User) {

            }

            override fun onError(errorMessage: String) {

            }

            override fun onLoadProfileSuccess(user: User) {
                mUser = user
            }

        })
    }

    /**
     * One row of the field table: nameId is the key in echoBankParam, viewNameId is the view id
     * and the special-case selector, and length is the input cap.
     */
    private class CashOutEcoModel(
        val name: String,
        val group: Int,
        val viewNameId: Int,
        val nameId: String,
        val inputType: Int,
        val length: Int,
        val isValidate: Boolean
    ) {
    }

    /**
     * Inflates layout_spinear and, by pos, shows one of its controls: 1 a list spinner for the
     * bank id type, 2 the country picker, 3 and 4 a date line. Every call also resets country from
     * the picker and adds edtTextBank to listEditText.
     */
    private fun drawSpinner(
        pos: Int,
        stringSpinear: String,
        listBank: List<String>,
        edtTextBank: EditText
    ): View {
        var countryFullName: String
        val view = layoutInflater.inflate(R.layout.layout_spinear,null)
        val titleSpinear = view.findViewById<TextView>(R.id.title)
        val cODPickerSpinear = view.findViewById<CountryCodePicker>(R.id.countryListPicker)
        val serviceDate = view.findViewById<TextView>(R.id.service_date)
        // The picker starts at BaseActivity.countryCode. Its English name then becomes country,
        // replacing the code that onCreate stored.
        cODPickerSpinear.setCountryForNameCode(BaseActivity.countryCode)
        countryFullName = cODPickerSpinear.selectedCountryEnglishName
        country = countryFullName
        edtTextBank.setText(countryFullName)
        val chooseSpinear = view.findViewById<AppCompatSpinner>(R.id.choose_string)
        titleSpinear.text = stringSpinear
        // The title text overwrites the country name written just above. For the country field,
        // whose title is "", this leaves the field empty.
        edtTextBank.setText(stringSpinear)
        listEditText.add(edtTextBank)
        when (pos) {
            1 -> {

                serviceDate.visibility = View.GONE
                cODPickerSpinear.visibility = View.GONE
                val arrayAdapter =
                    ArrayAdapter(this, android.R.layout.simple_spinner_item, listBank)
                chooseSpinear.adapter = arrayAdapter
                chooseSpinear.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                        // Changes textBenefBank and the field text only; bankId was already fixed
                        // in initAction.
                        textBenefBank = chooseSpinear.selectedItem.toString()
                        edtTextBank.setText(textBenefBank)
                    }
                    override fun onNothingSelected(p0: AdapterView<*>?) {

                    }

                }

            }
            2 -> {
                serviceDate.visibility = View.GONE
                cODPickerSpinear.visibility = View.VISIBLE
                chooseSpinear.visibility = View.GONE
                // Each picker change updates country, which the OK handler sends as S. It also
                // updates the field text, which the watcher copies to S as well.
                cODPickerSpinear.setOnCountryChangeListener {
                    countryFullName = cODPickerSpinear.selectedCountryEnglishName
                    country = countryFullName
                    edtTextBank.setText(countryFullName)

                }
            }
            3 -> {
                serviceDate.visibility = View.VISIBLE
                cODPickerSpinear.visibility = View.GONE
                chooseSpinear.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                    val calendar = Calendar.getInstance()
                    // Defaults to today as dd/MM/yyyy until the user picks another date.
                    dat1 = dateFormat.format(calendar.time).toString()
                    serviceDate.text = dat1
                    edtTextBank.setText(dat1)
                } else {
                    TODO("VERSION.SDK_INT < N")
                }
                // Tapping the date line opens the picker; pos 3 makes the picker store its result
                // in dat1.
                serviceDate.setOnClickListener { v->
                    showDateTimePicker(serviceDate,3)
                }

            }
            4 -> {
                serviceDate.visibility = View.VISIBLE
                cODPickerSpinear.visibility = View.GONE
                chooseSpinear.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                    val calendar = Calendar.getInstance()
                    dat2 = dateFormat.format(calendar.time).toString()
                    serviceDate.text = dat2
                    edtTextBank.setText(dat2)
                } else {
                    TODO("VERSION.SDK_INT < N")
                }

                // Same as pos 3, but the picked date goes to dat2.
                serviceDate.setOnClickListener {
                    showDateTimePicker(serviceDate,4)
                }

            }

        }
        return view
    }

    /**
     * Shows a bottom-sheet picker with only day of month, month and year. The selected date is
     * written to dateTime as dd/MM/yyyy and stored in dat1 for pos 3 or dat2 for pos 4. Any other
     * pos only updates the text, and no EditText is changed here.
     */
    fun showDateTimePicker(dateTime: TextView,pos:Int) {
        SingleDateAndTimePickerDialog.Builder(this)
            .bottomSheet()
            .curved()
            .displayMinutes(false)
            .displayHours(false)
            .displayDays(false)
            .displayMonth(true)
            .displayYears(true)
            .displayDaysOfMonth(true)
            .listener { date ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Locale.US keeps the digits and separators fixed whatever the device locale.
                    val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                    val dattt = dateFormat.format(date)
                    dateTime.setText(dattt)
                    when(pos){
                        3->{
                            dat1 = dattt
                        }
                        4->{
                            dat2 = dattt
                        }
                    }
                } else {
                    TODO("VERSION.SDK_INT < N")
                }
            }
            .display()
    }
}
