/*
 * Provides the fixed list of state choices and two checks that a form's tax ID or ID number
 * differs from one placeholder value.
 */
package com.fensaren.module_crm.invoice.ui

import com.fensaren.data.crm.model.AddressStateOptionModel

/**
 * Built once when the file loads; getStates returns this same read-only list on every call.
 */
private val STATES = listOf(
    AddressStateOptionModel("01", "Johor"),
    AddressStateOptionModel("02", "Kedah"),
    AddressStateOptionModel("03", "Kelantan"),
    AddressStateOptionModel("04", "Melaka"),
    AddressStateOptionModel("05", "Negeri Sembilan"),
    AddressStateOptionModel("06", "Pahang"),
    AddressStateOptionModel("07", "Pulau Pinang"),
    AddressStateOptionModel("08", "Perak"),
    AddressStateOptionModel("09", "Perlis"),
    AddressStateOptionModel("10", "Selangor"),
    AddressStateOptionModel("11", "Terengganu"),
    AddressStateOptionModel("12", "Sabah"),
    AddressStateOptionModel("13", "Sarawak"),
    AddressStateOptionModel("14", "Wilayah Persekutuan Kuala Lumpur"),
    AddressStateOptionModel("15", "Wilayah Persekutuan Labuan"),
    AddressStateOptionModel("16", "Wilayah Persekutuan Putrajaya"),
    AddressStateOptionModel("17", "Not Applicable"),
)

fun getStates() = STATES

/**
 * The comparison is exact and case-sensitive, so any other text counts as real, even the
 * placeholder with extra spaces.
 */
fun AddressFormState.hasRealTaxId(): Boolean =
    taxId.value != "EI00000000010"

/**
 * Uses the same exact comparison, against the idNumber placeholder.
 */
fun AddressFormState.hasRealIdNumber(): Boolean =
    idNumber.value != "000000000000"
