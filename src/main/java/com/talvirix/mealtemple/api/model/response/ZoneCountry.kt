/*
 * Immutable, serializable record that ties a named entry to a country id and country code.
 */
package com.talvirix.mealtemple.api.model.response

import java.io.Serializable

/**
 * The fee is a String, so callers must parse it before doing arithmetic.
 */
data class ZoneCountry(
    val id: Int,
    val country_id: Int,
    val name: String,
    val fee: String,
    val currency: String,
    val country_code: String
) : Serializable
