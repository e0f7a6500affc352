/*
 * Carries e-shopping delivery pricing (fees, currency display values, VAT, delivery day) plus
 * lists of agency and user shipping addresses, all serializable.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

/**
 * Only the exchange rate is a Double; every other amount is a String, so it must be parsed before
 * any arithmetic.
 */
data class ExchangeEShopping(
	var amazon_delivery_fee: String,
	var currency: String,
	var currency_sign: String,
	var amazon_delivery_fee_formatted: String,
	var exchange_rate_per_eur_to_xaf: Double,
	var exchanged_delivery_fee: String,
	var price_per_kilogram: String,
	var custom_fee: String,
	var shipping_fee: String,
	var vat_as_percent: String,
	var delivery_day: String,
	var agency_address: List<AgencyAddress>,
	var user_shipping_address: List<AgencyAddress>
) : Serializable
