/*
 * Holds one read-only redeem option with its reward type, amount, points and currency.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

/**
 * Not a data class, so two instances are equal only if they are the same object.
 */
class Redeem(
    val id: Int,
    val reward_type_id: Int,
    val reward_type: String,
    val redeem_type: String,
    val currency_code: String,
    val redeem_amount: String,
    val point: String,
    val currency_sign : String
) : Serializable
