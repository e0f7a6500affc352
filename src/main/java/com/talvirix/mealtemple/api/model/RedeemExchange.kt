/*
 * Serializable record of one redeem exchange entry; amounts, flags and timestamps stay as strings,
 * and redeem_to nests Redeem items.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class RedeemExchange(
    val id: Int,
    val type: String,
    val user_type: String,
    val currency_code: String,
    val country_code: String,
    val redeem_amount: String,
    val active: String,
    val created_at: String,
    val updated_at: String,
    val deleted_at: String,
    val amount: String,
    val redeem_to: ArrayList<Redeem>
) : Serializable
