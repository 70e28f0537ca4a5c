/*
 * Pairs a reassignable swipe action with whether it sits on the right side.
 */
package app.swipe

internal data class SwipeActionMeta(var value: SwipeAction, var isOnRightSide: Boolean)
