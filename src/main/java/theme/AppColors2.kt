/*
 * Gives another set of colour names over the same BaseColors palette as AppColors. Each member is
 * a property or a no-argument function that returns one BaseColors entry, with no logic or state.
 * Because both objects read BaseColors, a palette change reaches every name in either object that
 * maps to the changed entry. Many names repeat AppColors names with the same entry, but not all of
 * them. highlightColor() is Primary here but Error there, and itemBackground() is HeaderBackground
 * here but Surface there.
 */
package theme

import androidx.compose.ui.graphics.Color

/**
 * The second set of colour names used by the newer screens, same light theme as AppColors.
 * Screens read a colour either as a property or by calling it; where both forms are used, both
 * give the same colour. Values come from BaseColors.
 */
object AppColors2 {
    // Accent: actions, selection, links, focus
    val accent: Color = BaseColors.Primary
    fun accent(): Color = BaseColors.Primary
    fun accentColor(): Color = BaseColors.Primary
    val accentText: Color = BaseColors.Primary
    fun activeColor(): Color = BaseColors.Primary
    /**
     * Checkbox names here give Primary when checked and Border for the outline (checkboxBorder()).
     * AppColors.checkboxUnchecked returns Disabled, a different entry from this border.
     */
    val checkboxChecked: Color = BaseColors.Primary
    fun confirmTipTextColor(): Color = BaseColors.Primary
    fun cursor(): Color = BaseColors.Primary
    fun doneKeyColor(): Color = BaseColors.Primary
    /**
     * It pairs with inputBorder() here and AppColors.unfocusedBorderColor(), both Border, so a
     * field switches from Border to Primary when it has focus.
     */
    fun focusedBorder(): Color = BaseColors.Primary
    fun highlight(): Color = BaseColors.Primary
    fun highlightColor(): Color = BaseColors.Primary
    fun iconTint(): Color = BaseColors.Primary
    fun indicator(): Color = BaseColors.Primary
    fun indicatorColor(): Color = BaseColors.Primary
    fun itemHighlightColor(): Color = BaseColors.Primary
    fun linkText(): Color = BaseColors.Primary
    val primary: Color = BaseColors.Primary
    fun primary(): Color = BaseColors.Primary
    fun primaryButton(): Color = BaseColors.Primary
    val primaryColor: Color = BaseColors.Primary
    fun primaryColor(): Color = BaseColors.Primary
    /**
     * Radio buttons switch between this Primary and radioUnselected() below, which returns
     * Disabled as it does in AppColors.
     */
    fun radioSelected(): Color = BaseColors.Primary
    fun refreshIndicator(): Color = BaseColors.Primary
    fun refreshIndicatorColor(): Color = BaseColors.Primary
    fun selected(): Color = BaseColors.Primary
    fun selectedBorder(): Color = BaseColors.Primary
    fun selectedItemColor(): Color = BaseColors.Primary
    fun selectedText(): Color = BaseColors.Primary
    /**
     * The unselected side is AppColors.unselectedTip (Border). selectedBorder() and
     * unselectedBorder switch between the same two entries.
     */
    val selectedTip: Color = BaseColors.Primary
    fun swipeRefreshBackground(): Color = BaseColors.Primary
    fun tint(): Color = BaseColors.Primary
    /**
     * This object has no thumb or off-track name; AppColors supplies thumb() (OnPrimary) and
     * switchOff() (Disabled).
     */
    fun trackColor(): Color = BaseColors.Primary
    /**
     * It uses the same entry as AppColors.buttonBackground(). Text on it comes from buttonText()
     * below (OnPrimary).
     */
    fun buttonBackground(): Color = BaseColors.Primary

    // Accent while pressed
    fun keyPressedBackground(): Color = BaseColors.PrimaryPressed

    // Light accent backgrounds (selected rows, tabs, tags)
    fun activeBackground(): Color = BaseColors.PrimaryLight
    /**
     * confirmKeyBackground() gives the light accent, whereas AppColors.confirmKeyColor() gives
     * full Primary. doneKeyColor() above stays on Primary.
     */
    fun confirmKeyBackground(): Color = BaseColors.PrimaryLight
    val selectedBackground: Color = BaseColors.PrimaryLight
    fun selectedBackground(): Color = BaseColors.PrimaryLight
    fun selectedRowColor(): Color = BaseColors.PrimaryLight

    // Text and icons on accent-filled buttons
    fun badgeText(): Color = BaseColors.OnPrimary
    fun buttonText(): Color = BaseColors.OnPrimary
    fun buttonTextColor(): Color = BaseColors.OnPrimary

