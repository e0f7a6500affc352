/*
 * Holds one product's details as a mutable record: descriptive text, image and video lists,
 * variants, ratings, flags, price, package dimensions, quantity and gift settings. Every property
 * has a default, so an instance can be built with no arguments and filled in later.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Defaults are evaluated per construction, so each instance gets its own empty lists and
 * PackageDimensions. Java serialization fails unless the objects in videos, all_variants,
 * variant_specifics and package_dimensions are serializable too. Generated equals and hashCode
 * cover every property, so mutating an instance held in a hash-based collection changes its hash.
 */
data class ProductEShoppingDetail(
    var timestamp: Int = 1,
    var status: String = "",
    var feature_bullets: ArrayList<String> = arrayListOf(),
    var title: String = "",
    var videos: ArrayList<Videos> = arrayListOf(),
    var aplus_html: String = "",
    var html_product_description: String = "",
    var product_description: String = "",
    var images: ArrayList<String> = arrayListOf(),
    var main_image: String = "",
    var product_details: ArrayList<String> = arrayListOf(),
    var brand: String = "",
    var categories: ArrayList<String> = arrayListOf(),
    var original_retail_price: Int = 0,
    var all_variants: ArrayList<AllVariants> = arrayListOf(),
    var tag_title: String = "",
    var variant_specifics: ArrayList<Variants> = arrayListOf(),
    var asin: String = "",
    var product_id: String = "",
    var retailer: String = "",
    var stars: Float = 0f,
    var review_count: Int = 0,
    var question_count: Int = 0,
    var num_offers: Int = 0,
    var fresh: Boolean = false,
    var pantry: Boolean = false,
    var handmade: Boolean = false,
    var digital: Boolean = false,
    var buyapi_hint: Boolean = false,
    var customer_images: ArrayList<String> = arrayListOf(),
    var parent_asin: String = "",
    var blank_box: String = "",
    var price: Int = 0,
    var package_dimensions: PackageDimensions = PackageDimensions(Weight(1.0, "")),
    var qty: Int = 0,
    var productOptionString: String = "",
    var addon: Boolean = false,
    var isGift: Boolean = false,
    var weightKG: Double = 0.0,
    var giftComment: String = ""
) : Serializable
