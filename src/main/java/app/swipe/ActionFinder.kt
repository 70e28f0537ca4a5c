/*
 * Groups swipe actions into a left list and a right list.
 */
package app.swipe

internal data class ActionFinder(
    val left: List<SwipeAction>,
    val right: List<SwipeAction>
)
