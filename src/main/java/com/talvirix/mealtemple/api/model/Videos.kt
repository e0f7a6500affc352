/*
 * Serializable data record of a video's url, duration string and vendor.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class Videos(
    val url: String,
    val duration: String,
    val vendor: String
) : Serializable
