/*
 * Serializable record: title, string start and end points, and nested UserRoles.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class Rewards(
    val id: Int,
    val title: String,
    val start_point: String,
    val end_point: String,
    val user_rules: ArrayList<UserRoles>
) : Serializable
