package com.fensaren.module_home.ui.view

import app.navigation.bar.HomeNavigationHelper

/** The helper object itself, as the banners reach it (HomeNavigationHelper.instance). */
internal val HomeNavigationHelper.instance: HomeNavigationHelper
    get() = this
