package app.payment

/**
 * The channels the CRM top-up can't be paid with: the integrated terminal / hub channels
 * ([PayChannelFormatter.payChannels]), which need a card payment flow of their own.
 */
fun PayChannelFormatter.excludedEnums(): List<String> = payChannels
