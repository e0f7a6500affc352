/*
 * Serializable shipping address and recipient of one order, linked by order_id.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class OrderHasShippingAddress(
	val address_line1: String,
	val address_line2: Any,
	val city: String,
	val country: String,
	val created_at: String,
	val first_name: String,
	val id: Int,
	val last_name: String,
	val order_id: Int,
	val phone_number: String,
	val state: String,
	val updated_at: String,
	val zip_code: String
) : Serializable
