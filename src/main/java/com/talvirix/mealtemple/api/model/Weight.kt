/*
 * Holds a numeric amount paired with a free-text unit label.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class Weight(
    val amount: Double,
    val unit: String
) : Serializable
