/*
 * Serializable tag-option record with a PivotCategory pivot and nested SubTags children.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class TagHasTagOption(
    val id: Int,
    val parent_id: Int,
    val text: String,
    val type: String,
    val pivot: PivotCategory,
    val sub_tags:ArrayList<SubTags>
    ): Serializable
