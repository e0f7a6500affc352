/*
 * Holds one product listing as a mutable data class, with its seller, stock, price and currency,
 * location and distance, image lists, contacts, tag options, category and zones. Implementing
 * Serializable lets a whole instance be written through Java serialization.
 */
package com.talvirix.mealtemple.api.model

import com.talvirix.mealtemple.api.model.response.ZoneCountry
import java.io.Serializable

/**
 * Java serialization writes every stored field, so the Image, Contact, ProductAdsTagOption and
 * ZoneCountry elements held in these lists must also be serializable, or writing an instance fails
 * at runtime.
 */
data class ProductsAds(
    var id: Int,
    var name: String,
    var sku: String,
    var seller_id: Int,
    var description: String,
    var qty: Int,
    var price: Double,
    var currency: String,
    var latitute: String,
    var longitute: String,
    var timezone: String,
    var address: String,
    var location_detail: String,
    var email: String,
    var datatime: String,
    var is_approved: Int,
    var distance: Double,
    var thumbnails: ArrayList<Image>,
    var images: ArrayList<Image>,
    var currency_sign: String,
    var created_at: String,
    var contact: ArrayList<Contact>,
    var url: String,
    var tag_options: ArrayList<ProductAdsTagOption>,
    var tag_label: String,
    var cate_name: String,
    var tag_id: Int,
    var cate_id: Int,
    var zones: List<ZoneCountry>
) : Serializable