    // Main text
    fun actionText(): Color = BaseColors.TextPrimary
    fun amountText(): Color = BaseColors.TextPrimary
    fun bodyColor(): Color = BaseColors.TextPrimary
    val bodyText: Color = BaseColors.TextPrimary
    fun bodyTextColor(): Color = BaseColors.TextPrimary
    fun changeColor(): Color = BaseColors.TextPrimary
    fun inputText(): Color = BaseColors.TextPrimary
    fun inputTextColor(): Color = BaseColors.TextPrimary
    fun itemContent(): Color = BaseColors.TextPrimary
    fun itemTitle(): Color = BaseColors.TextPrimary
    fun nameText(): Color = BaseColors.TextPrimary
    fun normalContent(): Color = BaseColors.TextPrimary
    val primaryText: Color = BaseColors.TextPrimary
    fun primaryText(): Color = BaseColors.TextPrimary
    fun tableText(): Color = BaseColors.TextPrimary
    val text: Color = BaseColors.TextPrimary
    fun text(): Color = BaseColors.TextPrimary
    val textBody: Color = BaseColors.TextPrimary
    fun textColor(): Color = BaseColors.TextPrimary
    val textHeader: Color = BaseColors.TextPrimary
    fun textInput(): Color = BaseColors.TextPrimary
    val textPrimary: Color = BaseColors.TextPrimary
    fun textPrimary(): Color = BaseColors.TextPrimary
    fun textRegular(): Color = BaseColors.TextPrimary
    fun textStrong(): Color = BaseColors.TextPrimary
    fun timeText(): Color = BaseColors.TextPrimary
    fun tipTextColor(): Color = BaseColors.TextPrimary
    fun title(): Color = BaseColors.TextPrimary
    fun titleColor(): Color = BaseColors.TextPrimary
    val titleText: Color = BaseColors.TextPrimary
    fun titleText(): Color = BaseColors.TextPrimary
    fun titleTextColor(): Color = BaseColors.TextPrimary
    fun valueColor(): Color = BaseColors.TextPrimary
    fun valueText(): Color = BaseColors.TextPrimary
    fun weightText(): Color = BaseColors.TextPrimary

    // Secondary text, labels, grey filled buttons
    fun bannerText(): Color = BaseColors.TextSecondary
    /**
     * headerTextColor() returns TextSecondary, while the textHeader property above returns
     * TextPrimary.
     */
    fun headerTextColor(): Color = BaseColors.TextSecondary
    fun itemAction(): Color = BaseColors.TextSecondary
    fun labelColor(): Color = BaseColors.TextSecondary
    fun labelText(): Color = BaseColors.TextSecondary
    fun neutral(): Color = BaseColors.TextSecondary
    fun orderTypeTextColor(): Color = BaseColors.TextSecondary
    fun remarkText(): Color = BaseColors.TextSecondary
    fun seatLabelText(): Color = BaseColors.TextSecondary
    fun secondary(): Color = BaseColors.TextSecondary
    val secondaryText: Color = BaseColors.TextSecondary
    fun secondaryText(): Color = BaseColors.TextSecondary
    fun secondaryTextColor(): Color = BaseColors.TextSecondary
    fun tagText(): Color = BaseColors.TextSecondary
    val textSecondary: Color = BaseColors.TextSecondary
    fun textSecondary(): Color = BaseColors.TextSecondary
    /**
     * Unselected text is TextSecondary, as in AppColors.unselectedText, against selectedText()
     * (Primary).
     */
    fun textUnselected(): Color = BaseColors.TextSecondary

    // Hints, placeholders, tertiary text
    fun hint(): Color = BaseColors.TextHint
    fun hintText(): Color = BaseColors.TextHint
    fun hintTextColor(): Color = BaseColors.TextHint
    /**
     * textGray() returns TextHint, while AppColors.gray() returns TextSecondary, so the two grey
     * names resolve differently.
     */
    fun textGray(): Color = BaseColors.TextHint
    fun textHint(): Color = BaseColors.TextHint
    fun textPlaceholder(): Color = BaseColors.TextHint

    // Disabled and unchecked controls
    fun buttonDisabled(): Color = BaseColors.Disabled
    fun disabled(): Color = BaseColors.Disabled
    fun disabledColor(): Color = BaseColors.Disabled
    fun disabledText(): Color = BaseColors.Disabled
    fun radioUnselected(): Color = BaseColors.Disabled

    // Disabled and ended backgrounds
    fun disabledBackground(): Color = BaseColors.DisabledBackground
    /**
     * Inactive backgrounds share DisabledBackground with disabled ones. AppColors' inactive text
     * names use TextHint.
     */
    fun inactiveBackground(): Color = BaseColors.DisabledBackground

    // Dividers and lines
    val divider: Color = BaseColors.Divider
    fun divider(): Color = BaseColors.Divider
    val dividerColor: Color = BaseColors.Divider
    fun dividerColor(): Color = BaseColors.Divider
    /**
     * lightDivider() is the plain Divider entry with no lighter shade applied.
     */
    fun lightDivider(): Color = BaseColors.Divider
    fun lineColor(): Color = BaseColors.Divider
    fun titleBarDivider(): Color = BaseColors.Divider
    fun verticalDividerColor(): Color = BaseColors.Divider

    // Borders and outlines
    fun border(): Color = BaseColors.Border
    fun borderColor(): Color = BaseColors.Border
    fun borderDefault(): Color = BaseColors.Border
    fun cardBorder(): Color = BaseColors.Border
    fun checkboxBorder(): Color = BaseColors.Border
    fun inputBorder(): Color = BaseColors.Border
    fun inputBorderColor(): Color = BaseColors.Border
    fun itemBorder(): Color = BaseColors.Border
    fun outline(): Color = BaseColors.Border
    val unselectedBorder: Color = BaseColors.Border
    fun unselectedBorder(): Color = BaseColors.Border

