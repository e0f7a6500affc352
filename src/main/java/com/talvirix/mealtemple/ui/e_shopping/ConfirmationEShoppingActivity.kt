/*
 * Shows the cart passed in the "product" extra, loads the user's profile and then the shipping
 * quote, and prices the order from them. Loading runs in a fixed order: viewProfile's success
 * calls getDeliveryFee, and that call's success stores exchangeEShopping before running
 * getSubTotal, so every price label depends on that order. Dialog callbacks set the payment
 * method, and launched activities set deliveryAddress, either a saved address or a pick-up point.
 * Placing an order goes through popConfirmOrder, then PIN setup or entry for wallet payments, then
 * postOrder. postOrder sends orderParam's signed map and moves on to the completion screen, a web
 * view or a waiting screen, depending on which callback the request answers with.
 */
package com.talvirix.mealtemple.ui.e_shopping

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.AgencyAddress
import com.talvirix.mealtemple.api.model.DeliveryAddress
import com.talvirix.mealtemple.api.model.ExchangeEShopping
import com.talvirix.mealtemple.api.model.PaymentDialog
import com.talvirix.mealtemple.api.model.PaymentHistory
import com.talvirix.mealtemple.api.model.ProductEShoppingDetail
import com.talvirix.mealtemple.api.model.User
import com.talvirix.mealtemple.api.model.Wallets
import com.talvirix.mealtemple.api.request.EShoppingWs
import com.talvirix.mealtemple.api.request.ProfileWs
import com.talvirix.mealtemple.helper.RsaHelper
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity
import com.talvirix.mealtemple.ui.e_shopping.adapter.EShoppingCartAdapter
import com.talvirix.mealtemple.ui.home.DeliveryAddressActivity
import com.talvirix.mealtemple.ui.home.HistoryDeliveryAddressActivity
import com.talvirix.mealtemple.ui.home.OrderCompletedActivity
import com.talvirix.mealtemple.ui.home.adpater.DeliveryAdapter
import com.talvirix.mealtemple.ui.payment.OrangePayAlertDialog
import com.talvirix.mealtemple.ui.payment.PasswordConfirmActivity
import com.talvirix.mealtemple.ui.payment.PaymentMethodDialogFragment
import com.talvirix.mealtemple.ui.payment.VisaMasterCardDialogFragment
import com.talvirix.mealtemple.ui.payment.WaitingVerifyOrange
import com.talvirix.mealtemple.ui.profile.EditProfileActivity
import com.talvirix.mealtemple.ui.profile.SetChangePinActivity
import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.TreeMap
import kotlin.math.round
import kotlin.math.roundToInt
import org.json.JSONArray

/**
 * Implements the three dialog callback interfaces so the payment pickers report back here.
 * onPayByWallet receives the chosen method, onClickDone receives the card form's data and
 * onPaymentStart receives the Orange phone number.
 */
class ConfirmationEShoppingActivity: BaseActivity(), PaymentMethodDialogFragment.PaymentClickListener, VisaMasterCardDialogFragment.OnClickButton, OrangePayAlertDialog.OnPaymentCallback {

    /**
     * Cart lines read from the launching intent. Without a "product" extra it stays empty, and
     * every total becomes zero apart from the delivery fee.
     */
    private var listProduct: ArrayList<ProductEShoppingDetail> = ArrayList()
    /**
     * Sum of the cart subtotal and the weight charge. customFee and vatPrice are percentages of
     * this value, and the delivery fee is only added when the displayed total is built.
     */
    private var grandTotal = 0.0
    private lateinit var setPaymentMethod: TextView
    /**
     * Key of the chosen payment method, as received from onPayByWallet. Keys handled here are
     * "wallet", "back_wallet", "card", "kiwipay", "kess" and "orangepay". An empty string means no
     * method is chosen, and place_order then only shows a prompt.
     */
    private var paymentType: String = ""
    /**
     * Sent as wallet_id. It is set from the first wallet when that wallet is the default on
     * profile load, and set again in popConfirmOrder just before PIN entry.
     */
    private var walletId = 0
    /**
     * Quote returned by getDeliveryFee. It stays null until that request succeeds, and getSubTotal
     * dereferences it with !!, so getSubTotal must only run after it is stored.
     */
    private var exchangeEShopping: ExchangeEShopping? = null
    /**
     * Address whose fields orderParam sends. While it is null, confirming the order shows the
     * please_add_delivery_address message instead of posting.
     */
    private var deliveryAddress: DeliveryAddress? = null
    private lateinit var imgPayment: ImageView
    private lateinit var progressLoading: View
    /**
     * PIN encoded by startActivityPassword. Empty means a wallet payment must still ask for the
     * PIN. It is cleared when an order fails, so the next attempt asks again.
     */
    private var password: String = ""
    private lateinit var txtDeliveryAddress: TextView
    private lateinit var txtDeliveryPhoneNumber: TextView
    /**
     * True while the pick-up switch is on. orderParam then sends shipping_method "by_my_own"
     * instead of "kiwigo_delivery".
     */
    private var isTakeByYourOwn = false
    /**
     * Total cart weight in kg, summed in getSubTotal and rounded there to at most two decimals.
     */
    private var productWeight = 0.0

    /**
     * Details from the card form (onClickDone) or the Orange dialog (onPaymentStart). postOrder
     * checks it before sending, and orderParam nests it as payment_info.
     */
    private var hashMapPaymentInfo: HashMap<String, Any> = HashMap()

    private var walletsList: List<Wallets> = ArrayList()
    private var paymentHistories: List<PaymentHistory> = ArrayList()
    /**
     * Entries for the payment method dialog, built from the profile in viewProfile.
     */
    private var paymentDialogs: List<PaymentDialog> = ArrayList()

