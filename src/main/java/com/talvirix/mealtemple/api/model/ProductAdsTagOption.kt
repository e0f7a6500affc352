/*
 * Models a tag option plus a pivot record that links it to an ad product; every property is a var,
 * so instances can change after creation.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class ProductAdsTagOption (var id: Int,
                           var parent_id: Int,
                           var text: String,
                           var type: String,
                           var pivot: ProductAdsTagOptionPivot): Serializable
