package com.fensaren.data.login.exception

import com.fensaren.project_common.net.CommonException

/** The account is not known to the backend. */
class AccountNotExistException(message: String? = null) : CommonException(message)

/** Account and password do not match. */
class LoginIncorrectAccountException(message: String? = null) : CommonException(message)

/** The account belongs to another country's service than this app's. */
class LoginWrongCountryException(message: String? = null) : CommonException(message)

/** The account exists but is disabled. */
class LoginUnavailableAccountException(message: String? = null) : CommonException(message)

/** The account's store has no POS service. */
class LoginWithStoreNoPosException(message: String? = null) : CommonException(message)

/** Too many login attempts in a short time. */
class LoginOperationTooFrequentException(message: String? = null) : CommonException(message)

/** No user of the shop has this PIN. */
class PinCodeInvalidException(message: String? = null) : CommonException(message)

/** The shop has PIN login turned off. */
class PinLoginNotSupportException(message: String? = null) : CommonException(message)
