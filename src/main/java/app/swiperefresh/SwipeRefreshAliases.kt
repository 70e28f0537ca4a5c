package app.swiperefresh

/** Accompanist's swipe-refresh state under the name some callers import from here. */
typealias SwipeRefreshState = com.google.accompanist.swiperefresh.SwipeRefreshState
