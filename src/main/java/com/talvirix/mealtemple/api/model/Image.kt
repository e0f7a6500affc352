/*
 * Wraps a single image URL in a serializable holder.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class Image(var fullUrl: String) : Serializable
