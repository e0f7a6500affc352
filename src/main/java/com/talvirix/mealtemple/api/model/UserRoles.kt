/*
 * Serializable per-tier activity rule; money and credit amounts stay strings.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

/**
 * Plain class, so equals compares references, not fields.
 */
class UserRoles(
    val id: Int,
    val tier_id: Int,
    val activity: String,
    val activity_type: String,
    val currency_code: String,
    val money_spent: String,
    val activity_credit: String,
    val currency_sign: String,
    val money_voucher: String,
    val is_first_activity: Int
) : Serializable