    /**
     * Pick-up points converted from the quote's agency_address list.
     * HistoryDeliveryAddressActivity receives them as the list to choose from, with the first one
     * preselected.
     */
    private var listKiwiGoCampus = ArrayList<DeliveryAddress>()

    private var myUser: User? = null
    /**
     * Whether the user already has a PIN. While false, wallet payments open SetChangePinActivity
     * instead of asking for the PIN.
     */
    private var isPin = false
    private var checkPayOnline = false
    /**
     * Passed unchanged to PaymentMethodDialogFragment.newInstance each time the dialog opens.
     */
    private var checkShipping = false
    private var isOnResume = false

    /**
     * VAT amount, computed in getSubTotal as a percentage of grandTotal.
     */
    private var vatPrice = 0.0

    /**
     * Custom fee amount, computed in getSubTotal as a percentage of grandTotal.
     */
    private var customFee = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order_eshopping)
        if (intent.hasExtra("product"))
            listProduct = intent.getSerializableExtra("product") as ArrayList<ProductEShoppingDetail>
        // Resets selection positions held statically by the payment dialog and the delivery
        // adapter, so a choice made on an earlier screen does not carry over to this one.
        PaymentMethodDialogFragment.notePosition = -1
        DeliveryAdapter.positionNoted = 0
        // initView must run first, because it binds the lateinit views that the callbacks started
        // by viewProfile write to.
        initView()
        viewProfile()
        initAction()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title).text = getString(R.string.cart_detail)
        imgPayment = findViewById(R.id.imgPayment)
        progressLoading = findViewById(R.id.progressBar)
        setPaymentMethod = findViewById(R.id.setPaymentMethod)
        // MockupData values fill the address and phone labels until getDeliveryFee or a picker
        // supplies a real address.
        findViewById<TextView>(R.id.text_delivery_address).text = MockupData.DELIVERY_ADDRESS
        findViewById<TextView>(R.id.text_delivery_phone).text = MockupData.LOGIN_PHONE
        txtDeliveryAddress = findViewById(R.id.text_delivery_address)
        txtDeliveryPhoneNumber = findViewById(R.id.text_delivery_phone)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
    }

    private fun initAction() {
        val recyclerView = findViewById<RecyclerView>(R.id.cart_items)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter receives the same listProduct instance that getSubTotal and orderParam read.
        recyclerView.adapter = EShoppingCartAdapter(listProduct, this)

        findViewById<MaterialButton>(R.id.place_order).setOnClickListener {
            // Only the payment method is checked here. A missing delivery address is caught later,
            // in the dialog's OK handler.
            if (paymentType != "") {
                val message = this.getString(R.string.are_you_sur_that_you_want_to_make_order)
                popConfirmOrder("", message, this)
            } else Util.popupMessage("", getString(R.string.please_select_payment_method), this)
        }

        findViewById<RelativeLayout>(R.id.payment).setOnClickListener { view ->
            view.isEnabled = false
            view.postDelayed({ view.isEnabled = true }, 100)
            loadPaymentDialog(paymentDialogs, paymentHistories)
        }

        findViewById<RelativeLayout>(R.id.nui_number).setOnClickListener {
            // Opens profile editing in "update_nui" mode. A returned "user" replaces
            // MockupData.user, and the NUI label then shows the number, or a prompt when it is
            // empty. A null number leaves the label unchanged.
            val intent = Intent(this, EditProfileActivity::class.java)
            intent.putExtra("user", MockupData.user as Serializable)
            intent.putExtra("action", "update_nui")
            activityLauncher.launch(intent) {
                if (it.resultCode == RESULT_OK) {
                    val data = it.data
                    if (data != null) {
                        if (data.hasExtra("user")) {
                            MockupData.user = data.getSerializableExtra("user") as User?
                        }
                        if (MockupData.user.nui_number != null) {
                            if (MockupData.user.nui_number == "") {
                                findViewById<TextView>(R.id.txtSetNui).text = getString(R.string.please_add_your_nui_number)
                            } else {
                                findViewById<TextView>(R.id.txtSetNui).text = MockupData.user.nui_number
                            }
                        }
                    }
                }
            }
        }

        findViewById<LinearLayout>(R.id.viewAddShippingAddress).setOnClickListener {
            startActivityAddDeliveryAddress()
        }

        findViewById<LinearLayout>(R.id.viewSelectDeliveryAddress).setOnClickListener {
            // With no saved "amazon_address" entries and the pick-up switch off, the add-address
            // screen opens directly. Otherwise the history list opens, with its first entry
            // preselected.
            if (DeliveryAddressActivity.getArrayListDeliveryAddress(this, "amazon_address") != null
                && DeliveryAddressActivity.getArrayListDeliveryAddress(this, "amazon_address").isEmpty() && !findViewById<Switch>(R.id.switchView).isChecked) {
                startActivityAddDeliveryAddress()
            } else {
                val intent = Intent(this, HistoryDeliveryAddressActivity::class.java)
                // In pick-up mode the history screen offers the agency points. With the switch off
                // it receives only the first saved address as the preselection.
                if (findViewById<Switch>(R.id.switchView).isChecked) {
                    intent.putExtra("action", "eshopping")
                    if (listKiwiGoCampus.isNotEmpty()) {
                        intent.putExtra("deliveryAddress", listKiwiGoCampus[0])
                    }
                    intent.putExtra("listDeliveryAddress", listKiwiGoCampus as Serializable)
                } else {
                    intent.putExtra("action", "eshopping")
                    intent.putExtra("deliveryAddress", DeliveryAddressActivity.getArrayListDeliveryAddress(this, "amazon_address")[0] as Serializable)
                }
                activityLauncher.launch(intent) {
                    // A returned address switches the section from the add prompt to the
                    // selected-address view and becomes the order's address.
                    if (it.resultCode == RESULT_OK) {
                        val data = it.data
                        if (data != null) {
                            if (data.hasExtra("deliveryAddressModel")) {
                                findViewById<LinearLayout>(R.id.viewAddShippingAddress).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.viewSelectDeliveryAddress).visibility = View.VISIBLE
                                val deliveryAddressModel =
                                    data.getSerializableExtra("deliveryAddressModel") as DeliveryAddress
                                deliveryAddress = deliveryAddressModel
                                txtDeliveryAddress.text = deliveryAddressModel.address
                                txtDeliveryPhoneNumber.text = deliveryAddressModel.phoneUser
                            }
                        }
                    }
                }
            }
        }

        // Switching on enters pick-up mode. The delivery fee row is hidden, the total drops the
        // fee and the user is asked to pick a point. Switching off restores delivery with the fee
        // added back.
        findViewById<Switch>(R.id.switchView).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<TextView>(R.id.txtAddress).text = getString(R.string.kiwigo_campus)
                findViewById<LinearLayout>(R.id.viewDeliveryFee).visibility = View.GONE
                // calculateTotalPrice(false) rewrites only the total label, summing customFee,
                // grandTotal and vatPrice without the delivery fee.
                calculateTotalPrice(false)
                isTakeByYourOwn = true

                val intent = Intent(this, HistoryDeliveryAddressActivity::class.java)
                intent.putExtra("action", "eshopping")
                if (listKiwiGoCampus.isNotEmpty()) {
                    intent.putExtra("deliveryAddress", listKiwiGoCampus[0])
                }
                intent.putExtra("listDeliveryAddress", listKiwiGoCampus as Serializable)
                activityLauncher.launch(intent) {
                    val data = it.data
                    if (it.resultCode == RESULT_OK && data != null && data.hasExtra("deliveryAddressModel")) {
                        findViewById<LinearLayout>(R.id.viewAddShippingAddress).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.viewSelectDeliveryAddress).visibility = View.VISIBLE
                        val deliveryAddressModel =
                            data.getSerializableExtra("deliveryAddressModel") as DeliveryAddress
                        deliveryAddress = deliveryAddressModel
                        txtDeliveryAddress.text = deliveryAddressModel.address
                        txtDeliveryPhoneNumber.text = deliveryAddressModel.phoneUser
                    } else {
                        // Unchecking fires this listener again with isChecked false. That branch
                        // restores delivery mode and the first saved address, so cancelling the
                        // picker undoes pick-up mode.
                        findViewById<Switch>(R.id.switchView).isChecked = false
                    }
                }
            } else {
                findViewById<TextView>(R.id.txtAddress).text = getString(R.string.delivery_address)
                findViewById<LinearLayout>(R.id.viewDeliveryFee).visibility = View.VISIBLE
                calculateTotalPrice(true)
                isTakeByYourOwn = false
                // The first saved address becomes the order address again. When there is none,
                // deliveryAddress is cleared and the add prompt shown, so a pick-up point is not
                // kept as the shipping address.
                if (DeliveryAddressActivity.getArrayListDeliveryAddress(this, "amazon_address") != null) {
                    if (!DeliveryAddressActivity.getArrayListDeliveryAddress(
                            this,
                            "amazon_address"
                        ).isEmpty()
                    ) {
                        deliveryAddress = DeliveryAddressActivity.getArrayListDeliveryAddress(
                            this,
                            "amazon_address"
                        )[0]
                        txtDeliveryAddress.text = DeliveryAddressActivity.getArrayListDeliveryAddress(
                            this,
                            "amazon_address"
                        )[0].address
                        txtDeliveryPhoneNumber.text = DeliveryAddressActivity.getArrayListDeliveryAddress(
                            this,
                            "amazon_address"
                        )[0].phoneUser

                        findViewById<LinearLayout>(R.id.viewAddShippingAddress).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.viewSelectDeliveryAddress).visibility = View.VISIBLE
                        // Returning here skips the reset below, which is only for the case with no
                        // saved address.
                        return@setOnCheckedChangeListener
                    }
                }

                deliveryAddress = null
                findViewById<LinearLayout>(R.id.viewSelectDeliveryAddress).visibility = View.GONE
                findViewById<LinearLayout>(R.id.viewAddShippingAddress).visibility = View.VISIBLE
            }
        }
    }

    private fun viewProfile() {
        // The spinner is hidden by getDeliveryFee's callbacks, not by this request.
        progressLoading.visibility = View.VISIBLE
        ProfileWs().viewProfiles(this, object : ProfileWs.ProfileViewAndUpdate {
            override fun onUpdateProfilesSuccess(isSendSms: Boolean, user: User?) {}

            override fun onLoadProfileSuccess(user: User?) {

                // The fee request starts only after the profile has loaded, so no prices appear
                // unless both requests succeed.
                getDeliveryFee()

                // With at least one wallet, the dialog entries are built with the first wallet's
                // currency and formatted balance. Otherwise "noWallet" is passed in that place.
                paymentDialogs = if (user!!.walletsList != null && user.walletsList.size != 0) {
                    MockupData.getPaymentDialogs(
                        "e_shopping",
                        user.walletsList[0].currency + " " + Util.stringFormatPrice(user.walletsList[0].balance),
                        this@ConfirmationEShoppingActivity,
                        user.walletsList
                    )
                } else {
                    MockupData.getPaymentDialogs(
                        "e_shopping",
                        "noWallet",
                        this@ConfirmationEShoppingActivity,
                        user.walletsList
                    )
                }

                if (user.walletsList != null && user.walletsList.size != 0) walletsList = user.walletsList
                paymentHistories = user.paymentHistories

                myUser = user
                isPin = myUser!!.isConfirmPin
                // When the first wallet is flagged as default (defaultPayment == 1), wallet
                // payment is preselected. The code takes the title of the last dialog entry and
                // points notePosition at that same last index.
                if (user.walletsList != null && user.walletsList.size != 0 && walletsList[0].defaultPayment == 1) {
                    setPaymentMethod.text = paymentDialogs[paymentDialogs.size - 1].title
                    walletId = walletsList[0].walletId
                    paymentType = "wallet"
                    PaymentMethodDialogFragment.notePosition = paymentDialogs.size-1
                    imgPayment.setBackgroundResource(R.drawable.ic_pay_by_wallet)
                }

                // A null NUI number leaves the label text unchanged.
                if (user.nui_number != null)
                    findViewById<TextView>(R.id.txtSetNui).text = user.nui_number
            }

            override fun onError(message: String?) {}
        })

    }

    /**
     * Sums quantities, exchanged prices and weights over the cart, then derives grandTotal,
     * customFee and vatPrice and writes every price label. It requires exchangeEShopping to be
     * set, and is only called from getDeliveryFee's success handler.
     */
    @SuppressLint("SetTextI18n")
    private fun getSubTotal() {
        var subTotal = 0.0
        var totalQty = 0
        listProduct.forEach {
            totalQty += it.qty
            subTotal += Util.priceAmazoneAfterExchange(it.price) * it.qty
            // Weight adds up per unit. For example, 0.5 kg × 3 plus 1.25 kg × 1 gives 2.75.
            productWeight += it.weightKG * it.qty
        }
        // Formats to at most two decimals with US symbols and parses the result back, so 2.756
        // becomes "2.76" and then 2.76. The comma replacement turns any comma in the formatted
        // text into a dot before parsing.
        val string = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).format(productWeight)
        var mString = string
        if (string.contains(","))
            mString = string.replace(',', '.')
        productWeight = mString.toDouble()

        // With decimalPlace 0, only the subtotal is rounded before the weight charge is added. For
        // example, subtotal 10.6, 3 per kg and 2.5 kg gives 11 + 7.5 = 18.5. Otherwise the result
        // is 10.6 + 7.5 = 18.1.
        grandTotal = if (Constant.config.decimalPlace == 0) {
            subTotal.roundToInt().toDouble() + exchangeEShopping!!.price_per_kilogram.toDouble() * productWeight
        } else {
            subTotal + exchangeEShopping!!.price_per_kilogram.toDouble() * productWeight
        }

        // The custom fee is a percentage of grandTotal. For example, 18.1 at 10 % gives 1.81
        // through the two-decimal string. With decimalPlace 0, kotlin.math.round rounds half to
        // even, so 18.5 at 10 % (1.85) gives 2.0.
        if (exchangeEShopping!!.custom_fee != null)
            if (Constant.config.decimalPlace == 0) {
                customFee = round(grandTotal * exchangeEShopping!!.custom_fee.toDouble() / 100)
            } else {
                customFee = (grandTotal * exchangeEShopping!!.custom_fee.toDouble() / 100)
                val doubleString = String.format(Locale.US, "%.2f", customFee)
                customFee = doubleString.toDouble()
            }

        // VAT is taken from grandTotal alone, without the custom fee or delivery fee, and is
        // rounded by the same two rules as the custom fee.
        if (exchangeEShopping!!.vat_as_percent != null)
            if (Constant.config.decimalPlace == 0) {
                vatPrice = round(grandTotal * exchangeEShopping!!.vat_as_percent.toDouble() / 100)
            } else {
                vatPrice = (grandTotal * exchangeEShopping!!.vat_as_percent.toDouble() / 100)
                val doubleString = String.format(Locale.US, "%.2f", vatPrice)
                vatPrice = doubleString.toDouble()
            }

        findViewById<TextView>(R.id.totalQty).text = totalQty.toString()
        findViewById<TextView>(R.id.txtPricePerKg).text = Constant.CURRENCYSIGNAMAZON + " " + Util.formatPrice(
            exchangeEShopping!!.price_per_kilogram.toDouble()
        )
        // The weight label always shows two decimals, whatever the decimalPlace setting.
        findViewById<TextView>(R.id.txtKiloGram).text = String.format(Locale.US, "%.2f", productWeight) + " Kg"
        findViewById<TextView>(R.id.weight_txt).text = Constant.CURRENCYSIGNAMAZON + " " + Util.formatPrice(
            productWeight * exchangeEShopping!!.price_per_kilogram.toDouble()
        )
        findViewById<TextView>(R.id.subTotal).text = Constant.CURRENCYSIGNAMAZON + " " +  Util.formatPriceAmazonNoExchangeAfterDot(subTotal)
        findViewById<TextView>(R.id.grandTotal).text = Constant.CURRENCYSIGNAMAZON + " " +  Util.formatPrice(grandTotal)

        if (exchangeEShopping?.custom_fee != null) {
            findViewById<TextView>(R.id.txtCustomFeePercent).text = "(" + exchangeEShopping?.custom_fee + " %)"
        }
        findViewById<TextView>(R.id.txtCustomFee).text = Constant.CURRENCYSIGNAMAZON + " " + Util.formatPrice(customFee)

        if (exchangeEShopping?.vat_as_percent != null) {
            findViewById<TextView>(R.id.txtVatPercent).text = "(" + exchangeEShopping?.vat_as_percent + " %)"
        }
        findViewById<TextView>(R.id.txtVatCalculate).text = Constant.CURRENCYSIGNAMAZON + " " + Util.formatPrice(vatPrice)

        // The quote's exchanged_delivery_fee passes through Util.clearDotInString before it is
        // formatted and added to the total.
        findViewById<TextView>(R.id.txtDeliveryFee).text = Constant.CURRENCYSIGNAMAZON + " " +  Util.formatPrice(Util.clearDotInString(exchangeEShopping!!.exchanged_delivery_fee))

        // The total is customFee + grandTotal + delivery fee + vatPrice. calculateTotalPrice
        // builds the same sum when the pick-up switch changes.
        findViewById<TextView>(R.id.totalTv).text = Constant.CURRENCYSIGNAMAZON + " " + Util.formatPrice(customFee + grandTotal + Util.clearDotInString(
            exchangeEShopping!!.exchanged_delivery_fee
        ) + vatPrice)
    }

    /**
     * Rewrites only totalTv, using the values getSubTotal stored. With true the delivery fee is
     * included, and with false it is left out. Before getSubTotal runs, the stored amounts are
     * still zero.
     */
    private fun calculateTotalPrice(isKiwiGoDelivery: Boolean) {
        if (isKiwiGoDelivery) {
            // Before getDeliveryFee has stored exchangeEShopping there is nothing to show yet, for
            // example if the switch is toggled before the fee request succeeds.
            if (exchangeEShopping == null) return
            findViewById<TextView>(R.id.totalTv).text = Constant.CURRENCYSIGNAMAZON+" "+Util.formatPrice(customFee + grandTotal + Util.clearDotInString(
                exchangeEShopping!!.exchanged_delivery_fee
            ) + vatPrice
            )
        } else findViewById<TextView>(R.id.totalTv).text = Constant.CURRENCYSIGNAMAZON+" "+Util.formatPrice(customFee + grandTotal + vatPrice)
    }

    /**
     * On success, stores the quote, shows the delivery days, computes all prices and builds the
     * pick-up and shipping lists, then preselects the first saved address. On failure, shows the
     * message and finishes the activity, since no prices can be shown.
     */
    @SuppressLint("SetTextI18n")
    private fun getDeliveryFee() {
        progressLoading.visibility = View.VISIBLE
        EShoppingWs().getDeliveryFeeAmazon(this, object : EShoppingWs.DeliveryFeeAmazonCallBack {
            override fun onSuccess(fee: ExchangeEShopping) {
                progressLoading.visibility = View.GONE
                this@ConfirmationEShoppingActivity.exchangeEShopping = fee
                findViewById<TextView>(R.id.txtDeliveryDate).text =
                    this@ConfirmationEShoppingActivity.getString(R.string.the_order_will_delivery_in) + " : " + fee.delivery_day + " " + this@ConfirmationEShoppingActivity.getString(
                        R.string.days
                    )
                // getSubTotal runs only after exchangeEShopping is assigned just above, which
                // meets its !! requirement.
                getSubTotal()

                if (fee.agency_address != null) {
                    // Agency points are appended to listKiwiGoCampus, and that list is not cleared
                    // first.
                    for (i in fee.agency_address?.indices!!) {
                        listKiwiGoCampus.add(getDeliveryAddress(fee.agency_address!![i]))
                    }
                }

                if (fee.user_shipping_address != null) {
                    // The shared MockupData.LISTDELIVERYESHOPPING is replaced with a fresh list,
                    // then filled from the quote's user_shipping_address.
                    MockupData.LISTDELIVERYESHOPPING = ArrayList()
                    for (i in fee.user_shipping_address?.indices!!) {
                        MockupData.LISTDELIVERYESHOPPING.add(getDeliveryAddress(fee.user_shipping_address!![i]))
                    }
                }

                // Saved addresses are read through
                // DeliveryAddressActivity.getArrayListDeliveryAddress under the key
                // "amazon_address". The first entry becomes the default order address.
                if (DeliveryAddressActivity.getArrayListDeliveryAddress(this@ConfirmationEShoppingActivity, "amazon_address") != null &&
                    !DeliveryAddressActivity.getArrayListDeliveryAddress(this@ConfirmationEShoppingActivity, "amazon_address").isEmpty()) {
                    findViewById<LinearLayout>(R.id.viewAddShippingAddress).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.viewSelectDeliveryAddress).visibility = View.VISIBLE

                    this@ConfirmationEShoppingActivity.deliveryAddress = DeliveryAddressActivity.getArrayListDeliveryAddress(this@ConfirmationEShoppingActivity, "amazon_address")[0]
                    txtDeliveryAddress.text =
                        DeliveryAddressActivity.getArrayListDeliveryAddress(this@ConfirmationEShoppingActivity, "amazon_address")[0].address
                    txtDeliveryPhoneNumber.text =
                        DeliveryAddressActivity.getArrayListDeliveryAddress(this@ConfirmationEShoppingActivity, "amazon_address")[0].phoneUser
                } else {
                    findViewById<LinearLayout>(R.id.viewAddShippingAddress).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.viewSelectDeliveryAddress).visibility = View.GONE
                }
            }

            override fun onFailed(message: String) {
                progressLoading.visibility = View.GONE
                Util.popupMessageAndFinish("", message, this@ConfirmationEShoppingActivity)
            }
        })
    }

    private fun postOrder() {
        // Card payment needs the form's data in hashMapPaymentInfo. Orange payment needs a
        // phone_number entry from onPaymentStart. When either is missing, popToInputCardAgain
        // reopens the matching entry dialog instead of sending.
        if (paymentType == "card" && hashMapPaymentInfo.size == 0) {
            progressLoading.visibility = View.GONE
            val messageCard = this.getString(R.string.please_input_all_data_of_your_card)
            popToInputCardAgain(this.getString(R.string.error), messageCard, this)
        } else if (paymentType == "orangepay" && hashMapPaymentInfo["phone_number"].toString() == "" || paymentType == "orangepay" && hashMapPaymentInfo.size == 0) {
            progressLoading.visibility = View.GONE
            val messagePhoneNumber = this.getString(R.string.please_input_your_orange_money_phone_number)
            popToInputCardAgain(this.getString(R.string.error), messagePhoneNumber, this)
        } else {
            progressLoading.visibility = View.VISIBLE
            // paymentType is passed alongside the signed parameter map.
            EShoppingWs().orderProductAmazon(this, paymentType, orderParam(), object : EShoppingWs.OrderCallBack {
                // A plain success goes straight to the completion screen.
                override fun onSuccess(message: String) {
                    progressLoading.visibility = View.GONE
                    afterPostOrder()
                }

                // A returned URL opens a web view for hosted payment. The toolbar title is the raw
                // "card" key for cards, "KiwiPay" for kiwipay and "Debit card" for any other type.
                override fun onSuccessWithPayment(url: String) {
                    progressLoading.visibility = View.GONE
                    val intent = Intent(this@ConfirmationEShoppingActivity, WebViewDialogActivity::class.java)
                    intent.putExtra("linkUrl", url)
                    when (paymentType) {
                        "card" -> {
                            intent.putExtra("toolBarTitle", paymentType)
                        }
                        "kiwipay" -> {
                            intent.putExtra("toolBarTitle", "KiwiPay")
                        }
                        else -> {
                            intent.putExtra("toolBarTitle", "Debit card")
                        }
                    }
                    // The web view's result is not read, so this screen stays open after it
                    // closes.
                    activityLauncher.launch(intent) { }
                }

                override fun onSuccessWithPaymentId(paymentId: String, status: String) {
                    progressLoading.visibility = View.GONE
                    // A "WAITING" status opens the waiting screen with the payment id. Any other
                    // status is treated as completed.
                    if (status == "WAITING") {
                        val intent = Intent(this@ConfirmationEShoppingActivity, WaitingVerifyOrange::class.java)
                        intent.putExtra("paymentId", paymentId)
                        startActivity(intent)
                    } else {
                        afterPostOrder()
                    }
                }

                override fun onFailed(message: String) {
                    // The encoded PIN is cleared, so the next confirmation asks for it again.
                    password = ""
                    progressLoading.visibility = View.GONE
                    Util.popupMessage(this@ConfirmationEShoppingActivity.getString(R.string.error), message, this@ConfirmationEShoppingActivity)
                }
            })
        }
    }

    /**
     * Opens the completion screen in "e_shopping" mode and finishes this one, so Back does not
     * return to the paid cart.
     */
    private fun afterPostOrder() {
        val intent = Intent(this, OrderCompletedActivity::class.java)
        intent.putExtra("action", "e_shopping")
        startActivity(intent)
        finish()
    }

    /**
     * Copies an address from the quote into a DeliveryAddress. zip_code is always set to a fixed
     * 123456, and the NUI number is taken from the current user. data must be non-null because of
     * the !!.
     */
    private fun getDeliveryAddress(data: AgencyAddress?): DeliveryAddress {
        val deliveryAddressModel = DeliveryAddress()
        deliveryAddressModel.id = data!!.id
        deliveryAddressModel.firstName = data.first_name
        deliveryAddressModel.lastName = data.last_name
        deliveryAddressModel.address = data.address_line1
        deliveryAddressModel.city = data.city
        deliveryAddressModel.countryCode = data.country_code
        deliveryAddressModel.countryName = data.country
        deliveryAddressModel.country = data.country
        deliveryAddressModel.phoneUser = data.phone_number
        deliveryAddressModel.state = data.state
        deliveryAddressModel.zip_code = 123456
        deliveryAddressModel.name_template = data.name
        deliveryAddressModel.nui_number = MockupData.user.nui_number
        deliveryAddressModel.lat = data.latitude.toDouble()
        deliveryAddressModel.lng = data.longitude.toDouble()
        return deliveryAddressModel
    }

    /**
     * Builds the order request: product lines, shipping address, coordinates, shipping method and
     * payment fields. It then adds "sign" over a key-sorted string of those entries. Requires a
     * non-null deliveryAddress, which the confirm dialog checks before this runs.
     */
    private fun orderParam(): HashMap<String, Any> {
        val paramJson = HashMap<String, Any>()
        val listParam = ArrayList<HashMap<String, Any>>()
        listProduct.forEach {
            val detailParams = HashMap<String, Any>()
            // Line weight is rounded to at most two decimals like the cart total. For example,
            // 0.333 kg × 3 = 0.999 is formatted as "1" and sent as 1.0.
            val weight = it.weightKG * it.qty
            val string = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).format(weight)
            var mString = string
            if (string.contains(","))
                mString = string.replace(',', '.')
            val gift = if (it.isGift) 1 else 0
            detailParams["product_id"] = it.product_id.trim()
            detailParams["quantity"] = it.qty
            // Each product line sends the exchanged unit price as a string, not the line total.
            detailParams["price"] = Util.priceAmazoneAfterExchange(it.price).toString()
            detailParams["main_image"] = it.main_image.trim()
            detailParams["name"] = it.title.trim()
            detailParams["is_gift"] = gift
            detailParams["gift_message"] = it.giftComment.trim()
            detailParams["options"] = it.productOptionString.trim()
            detailParams["wieght"] = mString.toDouble()
            listParam.add(detailParams)
        }

        val deliveryParam = HashMap<String, Any>()
        deliveryParam["first_name"] = deliveryAddress!!.firstName.trim()
        deliveryParam["last_name"] = deliveryAddress!!.lastName.trim()
        deliveryParam["phone_number"] = deliveryAddress!!.phoneUser.trim()
        deliveryParam["address_line1"] = deliveryAddress!!.address.trim()
        deliveryParam["address_line2"] = ""
        deliveryParam["city"] = deliveryAddress!!.city.trim()
        deliveryParam["state"] = deliveryAddress!!.state.trim()
        deliveryParam["country"] = deliveryAddress!!.countryName.trim()
        // nui_number is only added to the shipping address when the user has one.
        if (MockupData.user.nui_number != null)
            deliveryParam["nui_number"] = MockupData.user.nui_number!!

        paramJson["country_code"] = countryCode.trim()
        paramJson["retailer"] = Constant.RETRAILER
        paramJson["products"] = listParam
        paramJson["latitude"] = deliveryAddress!!.lat.toString()
        paramJson["longitude"] = deliveryAddress!!.lng.toString()
        paramJson["shipping_address"] = deliveryParam

        if (isTakeByYourOwn) {
            paramJson["shipping_method"] = "by_my_own"
        } else {
            paramJson["shipping_method"] = "kiwigo_delivery"
        }

        // "wallet" and "back_wallet" both send WALLET with walletId and the encoded PIN. "card"
        // and "orangepay" nest hashMapPaymentInfo as payment_info. Any key not listed here adds no
        // payment_type at all.
        when (paymentType) {
            "wallet" -> {
                Util.firebaseAnalytics(this, "payment_type", Constant.WALLET_SHOW(this))
                paramJson["payment_type"] = "wallet".uppercase(Locale.getDefault())
                paramJson["wallet_id"] = walletId
                paramJson["pin_code"] = password
            }
            "back_wallet" -> {
                Util.firebaseAnalytics(this, "Allowance Wallet", Constant.WALLET_SHOW(this))
                paramJson["payment_type"] = "wallet".uppercase(Locale.getDefault())
                paramJson["wallet_id"] = walletId
                paramJson["pin_code"] = password
            }
            "card" -> {
                Util.firebaseAnalytics(this, "payment_type", "CARD")
                paramJson["payment_type"] = "CARD".uppercase(Locale.getDefault())
                paramJson["payment_info"] = hashMapPaymentInfo
            }
            "kiwipay" -> {
                Util.firebaseAnalytics(this, "payment_type", "kiwi_pay")
                paramJson["payment_type"] = "kiwi_pay".uppercase(Locale.getDefault())
                paramJson["security_code"] = "CARD"
            }
            "kess" -> {
                Util.firebaseAnalytics(this, "payment_type", "Debit Card")
                paramJson["payment_type"] = "kess_pay".uppercase(Locale.getDefault())
            }
            "orangepay" -> {
                Util.firebaseAnalytics(this, "payment_type", "orange_pay")
                paramJson["payment_type"] = "orange_pay".uppercase(Locale.getDefault())
                paramJson["payment_info"] = hashMapPaymentInfo
            }
        }

        // Build the key-sorted "key=value&..." string that gets signed
        val orderedByTreeMap = TreeMap(paramJson)
        var params = ""
        for (key in orderedByTreeMap.keys) {
            // Any "sign_type" key would be skipped, though none is added above.
            if (!("sign_type" == key)) {
                if (params.isNotEmpty()) {
                    params += "&"
                }
                // List and map values are wrapped in a one-element JSONArray before joining.
                // products becomes products=[[{...}]] and shipping_address becomes
                // shipping_address=[{...}]. Other values use their string form, as in
                // "quantity=2".
                params += if (orderedByTreeMap[key] is ArrayList<*>) {
                    val ar: ArrayList<Any> = ArrayList()
                    ar.add(paramJson[key] as ArrayList<*>)
                    "$key=" + JSONArray(ar as Collection<*>)
                } else if (orderedByTreeMap[key] is HashMap<*, *>) {
                    val ar: ArrayList<Any> = ArrayList()
                    ar.add(paramJson[key] as HashMap<*, *>)
                    "$key=" + JSONArray(ar as Collection<*>)
                } else "$key=${orderedByTreeMap[key]}"
            }
        }
        // The signature is computed with the stored "global_id" value. "sign" is added only after
        // the string is built, so it is never part of its own input.
        val str = RsaHelper.hashRecord(params, Util.getString("global_id", this))
        paramJson["sign"] = str!!
        return paramJson
    }

    /**
     * On OK: without an address it shows a message. Wallet types with no PIN yet go to PIN setup
     * or entry, and PIN entry then calls postOrder itself. Every other case posts the order at
     * once.
     */
    private fun popConfirmOrder(title: String?, message: String, activity: Activity) {
        val alterDialog = AlertDialog.Builder(activity, R.style.DialogTheme)
        if (title != null) alterDialog.setTitle(title)
        alterDialog.setMessage(message)
        alterDialog.setNegativeButton(activity.getString(R.string.cancel), null)
        alterDialog.setPositiveButton(activity.getString(R.string.ok)) { _, _ ->
            if (deliveryAddress != null) {
                if (paymentType == "back_wallet" && password == "") {
                    // Picks the first wallet whose defaultType is CASH_BACK_WALLET. If there is
                    // none, walletId keeps its earlier value.
                    for (i in myUser!!.walletsList.indices) {
                        if (myUser!!.walletsList[i].defaultType == "CASH_BACK_WALLET") {
                            walletId = myUser!!.walletsList[i].walletId
                            break
                        }
                    }
                    // PIN setup only records isPin and does not place the order, so the user must
                    // tap place order again afterwards.
                    if (!isPin) {
                        startActivitySetPin()
                    } else {
                        startActivityPassword()
                    }
                } else if (paymentType == "wallet" && password == "") {
                    // Plain wallet payment always uses the first wallet of the list saved on
                    // profile load.
                    walletId = walletsList[0].walletId
                    if (!isPin) {
                        startActivitySetPin()
                    } else {
                        startActivityPassword()
                    }
                } else postOrder()
            } else {
                progressLoading.visibility = View.GONE
                Util.popupMessage(
                    "",
                    getString(R.string.please_add_delivery_address),
                    this@ConfirmationEShoppingActivity
                )
            }
        }
        alterDialog.show()
    }

    /**
     * The returned "pin" extra is encoded with Util.encodeByPublicKey and stored in password, then
     * the order is posted immediately.
     */
    private fun startActivityPassword() {
        val intent = Intent(this, PasswordConfirmActivity::class.java)
        activityLauncher.launch(intent) {
            if (it.resultCode == RESULT_OK) {
                isOnResume = true
                val data = it.data
                progressLoading.visibility = View.GONE
                if (data != null) {
                    progressLoading.visibility = View.VISIBLE
                    password = Util.encodeByPublicKey(data.getStringExtra("pin"))!!
                    postOrder()
                } else progressLoading.visibility = View.GONE
            }
        }
    }

    /**
     * Opens the add-address screen. The returned "deliveryAddressModel" becomes the order address
     * and switches the section to the selected-address view.
     */
    private fun startActivityAddDeliveryAddress() {
        val intent = Intent(this, DeliveryAddressActivity::class.java)
        intent.putExtra("action", "eshopping")
        activityLauncher.launch(intent) {
            if (it.resultCode == RESULT_OK) {
                val data = it.data
                if (data != null) {
                    findViewById<LinearLayout>(R.id.viewAddShippingAddress).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.viewSelectDeliveryAddress).visibility = View.VISIBLE

                    val deliveryAddressModel =
                        data.getSerializableExtra("deliveryAddressModel") as DeliveryAddress
                    deliveryAddress = deliveryAddressModel
                    txtDeliveryAddress.text = deliveryAddressModel.address
                    txtDeliveryPhoneNumber.text = deliveryAddressModel.phoneUser
                }
            }
        }
    }

    /**
     * Passes the current user to the PIN screen. A result with status true marks isPin, and the
     * spinner is hidden whatever the result.
     */
    private fun startActivitySetPin() {
        val intent = Intent(this, SetChangePinActivity::class.java)
        intent.putExtra("user", myUser as Serializable?)
        activityLauncher.launch(intent) {
            progressLoading.visibility = View.GONE
            if (it.resultCode == RESULT_OK) {
                val data = it.data
                if (data != null) {
                    if (data.hasExtra("status")) if (data.getBooleanExtra("status", false)) isPin = true
                }
            }
        }
    }

    /**
     * A new dialog instance is shown on each tap, built from the entries and payment history
     * loaded with the profile.
     */
    private fun loadPaymentDialog(
        dataPayment: List<PaymentDialog>,
        paymentHistories: List<PaymentHistory>
    ) {
        PaymentMethodDialogFragment.newInstance(
            dataPayment,
            paymentHistories,
            checkShipping
        )
            .show(
                supportFragmentManager,
                "PaymentMethodDialogFragment"
            )
    }

    /**
     * Receives the chosen method's label, key and logo. A card clears earlier details and opens
     * the card form, and orangepay opens the Orange dialog. The logo is either an Int drawable
     * resource or a String loaded through Glide into the image's background.
     */
    override fun onPayByWallet(
        typePay: String?,
        type: String?,
        paymentLogo: Any?
    ) {
        checkPayOnline = false
        setPaymentMethod.text = typePay
        // type must be non-null because of the !!.
        paymentType = type!!
        if (type == "card") {
            hashMapPaymentInfo = HashMap()
            VisaMasterCardDialogFragment().newInstance("order")
                .show(supportFragmentManager, "VisaMasterCardDialogFragment")
        } else if (type == "orangepay") {
            OrangePayAlertDialog.newInstance(this, this, "order")
                .show(supportFragmentManager, "OrangePayAlertDialog")
        }

        when (paymentLogo) {
            is Int -> {
                imgPayment.setBackgroundResource(paymentLogo)
            }
            is String -> {
                Glide.with(this)
                    .load(paymentLogo)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            imgPayment.background = resource
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        }
    }

    override fun onaPayByPaymentHistory(paymentHistory: PaymentHistory?) {}

    /**
     * The map from the card form replaces any earlier payment details.
     */
    override fun onClickDone(
        hashMap: HashMap<String, Any>,
        dialog: BottomSheetDialogFragment
    ) {
        hashMapPaymentInfo = HashMap()
        hashMapPaymentInfo = hashMap
    }

    /**
     * OK clears the payment details, then reopens the card form when paymentType is "card", and
     * otherwise the Orange dialog.
     */
    private fun popToInputCardAgain(title: String?, message: String?, activity: Activity) {
        val alterDialog = AlertDialog.Builder(activity, R.style.DialogTheme)
        if (title != null) alterDialog.setTitle(title)
        alterDialog.setMessage(message)
        alterDialog.setPositiveButton(activity.getString(R.string.ok)) { _, _ ->
            hashMapPaymentInfo = HashMap()
            if (paymentType == "card") {
                VisaMasterCardDialogFragment().newInstance("order")
                    .show(supportFragmentManager, "VisaMasterCardDialogFragment")
            } else {
                OrangePayAlertDialog.newInstance(this, this, "order")
                    .show(supportFragmentManager, "OrangePayAlertDialog")
            }
        }
        alterDialog.show()
    }

    /**
     * Only the phone number is copied, into the "phone_number" key that postOrder checks. param
     * must contain "phone" because of the !!.
     */
    override fun onPaymentStart(param: HashMap<String, Any>?) {
        if (param != null) {
            hashMapPaymentInfo["phone_number"] = param["phone"]!!
        }
    }

    override fun onOpenPaymentMethod() {
    }

    override fun onPaymentFinish() {
    }
}
