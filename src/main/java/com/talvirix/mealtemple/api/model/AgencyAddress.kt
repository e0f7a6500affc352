/*
 * Describes one address entry linked to an account, with name, postal lines, contact phone,
 * country fields, latitude and longitude held as strings, and creation, update and deletion
 * timestamps as strings.
 */
package com.talvirix.mealtemple.api.model

import java.io.Serializable

data class AgencyAddress(
    var id: Int,
    var account_id: Int,
    var first_name: String,
    var last_name: String,
    var address_line1: String,
    var address_line2: String,
    var zip_code: String,
    var city: String,
    var state: String,
    var country: String,
    var phone_number: String,
    var country_code: String,
    var country_id: Int,
    var created_at: String,
    var updated_at: String,
    var deleted_at: String,
    var name: String,
    var latitude: String,
    var longitude: String,
    var campus_name: String

) : Serializable
