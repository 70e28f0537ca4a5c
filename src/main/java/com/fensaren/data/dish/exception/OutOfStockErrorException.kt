package com.fensaren.data.dish.exception

/** The dish (or one of its SKUs) is out of stock. */
class OutOfStockErrorException : Exception()
