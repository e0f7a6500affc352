/*
 * Wraps a single Weight value as Serializable data describing a package.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class PackageDimensions(val weight: Weight) : Serializable
