/*
 * Serializable data pair of a dimension name and its value.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class Variants(
    val dimension: String,
    val value: String,
) : Serializable
