/*
 * Holds one shopping product's identity, listing details, review counts and four flags as a
 * mutable, Serializable value.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

/**
 * Equality and hashCode cover all twelve fields, so changing any field changes the object's hash.
 */
data class ProductEShopping(
    var product_id : String,
    var title : String,
    var image : String,
    var brand : String,
    var price : Int,
    var num_offers_estimate : Int,
    var num_reviews: Int,
    var stars: Float,
    var fresh: Boolean,
    var prime: Boolean,
    var pantry: Boolean,
    var addon:Boolean
) : Serializable
