/*
 * Serializable data record of one sub-tag pointing at parent_id.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class SubTags(
    val id: Int,
    val parent_id: Int,
    val text: String,
    val type: String,
) : Serializable
