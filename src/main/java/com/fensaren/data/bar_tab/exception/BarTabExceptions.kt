package com.fensaren.data.bar_tab.exception

/** A bar tab with this name is already open (backend code 12031). */
class BarTabExistException : Exception()

/** Bar tabs are switched off for the shop (backend code 28011). */
class BarTabUnOpenException : Exception()

/** The bar tab already has an order, so its empty order can't be cancelled (backend code 12024). */
class BarTabAlreadyHasOrderException : Exception()
