package com.fensaren.module_common.ui.view

/** What a login field takes: the account name, the password (hidden, Done key) or a phone number (digits). */
enum class LoginInputType {
    Account,
    Password,
    Phone
}
