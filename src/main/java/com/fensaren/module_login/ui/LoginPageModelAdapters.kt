package com.fensaren.module_login.ui

import com.fensaren.module_login.LoginViewModel

// The login page reads LoginViewModel's state through these getters.

internal fun LoginViewModel.getStage() = stage

/** The shop's logo image (LoginViewModel.shopName holds the locally cached logo). */
internal fun LoginViewModel.getShopName2() = shopName

internal fun LoginViewModel.getLoadState() = loadState

internal fun LoginViewModel.getNoPermission() = noPermission

/** Whether the login method's help dialog is up. */
internal fun LoginViewModel.getPinEntered() = pinEntered

internal fun LoginViewModel.getLoginMethod() = loginMethod

/** Runs [action] on the fifth click within a second (the hidden clear-database on the logo). */
internal fun LoginViewModel.onMultiClick(action: () -> Unit) = setMultiClickListener(action = action)
