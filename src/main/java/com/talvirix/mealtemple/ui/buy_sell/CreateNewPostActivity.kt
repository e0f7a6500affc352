/*
 * Builds and submits a buy/sell post form. The form is blank for a new post, or prefilled from a
 * ProductsAds in the intent when the action extra is "update". onCreate reads the intent extras,
 * fills the fields, builds one input row per category tag and wires the click handlers. Bottom
 * sheets for the zone and the tag options answer through onClickPopup and onClickClear, which
 * write into shared maps, while photos collect in listImage and image and extra phone rows keep
 * their text in hasMapPhone. On submit, initValueToPost gathers this state into one map, checks
 * the geocoded country against countryCode, then creates or updates the post through BuySellWs.
 */
package com.talvirix.mealtemple.ui.buy_sell

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.talvirix.mealtemple.R
import com.talvirix.mealtemple.api.Constant
import com.talvirix.mealtemple.api.MockupData
import com.talvirix.mealtemple.api.model.ProductsAds
import com.talvirix.mealtemple.api.model.SubTags
import com.talvirix.mealtemple.api.model.TagHasTagOption
import com.talvirix.mealtemple.api.model.response.ZoneCountry
import com.talvirix.mealtemple.api.request.BuySellWs
import com.talvirix.mealtemple.helper.Util
import com.talvirix.mealtemple.ui.base.BaseActivity
import com.talvirix.mealtemple.ui.base.BaseCameraActivity
import com.talvirix.mealtemple.ui.base.ListStringBottomDialogFragment
import com.talvirix.mealtemple.ui.buy_sell.adapter.PhotoAdapter
import com.talvirix.mealtemple.ui.home.MapsActivity
import com.talvirix.mealtemple.ui.home.OrderCompletedActivity
import java.io.IOException
import java.util.Locale
import java.util.StringTokenizer

class CreateNewPostActivity : BaseActivity(), ListStringBottomDialogFragment.OnClickAllAction {

    private var titlePostTv: TextInputEditText? = null
    private var descriptionTV: EditText? = null
    private var priceTv: EditText? = null
    private var phoneTv1: TextInputEditText? = null
    private var phoneTv2: TextInputEditText? = null
    private var phoneTv3: TextInputEditText? = null
    private var locationTv: TextView? = null
    private var progressLoading: View? = null
    /**
     * Holds the tag field whose bottom sheet was opened last. onClickPopup and onClickClear write
     * into it and read its hint, so it must be set before the sheet is shown.
     */
    private var editText1: TextInputEditText? = null
    private var zoneTv : TextInputEditText? = null

    private lateinit var recyclerView: RecyclerView
    private var adapter : PhotoAdapter? = null

    /**
     * Sent as latitute and longitute. On update they come from the product, otherwise from
     * BaseActivity's latitude and longitude, and a map screen result replaces them.
     */
    private var lat: Double = 0.0
    private var lng: Double = 0.0

    private var isClickZone = false

    /**
     * listImage holds the bitmaps shown in the grid, and image holds their Util.convert strings,
     * added in the same steps. Only image is sent with the post.
     */
    private var listImage = ArrayList<Bitmap>()
    private var listCategoryTag = ArrayList<TagHasTagOption>()
    private var image = ArrayList<String>()
    /**
     * Set only when the intent carries product_ads. The update paths dereference it with !!, so
     * action "update" needs this extra as well.
     */
    private var productAds : ProductsAds?= null

    /**
     * idTagOption is the id of the tag whose sheet is open. listTagOption maps a tag id to its
     * chosen or typed value and is sent as tag_options.
     */
    private var idTagOption: String? = null
    private var listTagOption = HashMap<String?, String?>()
    private var listSubTag = ArrayList<SubTags>()

    /**
     * Keyed by a tag field's hint, which is the tag text plus "*". The value is the sub tag
     * position handed to the sheet as its preselection, with 0 meaning none.
     */
    private var hashMapSavePosition = HashMap<String, Int>()
    /**
     * Counts the extra phone rows on screen. The add button only adds a row while it is below 2,
     * and removing a row lowers it.
     */
    private var posit = 0
    /**
     * Counts the images added from Glide or the camera screen and is handed to PhotoAdapter.
     * Deleting a photo does not lower it.
     */
    private var post = 0
    private var REQUEST_MAP = 1950

