package com.fensaren.data.table.exception

/** The table already holds as many QR codes as the shop may generate (backend code 12303). */
class GeneratedCodeLimitException : Exception()