    // Page backgrounds and striped rows
    val background: Color = BaseColors.PageBackground
    fun background(): Color = BaseColors.PageBackground
    fun backgroundColor(): Color = BaseColors.PageBackground
    fun pageBackground(): Color = BaseColors.PageBackground
    fun normalBackground(): Color = BaseColors.PageBackground

    // Cards, dialogs and bars
    val cardBackground: Color = BaseColors.Surface
    fun cardBackground(): Color = BaseColors.Surface
    fun cardColor(): Color = BaseColors.Surface
    fun dialogBackground(): Color = BaseColors.Surface
    val surface: Color = BaseColors.Surface
    fun surface(): Color = BaseColors.Surface
    /**
     * Tooltips and the total bar sit on Surface, like cards and dialogs.
     */
    val tooltipBackground: Color = BaseColors.Surface
    val totalBarBackground: Color = BaseColors.Surface

    // Headers, panels, inputs, keys and chips
    fun bannerBackground(): Color = BaseColors.HeaderBackground
    /**
     * The clear key rests on HeaderBackground and changes to KeyPressed through
     * clearKeyPressedBackground(), as AppColors' number and delete keys do.
     */
    fun clearKeyBackground(): Color = BaseColors.HeaderBackground
    fun fieldBackground(): Color = BaseColors.HeaderBackground
    val headerBackground: Color = BaseColors.HeaderBackground
    fun headerBackground(): Color = BaseColors.HeaderBackground
    fun headerBackgroundColor(): Color = BaseColors.HeaderBackground
    fun inputBackground(): Color = BaseColors.HeaderBackground
    fun inputBackgroundColor(): Color = BaseColors.HeaderBackground
    fun itemBackground(): Color = BaseColors.HeaderBackground
    fun panelBackground(): Color = BaseColors.HeaderBackground
    fun remarkBackground(): Color = BaseColors.HeaderBackground
    fun specialKeyBackground(): Color = BaseColors.HeaderBackground
    fun specialKeyColor(): Color = BaseColors.HeaderBackground
    fun tagBackground(): Color = BaseColors.HeaderBackground

    // Keys while pressed
    fun clearKeyPressedBackground(): Color = BaseColors.KeyPressed

    // Errors, danger, offline, unpaid
    fun badgeBackground(): Color = BaseColors.Error
    fun danger(): Color = BaseColors.Error
    fun errorColor(): Color = BaseColors.Error
    fun errorText(): Color = BaseColors.Error
    fun failureTextColor(): Color = BaseColors.Error
    /**
     * Required-field marks share Error with error and failure text.
     */
    fun requiredMark(): Color = BaseColors.Error

    // Error backgrounds
    fun failureBackground(): Color = BaseColors.ErrorLight

    // Warning backgrounds
    val unsettledBackground: Color = BaseColors.WarningLight
    /**
     * Unsettled items pair this WarningLight fill with unsettledText (Warning). Settled items pair
     * settledBackground (SuccessLight) with settledText (Success).
     */
    fun unsettledBackground(): Color = BaseColors.WarningLight

    // Success, paid, settled, online
    fun connected(): Color = BaseColors.Success
    /**
     * The offline side is in AppColors, where disconnected() returns Error.
     */
    fun connectedColor(): Color = BaseColors.Success
    fun paidColor(): Color = BaseColors.Success
    val settledText: Color = BaseColors.Success
    fun settledText(): Color = BaseColors.Success
    fun successTextColor(): Color = BaseColors.Success

    // Success backgrounds
    val settledBackground: Color = BaseColors.SuccessLight
    /**
     * These three names are the only uses of SuccessLight across both objects.
     */
    fun settledBackground(): Color = BaseColors.SuccessLight
    fun successBackground(): Color = BaseColors.SuccessLight

    // Warnings, pending, refunded, take-away
    fun textWarning(): Color = BaseColors.Warning
    val unsettledText: Color = BaseColors.Warning
    fun unsettledText(): Color = BaseColors.Warning

    // Ripples and light overlays
    fun outlineButtonEffect(): Color = BaseColors.LightOverlay
    /**
     * Outline and primary buttons get the same LightOverlay press effect, which AppColors exposes
     * as ripple and lightOverlay().
     */
    fun primaryButtonEffect(): Color = BaseColors.LightOverlay

    // Scrims behind dialogs
    fun canceledMask(): Color = BaseColors.Mask
    fun dialogMask(): Color = BaseColors.Mask
    fun mask(): Color = BaseColors.Mask
    fun maskColor(): Color = BaseColors.Mask
    val overlay: Color = BaseColors.Mask
    fun overlayColor(): Color = BaseColors.Mask
    fun scrim(): Color = BaseColors.Mask
    /**
     * All eight mask and scrim names, including canceledMask(), resolve to the single Mask entry.
     * A dialog scrim cannot differ from a cancelled-item mask without remapping one of them.
     */
    fun scrimColor(): Color = BaseColors.Mask
}
