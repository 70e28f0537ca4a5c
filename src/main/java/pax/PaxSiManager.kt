package pax

/** The PAX SI terminal client (app.pax.pay.PaxSiPayManager) under the name the bar tab page uses. */
typealias PaxSiManager = app.pax.pay.PaxSiPayManager
