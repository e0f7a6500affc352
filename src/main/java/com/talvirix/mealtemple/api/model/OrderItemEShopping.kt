/*
 * Holds one order line item as immutable fields and is Serializable so it can be passed whole
 * between components; fields typed Any carry no compile-time type, so callers must check or cast
 * them.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

/**
 * price and product_wieght are Strings while after_price and default_price are Int, so numeric use
 * of them needs parsing.
 */
data class OrderItemEShopping (
	val after_price : Int,
	val comment : Any,
	val created_at : String,
	val created_by : Int,
	val default_price : Int,
	val deleted_at : Any,
	val deleted_by : Any,
	val discount : Int,
	val gift_message : Any,
	val id : String,
	val is_gift : Int,
	val item_total : Any,
	val order_id : Int,
	val price : String,
	val price_book_entry_id : Any,
	val product_image : String,
	val product_name : String,
	val product_sku : String,
	val qty : Int,
	val retailer : Any,
	val type : Any,
	val updated_at : String,
	val options : String,
	val updated_by: Int,
	val product_wieght: String
):Serializable
