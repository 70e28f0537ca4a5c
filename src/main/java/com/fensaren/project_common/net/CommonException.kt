package com.fensaren.project_common.net

/**
 * A call that reached the backend but did not give what was asked for; [msg] is the server's
 * message (or a description) shown to the user. The kinds below let callers tell the cases apart.
 */
open class CommonException(val msg: String? = null) : RuntimeException(msg)

/** The backend answered with a failure code. */
class CommonApiException(message: String? = null) : CommonException(message)

/** The call was not made: a parameter it needs is missing or the reply was unusable. */
class CommonParamException(message: String? = null) : CommonException(message)

/** The backend failed on its side. */
class CommonServerException(message: String? = null) : CommonException(message)

/** The backend answered success without the data. */
class CommonDataNullException(message: String? = null) : CommonException(message)

/** The bill was changed elsewhere since it was loaded (code 12038). */
class BillChangedException(message: String? = null) : CommonException(message)

/** Cancelling an offline payment was refused because the channel's transaction already went through (code 21021). */
class OfflinePayCancelRejectedChannelTxSucceededException(message: String? = null) : CommonException(message)
