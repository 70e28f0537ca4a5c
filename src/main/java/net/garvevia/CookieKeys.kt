/*
 * Holds the set-cookie header name and the SPC_CLIENTID cookie key.
 */
package net.garvevia

val setCookieKey = "set-cookie"
val clientIdKey = "SPC_CLIENTID"
