/*
 * Names the main page to switch to, with an optional web page URL.
 */
package com.fensaren.module_common.model

data class MainChangePageEventModel(val mainPage: String, val webPageUrl: String?)
