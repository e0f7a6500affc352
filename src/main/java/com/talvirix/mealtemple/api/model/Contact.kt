/*
 * Holds a single contact value linked to an ads product by its ID.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class Contact(
    val id: Int,
    val ads_product_id: Int,
    val value: String
) : Serializable