    /**
     * Sent as location_detail and shown in locationTv.
     */
    private var fullAddress = ""
    /**
     * The value "update" switches onCreate to the prefill path and submit to updateProductAds.
     */
    private var action = ""

    /**
     * Set while building a tag's sub tag list and passed as that sheet's action string.
     * onClickPopup compares against it, and actionZone marks zone answers instead.
     */
    private var idSubTag: String? = null
    private var idTag: String? = null
    private var nameTag: String? = null
    private var nameCate : String? = null

    /**
     * Submit is blocked while this is false and listSubTag is not empty.
     */
    private var isClickOption = false
    private var listPhone = ArrayList<String>()
    /**
     * Maps a phone row index to "+code number", or to an empty string when the row's text is
     * cleared.
     */
    private val hasMapPhone = HashMap<Int, String>()

    private var tag: String? = null

    /**
     * zoneList comes from the intent. positionZone is the preselected row of the zone sheet and is
     * updated from each zone answer.
     */
    private var zoneList = ArrayList<ZoneCountry>()
    private var positionZone = 0
    private var actionZone = "location"
    /**
     * Maps a zone name to its id, so that submit can turn the zone field's text back into zone_id.
     */
    private var hashMapZone = HashMap<String, Int>()

    lateinit var imageView : ImageView

    lateinit var cameraTv : TextView

    lateinit var fragmentImage : FrameLayout

    private lateinit var linearLayoutImage : LinearLayout

    private lateinit var linearPhone: LinearLayout

    private lateinit var countryCodes: CountryCodePicker

    /**
     * The order of steps matters: the update prefill reads zoneList, and the tag loop reads
     * productAds, so both extras are loaded before they are used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creat_product)

        /** Toolbar*/
        val title: TextView = findViewById(R.id.title)
        val btnBack: ImageView = findViewById(R.id.backButton)

        /** Product Category */
        val cateProduct: TextInputEditText = findViewById(R.id.text_cate)
        val txtLabelCategory: TextInputLayout = findViewById(R.id.hin)

        val nameProduct: TextInputEditText = findViewById(R.id.name_tex)
        val btnSubmitPost : MaterialButton = findViewById(R.id.btn_submit)
        countryCodes = findViewById(R.id.ccps)
        val moneyTv: TextView = findViewById(R.id.currency_Tex)
        val findLocal: RelativeLayout = findViewById(R.id.findLocation)

        progressLoading = findViewById(R.id.loading_progress)
        locationTv = findViewById(R.id.location)
        zoneTv = findViewById(R.id.txtZone)
        titlePostTv = findViewById(R.id.title_post)
        priceTv = findViewById(R.id.price_post)
        descriptionTV = findViewById(R.id.description_post)
        phoneTv1 = findViewById(R.id.phone_texs)
        linearLayoutImage = findViewById(R.id.image_lea)
        imageView = findViewById(R.id.upload_image)
        cameraTv = findViewById(R.id.ext_camera)
        fragmentImage = findViewById(R.id.frame_image)
        recyclerView = findViewById(R.id.list_photo)
        val mLinearTag : LinearLayout = findViewById(R.id.linearLayout)
        linearPhone = findViewById(R.id.linear_phone)
        val addPhone: ImageView = findViewById(R.id.add_phone)

        // The photo grid stays hidden until the first image is added, so the placeholder frame
        // shows.
        recyclerView.visibility = View.GONE

        // Every extra is optional. If tagHasTagOption is missing, listCategoryTag stays empty and
        // no tag rows are built.
        if (intent.hasExtra("tagHasTagOption")) {
            val listTagOption = intent.getSerializableExtra("tagHasTagOption") as ArrayList<TagHasTagOption>
            this.listCategoryTag = listTagOption
        }

        if (intent.hasExtra("zoneList")) {
            val listZone = intent.getSerializableExtra("zoneList") as ArrayList<ZoneCountry>
            this.zoneList = listZone
        }

