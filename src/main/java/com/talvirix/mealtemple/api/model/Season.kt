/*
 * Serializable named date span; plain class, so equality compares references.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

class Season(
    val id: Int,
    val name: String,
    val start_date: String,
    val end_date: String,
) : Serializable
