package component

/** Helper the checkout view model creates for its bill operations; it carries no state of its own. */
class BillHelper
