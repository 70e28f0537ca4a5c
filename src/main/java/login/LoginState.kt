package login

/** A delivery platform account's login status ("valid" / "invalid"), as PlatformAccountRules emits it. */
typealias LoginState = platform.DeliveryLoginState
