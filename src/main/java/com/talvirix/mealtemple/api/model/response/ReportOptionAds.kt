/*
 * Holds a mutable, serializable record with an integer id, a text option value, and created and
 * updated values kept as strings.
 */
package com.talvirix.mealtemple.api.model.response

import java.io.Serializable

data class ReportOptionAds(var id: Int,
                                var option_value: String,


                                var created_at: String,
                                var updated_at: String) : Serializable {
}
