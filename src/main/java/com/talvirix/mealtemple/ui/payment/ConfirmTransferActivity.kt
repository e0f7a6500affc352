/*
 * Shows the details of a transfer passed in by the caller, then collects a four-digit PIN on an
 * on-screen keypad and returns it to that caller. The "code" extra, a serialized MyQRCode, fills
 * the name and account labels, and an optional "amount" string fills the amount label. Confirm
 * hides the details and slides up the PIN panel. Each keypad button edits the CirclePinField text,
 * and a TextWatcher ends the activity with a "pin" extra as soon as four digits are present.
 */
package com.talvirix.mealtemple.ui.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.poovam.pinedittextfield.CirclePinField
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.model.MyQRCode
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.szagurskii.patternedtextwatcher.PatternedTextWatcher

class ConfirmTransferActivity : BaseActivity() {
    /**
     * Only assigned when the "code" extra exists; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var myCode: MyQRCode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_tranfer)
        var sqPin = this.findViewById<CirclePinField>(R.id.squareField)

        if (intent.hasExtra("code")) {
            myCode = intent.getSerializableExtra("code") as MyQRCode
            val amount = intent.getStringExtra("amount")
            // The pattern watcher is attached before the account id is set below, so an id such as
            // 123456789 is shown as "123 456 789".
            this.findViewById<TextView>(R.id.txUserNumber).addTextChangedListener(PatternedTextWatcher("### ### ###"))
            if (amount != null) {
                this.findViewById<TextView>(R.id.txtTransferAmount).setText(Constant.config.currencySign+" "+Util.formatPrice(amount.toDouble()))
            }

            this.findViewById<TextView>(R.id.txtUserName).text = myCode.fullName
            this.findViewById<TextView>(R.id.txUserNumber).text = myCode.accountId
        }

        // Finishing without setResult hands the caller RESULT_CANCELED.
        this.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            finish()
        }
        // Hides the account row and the confirm buttons, then reveals the PIN panel with the
        // slide_up animation.
        this.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            this.findViewById<LinearLayout>(R.id.userNumberView).visibility = View.GONE
            this.findViewById<LinearLayout>(R.id.viewBtnConfirm).visibility = View.GONE
            this.findViewById<LinearLayout>(R.id.pinView).visibility = View.VISIBLE
            val slideUp = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up)
            this.findViewById<LinearLayout>(R.id.pinView).startAnimation(slideUp)
        }


        sqPin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Keys add one character per press, so the length passes through exactly 4 and the
                // PIN is returned as a string with RESULT_OK.
                if (s?.length == 4) {
                    // Return the entered PIN to the caller
                    val returnIntent = Intent()
                    returnIntent.putExtra("pin", s.toString())
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }

        })

        // Digit keys rebuild the full text and call setText, which triggers afterTextChanged on
        // every press.
        this.findViewById<Button>(R.id.button0).setOnClickListener {
            sqPin.setText(sqPin.text.toString() + "0")
        }

        this.findViewById<Button>(R.id.button0).setOnClickListener {
            sqPin.setText(sqPin.text.toString() + "0")
        }

        this.findViewById<Button>(R.id.button1).setOnClickListener {
            sqPin.setText(sqPin.text.toString() + "1")
        }

        this.findViewById<Button>(R.id.button2).setOnClickListener{
            sqPin.setText(sqPin.text.toString() + "2")
        }

        this.findViewById<Button>(R.id.button3).setOnClickListener {
            sqPin.setText(sqPin.text.toString() + "3")
        }

        this.findViewById<Button>(R.id.button4).setOnClickListener {
            sqPin.setText(sqPin.text.toString() + "4")
        }

        this.findViewById<Button>(R.id.button5).setOnClickListener {
            sqPin.setText(sqPin.text.toString() + "5")
        }

        this.findViewById<Button>(R.id.button6).setOnClickListener {
            sqPin.setText(sqPin.text.toString() + "6")
        }

        this.findViewById<Button>(R.id.button7).setOnClickListener {
            sqPin.setText(sqPin.text.toString() + "7")
        }

        this.findViewById<Button>(R.id.button8).setOnClickListener {
            sqPin.setText(sqPin.text.toString() + "8")
        }

        this.findViewById<Button>(R.id.button9).setOnClickListener {
            sqPin.setText(sqPin.text.toString() + "9")
        }

        // Backspace replaces the last character with nothing, for example "123" becomes "12"; the
        // length check keeps it from running on an empty field.
        this.findViewById<Button>(R.id.buttonClear).setOnClickListener {
            if (sqPin.text?.length != 0) {
                sqPin.setText(sqPin.text?.replace((sqPin.text?.length!!)-1,sqPin.text?.length!!,""))
            }
        }

        // Clears every entered digit at once.
        this.findViewById<Button>(R.id.buttonC).setOnClickListener {
            if (sqPin.text?.length != 0) {
                sqPin.setText("")
            }
        }

    }
}
