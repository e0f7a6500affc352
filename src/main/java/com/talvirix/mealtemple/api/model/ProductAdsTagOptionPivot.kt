/*
 * Links an ad product id to a tag option id and holds that link's value as a String.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class ProductAdsTagOptionPivot(var ads_product_id: Int, var tag_option_id: Int, var value: String): Serializable
