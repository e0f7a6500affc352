/*
 * Holds one rating and written review, linked to an ad product by ads_product_id.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class RateAndReview(
    var id: Int,
    var ads_product_id: Int,
    var rate: Float,
    var type: String,
    var review: String,
    var full_name: String,
    var created_at: String,
    var user_image: String
) : Serializable
