package com.fensaren.data.crm.exception

/*
 * Failures of the CRM backend calls, each mapped from one response code by CRMRepository, so that
 * callers can tell them apart with `is`.
 */

/** 41001: another customer already has this phone number. */
class RepeatPhoneErrorException : Exception()

/** 41002: another customer already has this email. */
class RepeatEmailErrorException : Exception()

/** 41003: a tag with this name already exists. */
class RepeatTagErrorException : Exception()

/** 41006: another customer already has this member card. */
class RepeatMemberCardErrorException : Exception()

/** 41007: an invoice was already issued for this order. */
class CrmRepeatedInvoicingException : Exception()

/** 41008: the invoice can no longer be cancelled. */
class CrmInvoicingCannotCanceledException : Exception()

/** 41009: no invoice can be issued for this order. */
class CrmInvoiceCannotIssuedException : Exception()
