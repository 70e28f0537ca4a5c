/*
 * Carries the URL of the privacy policy to display.
 */
package com.fensaren.module_common.model

data class PrivacyPolicyConfig(val url: String)
