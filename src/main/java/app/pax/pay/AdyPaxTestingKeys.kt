package app.pax.pay

/** Cache keys of the LAN terminal's developer options. */
object AddNewAddressContentSingletons {
    /** Debug builds: charge the terminal with its testing card details instead of a real card. */
    fun sessionKey(): String = "ady_pax_use_testing_card_details"
}
