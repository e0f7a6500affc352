/*
 * Represents one tag within a category, with its label, description, code and key name, plus its
 * attached tag options held as a list.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable
import java.util.ArrayList

data class BuySellCategoryTag(
    val id: Int,
    val category_id: Int,
    val label: String,
    val description: String,
    val country_id: String,
    val code: String,
    val tag_key_name: String,
    val tag_has_tag_option: ArrayList<TagHasTagOption>
) : Serializable
