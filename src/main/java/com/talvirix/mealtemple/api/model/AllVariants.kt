/*
 * Groups the variant list that belongs to one product, identified by a string ID.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class AllVariants(
    val product_id: String,
    val variant_specifics: List<Variants>
) : Serializable
