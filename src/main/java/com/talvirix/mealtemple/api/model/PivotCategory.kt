/*
 * Pairs a tag id with one tag option id as Serializable data.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class PivotCategory (val tag_id: Int,
                     val tag_option_id: Int):Serializable
