package component

/** Helper the checkout view model creates for its checkout operations; it carries no state of its own. */
class CheckoutHelper
