/*
 * Holds one product ad's full details, from price and currency to seller name, images, phones, tag
 * options and rating.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

/**
 * Serializable works here because the ArrayList and HashMap fields are themselves serializable,
 * and the data-class equals and copy cover every field.
 */
data class ProductsAdsDetail(
    var id: Int,
    var name: String,
    var sku: String,
    var description: String,
    var price: Double,
    var currency: String,
    var location_detail: String,
    var firstname: String,
    var lastname: String,
    var approved: Int,
    var zone: String,
    var images: ArrayList<String>,
    var currency_sign: String,
    var created_at: String,
    var phones: ArrayList<String>,
    var user_img: String,
    var tag_option: HashMap<String, String>,
    var average_rate: Int,
    var is_favorite: Boolean,
    var is_my_ad_product: Boolean
) : Serializable