        if (intent.hasExtra("nameTag")) {
            val tag = intent.getStringExtra("nameTag")
            nameTag = tag
        }

        if (intent.hasExtra("nameCate")) {
            val cate = intent.getStringExtra("nameCate")
            nameCate = cate
        }

        if (intent.hasExtra("tagId")) {
            val id = intent.getStringExtra("tagId")
            idTag = id
        }

        if (intent.hasExtra("title")) {
            val titleToolbar = intent.getStringExtra("title")
            title.text = titleToolbar
        } else {
            title.text = getString(R.string.new_post)
        }

        /** Action Update */
        if (intent.hasExtra("action")) {
            action = intent.getStringExtra("action").toString()
        }

        // Update prefill. Each image is loaded by Glide on its own, and the grid is built once,
        // when the count of loaded bitmaps equals the product's image count; for example, with
        // three images it runs after the third callback. Callback order, not the product's list
        // order, decides the order in listImage.
        if (intent.hasExtra("product_ads")) {
            productAds = (intent.getSerializableExtra("product_ads") as ProductsAds?)!!
            for (productImage in productAds!!.images) {
                Glide.with(this).asBitmap().load(productImage.fullUrl)
                    .into(object : CustomTarget<Bitmap?>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                            listImage.add(resource)
                            image.add(Util.convert(resource))
                            post += 1
                            if (productAds!!.images.size == listImage.size) {
                                initRecyclerView(listImage,post)
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }

            // positionZone is counted up to and including the matching zone, so a match on the
            // third zone leaves it at 3. The name and id are also put into hashMapZone so that
            // submit can find the id.
            for (i in zoneList) {
                positionZone ++
                if (i.id == productAds!!.zones[0].id) {
                    zoneTv?.setText(i.name)
                    hashMapZone[i.name] = i.id
                    break
                }
            }

            nameCate = productAds!!.cate_name
            txtLabelCategory.hint = "${getString(R.string.items_category)} *:  ${productAds!!.cate_name}"
            cateProduct.setText(productAds!!.tag_label)
            // Coordinates, tag id and address are taken from the product, so an unchanged update
            // sends them back as they were.
            lat = productAds!!.latitute.toDouble()
            lng = productAds!!.longitute.toDouble()
            idTag = productAds!!.tag_id.toString()
            fullAddress  = productAds!!.location_detail
            titlePostTv?.setText(productAds!!.name)
            priceTv?.setText(productAds!!.price.toString())
            // The first contact fills the main phone field. A second and a third contact become
            // extra rows, each passed through splitPhoneNumber to drop its country code, and any
            // contact past three is not shown.
            phoneTv1?.setText(splitPhoneNumber(productAds!!.contact[0].value))

            if (productAds!!.contact.size == 2) {
                addViewPhoneNumber(splitPhoneNumber(productAds!!.contact[1].value))
            } else if (productAds!!.contact.size == 3) {
                addViewPhoneNumber(splitPhoneNumber(productAds!!.contact[1].value))
                addViewPhoneNumber(splitPhoneNumber(productAds!!.contact[2].value))
            }

            descriptionTV?.setText(productAds!!.description)
            locationTv?.setText(productAds!!.location_detail)
        }

        // The new-post defaults come from BaseActivity's location and the delivery address. In
        // update mode the product values set above are kept.
        if (action != "update") {
            txtLabelCategory.hint = "${getString(R.string.items_category)} *:  $nameCate"
            cateProduct.setText(nameTag)
            lat = latitude
            lng = longitude
            locationTv?.text = MockupData.DELIVERY_ADDRESS
            fullAddress  = MockupData.DELIVERY_ADDRESS
        }

        // The main country picker is fixed to countryCode and is not clickable, so the main phone
        // always gets that prefix.
        nameProduct.setText(MockupData.USER_NAME)
        moneyTv.text = Constant.getConfig().currencySign
        countryCodes.setDefaultCountryUsingNameCodeAndApply(countryCode)
        countryCodes.isClickable = false

        // One selectable or free-text field is built per category tag. listSubTag ends holding the
        // sub tags of the last tag in the list, and the submit check compares against that list.
        for (i in listCategoryTag) {
            listSubTag = i.sub_tags
            val relativeTag = RelativeLayout(this)
            val inTag = TextInputLayout(this)
            val editText = TextInputEditText(this)
            val ivArrowRight = ImageView(this)
            editText.isLongClickable = false
            // Each row is a card RelativeLayout that holds an arrow on the right and a borderless
            // TextInputLayout wrapping the text field. The field's hint, the tag text plus "*", is
            // also its key in hashMapSavePosition.
            val p1 = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            p1.setMargins(
                0,
                0,
                0,
                Util.dpToPx(
                    this,
                    10
                )
            )
            relativeTag.layoutParams = p1
            relativeTag.setBackgroundResource(R.drawable.card_view)

            val p2 = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            p2.setMargins(
                Util.dpToPx(
                    this,
                    10
                ), 0, Util.dpToPx(
                    this,
                    20
                ), 0
            )
            inTag.layoutParams = p2
            inTag.setBoxStrokeWidth(0)
            inTag.setBoxStrokeWidthFocused(0)
            val p3 = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            editText.setPadding(0, Util.dpToPx(this, 30), 0, Util.dpToPx(this, 5))
            editText.setBackgroundResource(R.color.transparent)
            editText.hint = i.text + "*"
            editText.textSize = 15F
            editText.layoutParams = p3
            val typeface = ResourcesCompat.getFont(this,R.font.lexend_deca_regular_title)
            editText.typeface = typeface

            val p4 = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            p4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            p4.addRule(RelativeLayout.CENTER_VERTICAL)
            p4.addRule(RelativeLayout.ALIGN_PARENT_END)
            p4.setMargins(
                0,
                0,
                Util.dpToPx(this, 20),
                0
            )
            ivArrowRight.layoutParams = p4
            relativeTag.addView(ivArrowRight)
            relativeTag.addView(inTag)
            inTag.addView(editText)
            mLinearTag.addView(relativeTag)

            // A tag that already has a stored option shows that value and gets an entry in
            // listTagOption. isClickOption turns true as soon as any tag matches. The saved
            // position counts from 1, so a value equal to the second sub tag's text stores 2.
            if (action == "update") {
                for (z in productAds!!.tag_options) {
                    if (i.id == z.id) {
                        isClickOption = true
                        editText.setText(z.pivot.value)
                        listTagOption[i.id.toString()] = z.pivot.value
                        var position = 0
                        for (j in i.sub_tags) {
                            position++
                            if (z.pivot.value == j.text) {
                                hashMapSavePosition[i.text + "*"] = position
                            }
                        }
                        break
                    }
                }
            } else {
                // New posts start every tag with no preselected sub tag.
                hashMapSavePosition[i.text + "*"] = 0
            }

            // Tags with sub tags become picker rows that open a bottom sheet of sub tag texts.
            // Tags without sub tags are free text, tracked by the TextWatcher below.
            if (i.sub_tags.isNotEmpty()) {
                ivArrowRight.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24)
                editText.setOnClickListener {
                    editText1 = editText
                    idTagOption = i.id.toString()
                    val listSub = ArrayList<String>()
                    for (j in i.sub_tags) {
                        val name = j.text
                        // This is overwritten on each pass, so after the loop it holds the id of
                        // the tag's last sub tag. That id becomes the sheet's action.
                        idSubTag = j.id.toString()
                        listSub.add(name)
                    }

                    // The sheet opens only when idSubTag has been set and the field's hint has a
                    // saved position.
                    idSubTag?.let { iD ->
                        hashMapSavePosition[i.text + "*"]?.let { position ->
                            loadPopUpSelected(
                                listText = listSub,
                                position = position,
                                action = iD,
                                title = i.text
                            )
                            // Opening a sheet when all tags but one already have values marks the
                            // options as complete. For example, with 3 tags and 2 entries in
                            // listTagOption this sets isClickOption before any choice is made.
                            if (listCategoryTag.size - 1 == listTagOption.size) {
                                isClickOption = true
                            }
                        }
                    }
                }

                // With focus off and TYPE_NULL, no keyboard appears, so the field works only as a
                // tap target.
                editText.isFocusable = false
                editText.isClickable = true
                editText.inputType = InputType.TYPE_NULL
            } else {
                editText.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    // Clearing the field removes the tag's entry, so tag_options never carries an
                    // empty free-text value.
                    override fun afterTextChanged(s: Editable) {
                        if (s.toString() == "") {
                            listTagOption.remove(i.id.toString())
                        } else {
                            listTagOption[i.id.toString()] = s.toString()
                        }
                    }
                })
            }
        }

        // Allows at most two extra rows, so at most three phones in all.
        addPhone.setOnClickListener {
            if (posit < 2) {
                addViewPhoneNumber("")
            }

        }

        btnBack.setOnClickListener {
            finish()
        }

        // The camera screen is only opened on API 23 and above; on older devices the tap does
        // nothing.
        fragmentImage.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showPictureDialog()
            }
        }

        // Opens the map at the current coordinates. On RESULT_OK with data, a missing lat or lng
        // falls back to BaseActivity's location and a missing address to the delivery address. A
        // cancel leaves all three as they were.
        findLocal?.setOnClickListener {
            val intent = Intent(this, MapsActivity::class.java)
            intent.putExtra("gotoMap","gotoMap")
            intent.putExtra("userLat", lat)
            intent.putExtra("userLng", lng)
            activityLauncher.launch(intent) {result->
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    lat = if (result.data!!.hasExtra("lat")) {
                        result.data!!.getDoubleExtra("lat", 0.0)
                    } else {
                        latitude
                    }

                    lng = if (result.data!!.hasExtra("lng")) {
                        result.data!!.getDoubleExtra("lng", 0.0)
                    } else {
                        longitude
                    }

                    fullAddress = if (result.data!!.hasExtra("delivery_address")) {
                        result.data!!.getStringExtra("delivery_address").toString()
                    } else {
                        MockupData.DELIVERY_ADDRESS
                    }

                    locationTv?.text = fullAddress
                }
            }
        }

        // Rebuilds the name list on every tap and refills hashMapZone, so each listed name can be
        // mapped back to an id on submit.
        zoneTv?.setOnClickListener {
            val listZoneName = ArrayList<String>()
            for (i in zoneList){
                listZoneName.add(i.name)
                hashMapZone[i.name] = i.id
            }

            isClickZone = true
            val fragment = ListStringBottomDialogFragment()
            fragment.newInstance(
                positionZone,
                listZoneName,
                getString(R.string.zone),
                actionZone
            ).show(supportFragmentManager, "ListStringBottomDialogFragment")
        }

        // The user id is read once, at creation. While it is empty, the submit button does
        // nothing.
        val userId = Util.getString("user_id",this)
        btnSubmitPost.setOnClickListener {
            if (userId.isNotEmpty()) {
                progressLoading?.visibility = View.VISIBLE
                // The checks run in order: tag options, then zone, then the checks inside
                // initValueToPost. The progress view is shown first and hidden again on each
                // failure.
                if (listSubTag.isNotEmpty() && !isClickOption) {
                    Toast.makeText(this, getString(R.string.please_select_tap_option), Toast.LENGTH_LONG).show()
                    progressLoading?.visibility = View.GONE
                } else if (zoneTv?.text.toString() == "") {
                    Toast.makeText(this, getString(R.string.please_select_zone), Toast.LENGTH_LONG).show()
                    progressLoading?.visibility = View.GONE
                } else {
                    // For example, a picker code of "+44" and the text "7700900123" give "+44
                    // 7700900123".
                    val phone = "${countryCodes.fullNumberWithPlus} ${phoneTv1?.text}"
                    initValueToPost(phone)
                }
            }
        }

    }

    /**
     * Adds one extra phone row under linearPhone, prefilled with phone. The add button passes an
     * empty string, and the update prefill passes the stored number.
     */
    private fun addViewPhoneNumber(phone: String) {
        // The counter is raised before the row is built. Each row takes the key after the highest
        // one in hasMapPhone, so the first extra row gets index 1 and is stored under key 1.
        posit++
        val relative = LinearLayout(this)
        val p1 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        p1.setMargins(0, 0, 0, Util.dpToPx(this, 10))
        relative.layoutParams = p1
        relative.setBackgroundResource(R.drawable.card_view)

        // Rows keep the keys they were given: with keys 1 and 2 in use, removing 1 and then adding
        // a row gives key 3.
        relative.addView(postPhone((hasMapPhone.keys.maxOrNull() ?: 0) + 1, relative, phone))
        linearPhone.addView(relative)


    }

    // Drops the leading token (the country code) and all whitespace from a stored phone number
    private fun splitPhoneNumber (phone  : String): String {
        // Example: "+44 77 009 00123" has first token "+44", leaving " 77 009 00123", which
        // becomes "7700900123" once whitespace is removed. A blank string has no token, so
        // nextToken throws.
        val trimPhone = StringTokenizer(phone).nextToken()
        return phone.substring(phone.indexOf(trimPhone) + trimPhone.length).replace("\\s+".toRegex(), "")
    }

    /**
     * Opens the list sheet with position preselected. The action string is what onClickPopup and
     * onClickClear compare to decide whether an answer is for the zone or for a tag.
     */
    private fun loadPopUpSelected(listText : ArrayList<String>, title : String, position: Int,action : String) {
        val fragment = ListStringBottomDialogFragment()
        fragment.newInstance(
            position,
            listText,
            title,
            action
        ).show(supportFragmentManager, "SortByBuySellBottomDialogFragment")
    }

    /**
     * Zone answers set the zone text and remember the position. Any other action is a tag option
     * for the field in editText1, stored under idTagOption.
     */
    override fun onClickPopup(txtChoose: String?, posit: Int, action: String) {
        if (actionZone == action) {
            zoneTv?.setText(txtChoose)
            positionZone = posit
        } else {
            // Saved under the open field's hint, so reopening that field preselects the same row.
            hashMapSavePosition[editText1?.hint.toString()] = posit
            tag = txtChoose
            listTagOption[idTagOption] = txtChoose
            // A choice also completes the options once every option of the tag has a value.
            if (listTagOption.size == listCategoryTag.size) {
                isClickOption = true
            }

            // The text is written only when the action equals idSubTag, the value set when this
            // tag's sheet was opened.
            if (idSubTag == action) {
                editText1?.setText(tag)
            }
        }
    }

    /**
     * Zone clears empty the zone field, which then fails the zone check on submit. Tag clears
     * reset the saved position to 0 and drop the tag's option.
     */
    override fun onClickClear(action: String, position: Int) {
        if (actionZone == action) {
            zoneTv?.setText("")
            positionZone = position
        } else {
            hashMapSavePosition[editText1?.hint.toString()] = 0
            listTagOption.remove(idTagOption)
            editText1?.setText("")
        }
    }

    /**
     * Handles both result extras if they are present: image_path is read through MediaStore, and
     * select_image through BaseCameraActivity.getImageGallery. Each one raises post and rebuilds
     * the grid.
     */
    private fun showPictureDialog() {
        val intent = Intent(this, BaseCameraActivity::class.java)
        activityLauncher.launch(intent) {result->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                if (result.data!!.hasExtra("image_path")) {
                    val path = result.data!!.getStringExtra("image_path")

                    val contentUri = Uri.parse(path)

                    var bitmap : Bitmap? = null
                    // A read failure is only printed, and the bitmap stays null, so nothing is
                    // added to listImage.
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, contentUri)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    post +=1
                    if (bitmap != null) {
                        listImage.add(bitmap)
                    }
                    image.add(Util.convert(bitmap))
                    initRecyclerView(listImage, post)
                }

                if (result.data!!.hasExtra("select_image")) {
                    val contentUri = Uri.parse(result.data!!.getStringExtra("select_image"))
                    val bitmap =  BaseCameraActivity.getImageGallery(contentUri,this)
                    post += 1
                    listImage.add(bitmap)
                    image.add(Util.convert(bitmap))
                    initRecyclerView(listImage, post)
                }
            }
        }
    }

    /**
     * Swaps the placeholder for a single-row horizontal grid and builds a new PhotoAdapter on each
     * call. It then scrolls to the newest photo.
     */
    private fun initRecyclerView(listPhoto: List<Bitmap>, post:Int) {
        recyclerView.visibility = View.VISIBLE
        fragmentImage.visibility = View.GONE
        linearLayoutImage.visibility = View.GONE
        val layoutManager = GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = PhotoAdapter(listPhoto, post, itemClick,this)
        recyclerView.scrollToPosition(listPhoto.size - 1)
    }

    private val itemClick = object : PhotoAdapter.ItemClickPhoto {
        // A photo is removed only when the adapter's post equals this activity's post. It is taken
        // out of listImage, and its Util.convert string out of image. When the last photo is gone,
        // the placeholder views return.
        override fun onItemClickDeletedPhoto(listPhoto: Bitmap, post: Int) {
            if (this@CreateNewPostActivity.post == post) {
                listImage.remove(listPhoto)
                image.remove(Util.convert(listPhoto))
            }
            adapter?.notifyDataSetChanged()
            initRecyclerView(listImage, post)
            if (listImage.isEmpty()) {
                imageView.setImageResource(R.color.white)
                recyclerView.visibility = View.GONE
                fragmentImage.visibility = View.VISIBLE
                linearLayoutImage.visibility = View.VISIBLE
            }
        }

        // Adding more photos from the grid is allowed only while the adapter's post is 5 or less,
        // and only on API 23 and above.
        override fun onItemClickUploadPhoto(post: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && post <= 5) {
                showPictureDialog()
            }
        }
    }

    /**
     * Collects the form into the request map, then checks the price, the images and the country
     * before it creates or updates. Each early return hides the progress view.
     */
    private fun initValueToPost(phone : String) {
        listPhone = ArrayList()
        val hashMap : HashMap<String, Any?> = HashMap()
        val title = titlePostTv?.text.toString()
        val description = descriptionTV?.text.toString()

        // Only a price of exactly "." is rejected here; any other text is sent as typed.
        if (priceTv?.text.toString() == ".") {
            progressLoading?.visibility = View.GONE
            Util.popupMessage(getString(R.string.transfer), getString(R.string.please_enter_amount), this)
            return
        }
        val price = priceTv?.text.toString()
        val currency = Constant.getConfig().currencyCode
        val country = countryCode
        // The zone id is looked up by the zone's display name in hashMapZone.
        val locationZoneId = if (zoneTv?.text.toString() != "") {
            hashMapZone[zoneTv?.text.toString()]
        } else {
            0
        }

        listPhone.add(phone)

        // Extra phones follow the main one in the map's iteration order, and rows with an empty
        // value are skipped.
        for(key in hasMapPhone.keys){
            if (hasMapPhone[key].toString() != "") {
                listPhone.add(hasMapPhone[key].toString())
            }
        }

        hashMap["zone_id"] = locationZoneId!!
        hashMap["name"] = title
        hashMap["description"] = description
        hashMap["country_code"] = country
        hashMap["price"] = price
        hashMap["currency"] = currency
        hashMap["location_detail"] = fullAddress
        hashMap["latitute"] = lat
        hashMap["longitute"] = lng
        hashMap["tag_id"] = idTag
        hashMap["type"] = nameCate
        hashMap["tag_options"] = listTagOption
        hashMap["phones"] = listPhone
        hashMap["images"] = image
        // The images check runs after the map is built, and a post with no photos stops here.
        if (image.isEmpty()) {
            progressLoading?.visibility = View.GONE
            Toast.makeText(this,getString(R.string.please_input_all_requied_fields), Toast.LENGTH_SHORT).show()
            return
        }

        // The post goes out only when the country found by geocoding lat and lng equals
        // BaseActivity's countryCode. A pin in another country shows the location error instead.
        if (validateProduct() == country) {
            if (action == "update") {
                updateProductAds(hashMap, productAds!!.id)
            } else {
                postNewProduct(hashMap)
            }

        } else {
            progressLoading?.visibility = View.GONE
            Util.popupMessage(getString(R.string.error), getString(R.string.it_seems_your_location), this)
        }

    }

    /**
     * On success this opens OrderCompletedActivity with the post_ads flag and the server message,
     * and this screen is not finished. On failure it shows the message in a toast.
     */
    private fun postNewProduct(hashMap: HashMap<String, Any?>) {
        BuySellWs().newPostProducts(this, hashMap, object : BuySellWs.PostProductCallBack {
            override fun onLoadingSuccessFully(message: String?) {
                progressLoading?.visibility = View.GONE
                val intent = Intent(this@CreateNewPostActivity,OrderCompletedActivity::class.java)
                intent.putExtra("post_ads", "actionPost")
                intent.putExtra("message", message)
                startActivity(intent)
            }

            override fun onLoadingFail(message: String?) {
                progressLoading?.visibility = View.GONE
                Toast.makeText(this@CreateNewPostActivity, message, Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * On success this sets RESULT_OK and finishes, so the screen that launched it receives the
     * result. On failure the form stays open with a toast.
     */
    private fun updateProductAds(hashMap: HashMap<String, Any?>, matchId: Int) {
        BuySellWs().updateOwnProductAds(this, matchId, hashMap, object : BuySellWs.PostProductCallBack {
            override fun onLoadingSuccessFully(message: String?) {
                progressLoading?.visibility = View.GONE
                Toast.makeText(this@CreateNewPostActivity, message, Toast.LENGTH_LONG).show()
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onLoadingFail(message: String?) {
                progressLoading?.visibility = View.GONE
                Toast.makeText(this@CreateNewPostActivity, message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Returns the ISO country code of the first address found for lat and lng, or an empty string
     * when there is none.
     */
    private fun validateProduct(): String {
        var country = ""
        val mGeocoder = Geocoder(this, Locale.getDefault())
        var addressList: List<Address>? = null

        try {
            addressList = mGeocoder.getFromLocation(lat, lng, 1)
            if (addressList != null && addressList.isNotEmpty()) {
                country = addressList[0].countryCode ?: ""
            }
        } catch (e: IOException) {
            Log.e(e.javaClass.name, "${e.message}")
            // When the geocoder fails with an IOException, the code from
            // Util.getCountryCodeFromSimCard is used instead.
            country = Util.getCountryCodeFromSimCard(this)
        }

        return country
    }

    /**
     * Inflates one phone row with a fixed country picker and records its value under indexEt in
     * hasMapPhone right away. A TextWatcher keeps that entry in step with the text.
     */
    private fun postPhone(indexEt : Int, linear: LinearLayout, phone : String): View {
        val view = layoutInflater.inflate(R.layout.layout_phone_et, null)
        val removePhone: ImageView = view.findViewById(R.id.remove_phone)
        val countryCode: CountryCodePicker = view.findViewById(R.id.ccpt)
        val phoneText: TextInputEditText = view.findViewById(R.id.phone_text)
        countryCode.setDefaultCountryUsingNameCodeAndApply(BaseActivity.countryCode)
        countryCode.isClickable = false
        phoneText.setText(phone)

        // For example, a prefill of "7700900123" with the picker on "+44" stores "+44 7700900123".
        hasMapPhone[indexEt] = "${countryCode.fullNumberWithPlus} $phone"

        // Removes the row from the layout and from hasMapPhone and lowers posit, so the add button
        // can create a row again.
        removePhone.setOnClickListener {
            linear.removeView(view)
            linearPhone.removeView(linear)
            hasMapPhone.remove(indexEt)
            posit--
        }

        phoneText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Clearing the text stores an empty string, which initValueToPost skips. Any other
            // text is stored with the picker's code in front.
            override fun afterTextChanged(s: Editable) {
                if (s.toString() == "") {
                    hasMapPhone[indexEt] =  s.toString()
                } else {
                    hasMapPhone[indexEt] = "${countryCode.fullNumberWithPlus} $s"
                }
            }
        })

        return view
    }
}
