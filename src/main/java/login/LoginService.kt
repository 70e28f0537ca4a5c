package login

/** The login service (v4.LoginService) under the package the bar tab page imports it from. */
typealias LoginService = v4.LoginService
