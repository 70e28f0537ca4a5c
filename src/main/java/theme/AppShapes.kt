/*
 * Gives each corner-shape name the screens use one of four shared shapes from ShapeScale: 4dp,
 * 8dp, 12dp or fully round. Every property and function here returns the ShapeScale object itself
 * rather than building a new RoundedCornerShape. So a property and a function of the same name
 * give the identical instance, and changing a size in ShapeScale changes every name mapped to it
 * at once. Moving a name to another size only means pointing it at another ShapeScale member.
 */
package theme

import androidx.compose.foundation.shape.RoundedCornerShape

/**
 * The app's corner shapes, as the screens name them.
 * Screens read a shape either as a property or by calling it; where both forms are used, both
 * give the same shape. Values come from ShapeScale.
 */
object AppShapes {
    // 4dp corners
    fun checkbox(): RoundedCornerShape = ShapeScale.Small
    fun corner(): RoundedCornerShape = ShapeScale.Small
    fun orderTypeIconShape(): RoundedCornerShape = ShapeScale.Small
    fun priceBackgroundShape(): RoundedCornerShape = ShapeScale.Small
    fun remarkShape(): RoundedCornerShape = ShapeScale.Small
    /**
     * roundedSmall gives the 4dp Small shape, while rounded, rounded() and roundedShape() further
     * down give the 8dp Medium shape.
     */
    val roundedSmall: RoundedCornerShape = ShapeScale.Small
    val small: RoundedCornerShape = ShapeScale.Small
    fun small(): RoundedCornerShape = ShapeScale.Small
    fun smallShape(): RoundedCornerShape = ShapeScale.Small
    fun tag(): RoundedCornerShape = ShapeScale.Small
    fun tagShape(): RoundedCornerShape = ShapeScale.Small

    // 8dp corners
    val Button: RoundedCornerShape = ShapeScale.Medium
    fun borderShape(): RoundedCornerShape = ShapeScale.Medium
    fun button(): RoundedCornerShape = ShapeScale.Medium
    fun buttonShape(): RoundedCornerShape = ShapeScale.Medium
    val card: RoundedCornerShape = ShapeScale.Medium
    fun card(): RoundedCornerShape = ShapeScale.Medium
    val cardShape: RoundedCornerShape = ShapeScale.Medium
    fun cardShape(): RoundedCornerShape = ShapeScale.Medium
    fun containerShape(): RoundedCornerShape = ShapeScale.Medium
    fun contentShape(): RoundedCornerShape = ShapeScale.Medium
    fun fieldShape(): RoundedCornerShape = ShapeScale.Medium
    val inputBorder: RoundedCornerShape = ShapeScale.Medium
    fun inputBorderShape(): RoundedCornerShape = ShapeScale.Medium
    fun inputShape(): RoundedCornerShape = ShapeScale.Medium
    fun itemShape(): RoundedCornerShape = ShapeScale.Medium
    fun keyShape(): RoundedCornerShape = ShapeScale.Medium
    val medium: RoundedCornerShape = ShapeScale.Medium
    fun medium(): RoundedCornerShape = ShapeScale.Medium
    fun orderItemShape(): RoundedCornerShape = ShapeScale.Medium
    val rounded: RoundedCornerShape = ShapeScale.Medium
    fun rounded(): RoundedCornerShape = ShapeScale.Medium
    fun roundedShape(): RoundedCornerShape = ShapeScale.Medium
    fun tabButton(): RoundedCornerShape = ShapeScale.Medium
    fun tabGroup(): RoundedCornerShape = ShapeScale.Medium
    val totalBar: RoundedCornerShape = ShapeScale.Medium

    // 12dp corners
    val dialog: RoundedCornerShape = ShapeScale.Large
    /**
     * Besides large, dialog and dialogShape are the only names here on the 12dp Large shape.
     */
    fun dialog(): RoundedCornerShape = ShapeScale.Large
    val dialogShape: RoundedCornerShape = ShapeScale.Large
    fun dialogShape(): RoundedCornerShape = ShapeScale.Large
    val large: RoundedCornerShape = ShapeScale.Large
    fun large(): RoundedCornerShape = ShapeScale.Large

    // Fully rounded
    fun badge(): RoundedCornerShape = ShapeScale.Pill
    fun badgeShape(): RoundedCornerShape = ShapeScale.Pill
    fun chip(): RoundedCornerShape = ShapeScale.Pill
    /**
     * Pill rounds each corner by 50 percent of the shorter side. A 32dp-high badge therefore gets
     * 16dp corners and reads as a capsule, and circle only draws a circle when the component is
     * square.
     */
    val circle: RoundedCornerShape = ShapeScale.Pill
    val pill: RoundedCornerShape = ShapeScale.Pill
    fun pill(): RoundedCornerShape = ShapeScale.Pill
    fun pillShape(): RoundedCornerShape = ShapeScale.Pill
    fun searchBarShape(): RoundedCornerShape = ShapeScale.Pill
}
