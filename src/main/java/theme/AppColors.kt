/*
 * Maps each colour role onto the shared BaseColors palette. Every member, whether a property or a
 * no-argument function, returns one BaseColors entry directly, with no computation, state or theme
 * switching. Many names point at the same entry, so changing a BaseColors entry recolours every
 * name mapped to it, both here and in AppColors2. Properties are filled once, when AppColors is
 * first used, while functions read BaseColors on each call. Some names map to an entry their
 * wording does not suggest, so the right-hand side, not the name, decides the colour.
 */
package theme

import androidx.compose.ui.graphics.Color

/**
 * The app's colours by role, as the screens name them.
 * Screens read a colour either as a property or by calling it; where both forms are used, both
 * give the same colour. Values come from BaseColors.
 */
object AppColors {
    // Accent: actions, selection, links, focus
    val ButtonBackground: Color = BaseColors.Primary
    /**
     * Editing BaseColors.Primary recolours ButtonBackground and every other member down to
     * textLink at once. To move a single element to another colour, point that member at a
     * different BaseColors entry instead of editing the palette.
     */
    val accent: Color = BaseColors.Primary
    /**
     * Kotlin lets a property and a function share a name, because property reads and calls resolve
     * separately. accent returns the value stored when the object was initialised, and accent()
     * reads BaseColors.Primary again on each call. The two agree as long as that entry does not
     * change.
     */
    fun accent(): Color = BaseColors.Primary
    fun accentButton(): Color = BaseColors.Primary
    fun accentColor(): Color = BaseColors.Primary
    fun activeColor(): Color = BaseColors.Primary
    fun activeTextColor(): Color = BaseColors.Primary
    fun addAddressContent(): Color = BaseColors.Primary
    fun authColor(): Color = BaseColors.Primary
    fun brandColor(): Color = BaseColors.Primary
    fun buttonBackground(): Color = BaseColors.Primary
    fun buttonBackgroundColor(): Color = BaseColors.Primary
    fun confirmBackground(): Color = BaseColors.Primary
    fun confirmButton(): Color = BaseColors.Primary
    /**
     * The pressed state of this key comes from confirmKeyPressedBackground(), which returns
     * PrimaryPressed rather than Primary. If those two entries were equal, pressing the key would
     * show no change.
     */
    fun confirmKeyColor(): Color = BaseColors.Primary
    fun continueButtonBackground(): Color = BaseColors.Primary
    fun cursorColor(): Color = BaseColors.Primary
    fun highlight(): Color = BaseColors.Primary
    fun iconTint(): Color = BaseColors.Primary
    fun inStoreColor(): Color = BaseColors.Primary
    fun indicatorColor(): Color = BaseColors.Primary
    fun invoiceButton(): Color = BaseColors.Primary
    val linkColor: Color = BaseColors.Primary
    fun navItemSelectedColor(): Color = BaseColors.Primary
    fun notifyCourierButton(): Color = BaseColors.Primary
    val primary: Color = BaseColors.Primary
    fun primary(): Color = BaseColors.Primary
    fun primaryButton(): Color = BaseColors.Primary
    fun primaryColor(): Color = BaseColors.Primary
    fun receiptButton(): Color = BaseColors.Primary
    fun selectedContentColor(): Color = BaseColors.Primary
    /**
     * Its counterpart unselectedText returns TextSecondary, so a selected and unselected pair
     * switches between Primary and TextSecondary.
     */
    val selectedText: Color = BaseColors.Primary
    fun selectedText(): Color = BaseColors.Primary
    fun selectedTextColor(): Color = BaseColors.Primary
    fun statusAuth(): Color = BaseColors.Primary
    /**
     * Switch names give Primary when on and Disabled when off (switchOff()). thumb() returns
     * OnPrimary with no on or off variant.
     */
    fun switchOn(): Color = BaseColors.Primary
    fun textAccent(): Color = BaseColors.Primary
    val textHighlight: Color = BaseColors.Primary
    val textLink: Color = BaseColors.Primary

    // Accent while pressed
    fun confirmKeyPressedBackground(): Color = BaseColors.PrimaryPressed
    /**
     * Accent keys use PrimaryPressed when pressed, while number and delete keys use KeyPressed.
     * The two key families can therefore change their pressed colour independently.
     */
    fun doneKeyPressedBackground(): Color = BaseColors.PrimaryPressed

    // Light accent backgrounds (selected rows, tabs, tags)
    fun addAddressBackground(): Color = BaseColors.PrimaryLight
    /**
     * This object pairs it with bannerText (TextSecondary). AppColors2.bannerBackground() returns
     * HeaderBackground instead, so the same word gives different banner fills in the two objects.
     */
    val bannerBackground: Color = BaseColors.PrimaryLight
    fun ongoingTagColor(): Color = BaseColors.PrimaryLight
    val selectedBackground: Color = BaseColors.PrimaryLight
    fun selectedBackground(): Color = BaseColors.PrimaryLight
    fun selectedRowBackground(): Color = BaseColors.PrimaryLight
    /**
     * A selected row takes PrimaryLight. Unselected rows use itemBackground() (Surface) or
     * alternateRowBackground() (PageBackground), so PrimaryLight has to differ from both for a
     * selection to show.
     */
    fun selectedRowColor(): Color = BaseColors.PrimaryLight
    fun selectedTabBackground(): Color = BaseColors.PrimaryLight
    fun selectedTint(): Color = BaseColors.PrimaryLight

    // Text and icons on accent-filled buttons
    val ButtonText: Color = BaseColors.OnPrimary
    /**
     * Badges pair this OnPrimary text with badge() or badgeBackground(), both of which return
     * Error. OnPrimary therefore sits on the error fill as well as on the accent.
     */
    fun badgeText(): Color = BaseColors.OnPrimary
    fun buttonContent(): Color = BaseColors.OnPrimary
    fun buttonText(): Color = BaseColors.OnPrimary
    fun buttonTextColor(): Color = BaseColors.OnPrimary
    fun onPrimary(): Color = BaseColors.OnPrimary
    fun primaryButtonText(): Color = BaseColors.OnPrimary
    fun thumb(): Color = BaseColors.OnPrimary

    // Main text
    val BLACK: Color = BaseColors.TextPrimary
    /**
     * BLACK above and InputText here both return TextPrimary, whatever their names say, so they
     * follow that entry when the palette changes.
     */
    val InputText: Color = BaseColors.TextPrimary
    fun actionTextColor(): Color = BaseColors.TextPrimary
    fun addressContent(): Color = BaseColors.TextPrimary
    fun amountColor(): Color = BaseColors.TextPrimary
    fun amountInput(): Color = BaseColors.TextPrimary
    fun bodyText(): Color = BaseColors.TextPrimary
    /**
     * This property returns TextPrimary, unlike buttonText() and ButtonText, which return
     * OnPrimary. The two button foreground names are not interchangeable.
     */
    val buttonForeground: Color = BaseColors.TextPrimary
    val cardText: Color = BaseColors.TextPrimary
    fun cardTextColor(): Color = BaseColors.TextPrimary
    fun defaultColor(): Color = BaseColors.TextPrimary
    fun defaultContentColor(): Color = BaseColors.TextPrimary
    fun detailValueColor(): Color = BaseColors.TextPrimary
    fun dialogText(): Color = BaseColors.TextPrimary
    val fieldTextColor: Color = BaseColors.TextPrimary
    fun inputText(): Color = BaseColors.TextPrimary
    fun inputTextColor(): Color = BaseColors.TextPrimary
    fun itemText(): Color = BaseColors.TextPrimary
    fun keyContentColor(): Color = BaseColors.TextPrimary
    fun keyText(): Color = BaseColors.TextPrimary
    fun listTextColor(): Color = BaseColors.TextPrimary
    fun nameText(): Color = BaseColors.TextPrimary
    val neutralText: Color = BaseColors.TextPrimary
    fun normalTextColor(): Color = BaseColors.TextPrimary
    /**
     * Preset tip text sits on presetTipBackground (HeaderBackground). amountPreset() returns
     * TextSecondary, so preset amounts and preset tips draw from different text entries.
     */
    val presetTipText: Color = BaseColors.TextPrimary
    val primaryText: Color = BaseColors.TextPrimary
    fun primaryText(): Color = BaseColors.TextPrimary
    fun primaryTextColor(): Color = BaseColors.TextPrimary
    val specialKeyText: Color = BaseColors.TextPrimary
    fun summaryColor(): Color = BaseColors.TextPrimary
    fun tableText(): Color = BaseColors.TextPrimary
    val text: Color = BaseColors.TextPrimary
    fun text(): Color = BaseColors.TextPrimary
    fun textColor(): Color = BaseColors.TextPrimary
    val textDefault: Color = BaseColors.TextPrimary
    val textPrimary: Color = BaseColors.TextPrimary
    fun textPrimary(): Color = BaseColors.TextPrimary
    val textTitle: Color = BaseColors.TextPrimary
    /**
     * tipTextColor() returns TextPrimary, while the similar tipsColor() returns TextSecondary and
     * tipsHighlight() returns Error. The names alone do not show which entry each one gives.
     */
    fun tipTextColor(): Color = BaseColors.TextPrimary
    fun titleColor(): Color = BaseColors.TextPrimary
    val titleText: Color = BaseColors.TextPrimary
    fun titleText(): Color = BaseColors.TextPrimary
    fun titleTextColor(): Color = BaseColors.TextPrimary
    fun valueText(): Color = BaseColors.TextPrimary
    fun valueTextColor(): Color = BaseColors.TextPrimary
    fun weightText(): Color = BaseColors.TextPrimary

    // Secondary text, labels, grey filled buttons
    fun amountPreset(): Color = BaseColors.TextSecondary
    val bannerText: Color = BaseColors.TextSecondary
    fun buttonSecondary(): Color = BaseColors.TextSecondary
    fun cancelButton(): Color = BaseColors.TextSecondary
    /**
     * The cancel names for button, background and text all resolve to TextSecondary. Changing that
     * entry recolours them together with labels, tags and secondary text.
     */
    fun cancelButtonBackground(): Color = BaseColors.TextSecondary
    fun cancelButtonText(): Color = BaseColors.TextSecondary
    fun cancelText(): Color = BaseColors.TextSecondary
    fun defaultOrderColor(): Color = BaseColors.TextSecondary
    fun defaultStatusColor(): Color = BaseColors.TextSecondary
    fun defaultTagColor(): Color = BaseColors.TextSecondary
    fun detailLabelColor(): Color = BaseColors.TextSecondary
    /**
     * gray() returns TextSecondary, while the GREY property further down returns TextHint, so the
     * two spellings give different greys.
     */
    fun gray(): Color = BaseColors.TextSecondary
    fun labelColor(): Color = BaseColors.TextSecondary
    fun labelTextColor(): Color = BaseColors.TextSecondary
    fun navItemColor(): Color = BaseColors.TextSecondary
    fun neutralColor(): Color = BaseColors.TextSecondary
    fun neutralTint(): Color = BaseColors.TextSecondary
    fun ongoingTextColor(): Color = BaseColors.TextSecondary
    fun prefixColor(): Color = BaseColors.TextSecondary
    fun secondary(): Color = BaseColors.TextSecondary
    fun secondaryButton(): Color = BaseColors.TextSecondary
    val secondaryText: Color = BaseColors.TextSecondary
    fun secondaryText(): Color = BaseColors.TextSecondary
    fun secondaryTextColor(): Color = BaseColors.TextSecondary
    /**
     * Status names resolve as follows: statusAuth() to Primary, statusDefault() to TextSecondary,
     * statusVoided() to TextHint, statusError() to Error, statusSale() and statusSettled() to
     * Success, and statusRefunded() and statusWarning() to Warning.
     */
    fun statusDefault(): Color = BaseColors.TextSecondary
    fun tag(): Color = BaseColors.TextSecondary
    fun tagText(): Color = BaseColors.TextSecondary
    fun tagTextColor(): Color = BaseColors.TextSecondary
    fun textLabel(): Color = BaseColors.TextSecondary
    val textSecondary: Color = BaseColors.TextSecondary
    fun textSecondary(): Color = BaseColors.TextSecondary
    fun tipsColor(): Color = BaseColors.TextSecondary
    fun trailingText(): Color = BaseColors.TextSecondary
    val unselectedText: Color = BaseColors.TextSecondary
    fun unselectedText(): Color = BaseColors.TextSecondary

    // Hints, placeholders, tertiary text
    val GREY: Color = BaseColors.TextHint
    /**
     * GREY above uses the TextHint entry, not TextSecondary as gray() does. Hint, placeholder,
     * counter, caption and voided names all share this entry.
     */
    val HintText: Color = BaseColors.TextHint
    fun counterText(): Color = BaseColors.TextHint
    val hintColor: Color = BaseColors.TextHint
    fun hintColor(): Color = BaseColors.TextHint
    fun hintText(): Color = BaseColors.TextHint
    fun hintTextColor(): Color = BaseColors.TextHint
    fun inactiveColor(): Color = BaseColors.TextHint
    fun inactiveTextColor(): Color = BaseColors.TextHint
    /**
     * The neutral names split across three entries. neutralText is TextPrimary, neutralColor() and
     * neutralTint() are TextSecondary, and neutralAccent is TextHint.
     */
    val neutralAccent: Color = BaseColors.TextHint
    fun placeholderColor(): Color = BaseColors.TextHint
    fun placeholderText(): Color = BaseColors.TextHint
    fun statusVoided(): Color = BaseColors.TextHint
    fun textCaption(): Color = BaseColors.TextHint
    val textHint: Color = BaseColors.TextHint
    fun textHint(): Color = BaseColors.TextHint
    fun textTertiary(): Color = BaseColors.TextHint
    fun timeline(): Color = BaseColors.TextHint
    fun voidedColor(): Color = BaseColors.TextHint

    // Disabled and unchecked controls
    val checkboxUnchecked: Color = BaseColors.Disabled
    /**
     * checkboxUnchecked, radioUnselected() and switchOff() share Disabled with disabled text, so
     * an unchecked control and a disabled label change together.
     */
    fun disabled(): Color = BaseColors.Disabled
    fun disabledText(): Color = BaseColors.Disabled
    fun inputDisabled(): Color = BaseColors.Disabled
    /**
     * A disabled accent control drops from Primary to the general Disabled entry, not to a
     * separate disabled form of Primary.
     */
    val primaryDisabled: Color = BaseColors.Disabled
    fun radioUnselected(): Color = BaseColors.Disabled
    fun switchOff(): Color = BaseColors.Disabled
    /**
     * buttonContainer returns Disabled, whereas buttonBackground() and ButtonBackground return
     * Primary.
     */
    val buttonContainer: Color = BaseColors.Disabled

    // Disabled and ended backgrounds
    fun disabledBackground(): Color = BaseColors.DisabledBackground
    fun endedTagColor(): Color = BaseColors.DisabledBackground
    /**
     * selectedCardColor() returns DisabledBackground, while selectedBackground and the other
     * selected names return PrimaryLight. A selected card is therefore not tinted with the accent.
     */
    fun selectedCardColor(): Color = BaseColors.DisabledBackground

    // Dividers and lines
    fun dashDividerColor(): Color = BaseColors.Divider
    val divider: Color = BaseColors.Divider
    fun divider(): Color = BaseColors.Divider
    fun dividerColor(): Color = BaseColors.Divider
    fun lineColor(): Color = BaseColors.Divider
    fun secondaryDividerColor(): Color = BaseColors.Divider
    fun verticalDivider(): Color = BaseColors.Divider

    // Borders and outlines
    fun border(): Color = BaseColors.Border
    val borderColor: Color = BaseColors.Border
    fun borderColor(): Color = BaseColors.Border
    val borderDefault: Color = BaseColors.Border
    fun buttonBorderColor(): Color = BaseColors.Border
    fun inputBorder(): Color = BaseColors.Border
    fun inputDefault(): Color = BaseColors.Border
    val outline: Color = BaseColors.Border
    fun outline(): Color = BaseColors.Border
    /**
     * Scrollbars share Border with inputs and outlines, so changing Border recolours all of them.
     */
    fun scrollbar(): Color = BaseColors.Border
    fun scrollbarColor(): Color = BaseColors.Border
    /**
     * Its focused counterpart is AppColors2.focusedBorder(), which returns Primary. This object
     * offers only the unfocused side.
     */
    fun unfocusedBorderColor(): Color = BaseColors.Border
    /**
     * It pairs with AppColors2.selectedTip (Primary), so a tip switches between Border and
     * Primary.
     */
    val unselectedTip: Color = BaseColors.Border

    // Page backgrounds and striped rows
    fun alternateRowBackground(): Color = BaseColors.PageBackground
    val background: Color = BaseColors.PageBackground
    fun background(): Color = BaseColors.PageBackground
    fun backgroundColor(): Color = BaseColors.PageBackground
    val bgColor: Color = BaseColors.PageBackground
    fun getBackgroundColor(): Color = BaseColors.PageBackground
    fun lightBackground(): Color = BaseColors.PageBackground
    val pageBackground: Color = BaseColors.PageBackground
    fun pageBackground(): Color = BaseColors.PageBackground
    val scaffoldBackground: Color = BaseColors.PageBackground
    fun stripeBackground(): Color = BaseColors.PageBackground
    fun stripedRowColor(): Color = BaseColors.PageBackground
    /**
     * surfaceVariant() returns PageBackground, not a shade of Surface, so a variant panel matches
     * the page behind the cards.
     */
    fun surfaceVariant(): Color = BaseColors.PageBackground

    // Cards, dialogs and bars
    fun bottomBarBackground(): Color = BaseColors.Surface
    val cardBackground: Color = BaseColors.Surface
    fun cardBackground(): Color = BaseColors.Surface
    fun cardBackgroundColor(): Color = BaseColors.Surface
    fun cardColor(): Color = BaseColors.Surface
    val contentBackground: Color = BaseColors.Surface
    fun contentBackground(): Color = BaseColors.Surface
    fun detailBackgroundColor(): Color = BaseColors.Surface
    val dialogBackground: Color = BaseColors.Surface
    fun dialogBackground(): Color = BaseColors.Surface
    fun dialogBackgroundColor(): Color = BaseColors.Surface
    fun dialogBg(): Color = BaseColors.Surface
    fun dialogBodyColor(): Color = BaseColors.Surface
    fun dialogColor(): Color = BaseColors.Surface
    val footer: Color = BaseColors.Surface
    fun footerBackground(): Color = BaseColors.Surface
    /**
     * AppColors2.itemBackground() returns HeaderBackground instead, so items styled through the
     * two objects get different fills.
     */
    fun itemBackground(): Color = BaseColors.Surface
    fun itemBackgroundColor(): Color = BaseColors.Surface
    fun navBarBackground(): Color = BaseColors.Surface
    val surface: Color = BaseColors.Surface
    fun surface(): Color = BaseColors.Surface
    fun surfaceColor(): Color = BaseColors.Surface
    val surfaceLight: Color = BaseColors.Surface

    // Headers, panels, inputs, keys and chips
    val ChipBackground: Color = BaseColors.HeaderBackground
    fun addressBackground(): Color = BaseColors.HeaderBackground
    val categoryBackground: Color = BaseColors.HeaderBackground
    fun categoryBackground(): Color = BaseColors.HeaderBackground
    fun clearKeyColor(): Color = BaseColors.HeaderBackground
    val columnBackground: Color = BaseColors.HeaderBackground
    fun deleteKeyBackground(): Color = BaseColors.HeaderBackground
    fun dialogBarColor(): Color = BaseColors.HeaderBackground
    fun dialogHeaderColor(): Color = BaseColors.HeaderBackground
    fun dialogTitleBackground(): Color = BaseColors.HeaderBackground
    val header: Color = BaseColors.HeaderBackground
    fun header(): Color = BaseColors.HeaderBackground
    fun headerBackground(): Color = BaseColors.HeaderBackground
    fun headerColor(): Color = BaseColors.HeaderBackground
    fun inputBackground(): Color = BaseColors.HeaderBackground
    fun inputBackgroundColor(): Color = BaseColors.HeaderBackground
    fun keyBackground(): Color = BaseColors.HeaderBackground
    fun keyColor(): Color = BaseColors.HeaderBackground
    fun numberKeyBackground(): Color = BaseColors.HeaderBackground
    fun panelBackground(): Color = BaseColors.HeaderBackground
    val presetTipBackground: Color = BaseColors.HeaderBackground
    fun priceBackground(): Color = BaseColors.HeaderBackground
    fun remarkBackground(): Color = BaseColors.HeaderBackground
    fun seatHeaderBackground(): Color = BaseColors.HeaderBackground
    fun sidebarBackground(): Color = BaseColors.HeaderBackground
    fun skeletonSurface(): Color = BaseColors.HeaderBackground
    val skipBackground: Color = BaseColors.HeaderBackground
    val specialKeyBackground: Color = BaseColors.HeaderBackground
    fun summaryBackground(): Color = BaseColors.HeaderBackground
    fun tabBarBackground(): Color = BaseColors.HeaderBackground
    fun tabGroupBackground(): Color = BaseColors.HeaderBackground
    fun tagBackground(): Color = BaseColors.HeaderBackground
    fun tagBackgroundColor(): Color = BaseColors.HeaderBackground
    fun titleBackground(): Color = BaseColors.HeaderBackground
    val topBarBackground: Color = BaseColors.HeaderBackground
    fun unfocusedBackgroundColor(): Color = BaseColors.HeaderBackground
    /**
     * It pairs with selectedBackground (PrimaryLight), so a selectable item switches between
     * HeaderBackground and PrimaryLight.
     */
    fun unselectedBackground(): Color = BaseColors.HeaderBackground

    // Keys while pressed
    fun deleteKeyPressedBackground(): Color = BaseColors.KeyPressed
    fun numberKeyPressedBackground(): Color = BaseColors.KeyPressed
    /**
     * pressed() matches the number and delete keys on KeyPressed, not the accent keys, which use
     * PrimaryPressed.
     */
    fun pressed(): Color = BaseColors.KeyPressed

    // Errors, danger, offline, unpaid
    fun badge(): Color = BaseColors.Error
    fun badgeBackground(): Color = BaseColors.Error
    fun danger(): Color = BaseColors.Error
    fun dangerButton(): Color = BaseColors.Error
    fun deleteBackground(): Color = BaseColors.Error
    fun disconnected(): Color = BaseColors.Error
    fun disconnectedColor(): Color = BaseColors.Error
    fun error(): Color = BaseColors.Error
    fun errorColor(): Color = BaseColors.Error
    fun errorText(): Color = BaseColors.Error
    val failureColor: Color = BaseColors.Error
    /**
     * highlightColor() and highlightText return Error, while highlight() here and
     * AppColors2.highlightColor() return Primary. A highlight name can give Error or Primary
     * depending on its spelling and object.
     */
    fun highlightColor(): Color = BaseColors.Error
    val highlightText: Color = BaseColors.Error
    fun highlightText(): Color = BaseColors.Error
    fun offline(): Color = BaseColors.Error
    val rejectColor: Color = BaseColors.Error
    fun statusError(): Color = BaseColors.Error
    /**
     * Store and connection state resolve as follows: disconnected(), offline() and
     * storeClosedColor() to Error, storePausedColor() to Warning, and storeNormalColor() to
     * Success.
     */
    fun storeClosedColor(): Color = BaseColors.Error
    fun textError(): Color = BaseColors.Error
    fun tipsHighlight(): Color = BaseColors.Error
    /**
     * Payment state splits three ways: unpaidColor() is Error, paidStatusColor() is Success, and
     * refundedColor() is Warning.
     */
    fun unpaidColor(): Color = BaseColors.Error
    fun urgeColor(): Color = BaseColors.Error
    fun urgentContent(): Color = BaseColors.Error

    // Error backgrounds
    fun urgentBackground(): Color = BaseColors.ErrorLight

    // Success, paid, settled, online
    fun paidStatusColor(): Color = BaseColors.Success
    fun saleColor(): Color = BaseColors.Success
    fun settledColor(): Color = BaseColors.Success
    fun statusSale(): Color = BaseColors.Success
    fun statusSettled(): Color = BaseColors.Success
    fun statusSuccess(): Color = BaseColors.Success
    fun storeNormalColor(): Color = BaseColors.Success
    fun success(): Color = BaseColors.Success
    val successColor: Color = BaseColors.Success
    fun successColor(): Color = BaseColors.Success

    // Warnings, pending, refunded, take-away
    fun openPriceText(): Color = BaseColors.Warning
    fun processing(): Color = BaseColors.Warning
    fun refundedColor(): Color = BaseColors.Warning
    fun refundedStatusColor(): Color = BaseColors.Warning
    fun statusRefunded(): Color = BaseColors.Warning
    fun statusWarning(): Color = BaseColors.Warning
    fun storePausedColor(): Color = BaseColors.Warning
    /**
     * Both spellings of take-away return Warning. The matching fill is takeawayBackground()
     * (WarningLight).
     */
    fun takeAwayColor(): Color = BaseColors.Warning
    fun takeawayText(): Color = BaseColors.Warning
    fun warnContent(): Color = BaseColors.Warning
    fun warning(): Color = BaseColors.Warning
    fun warningColor(): Color = BaseColors.Warning

    // Warning backgrounds
    fun openPriceBackground(): Color = BaseColors.WarningLight
    fun takeawayBackground(): Color = BaseColors.WarningLight
    /**
     * openPriceBackground(), takeawayBackground() and warnBackground() each give a WarningLight
     * fill under a Warning text name above.
     */
    fun warnBackground(): Color = BaseColors.WarningLight

    // Bar tab orders
    fun barTabColor(): Color = BaseColors.Delivery

    // Gift card orders
    fun giftCardColor(): Color = BaseColors.GiftCard

    // Self pick-up orders
    fun selfPickUpColor(): Color = BaseColors.SelfPickUp

    // Dark panels
    fun darkBackground(): Color = BaseColors.Dark

    // Scrims behind dialogs
    fun darkOverlay(): Color = BaseColors.Mask
    /**
     * Both scrim names return the Mask entry unchanged. Nothing here applies alpha, so any
     * see-through effect comes from that entry itself.
     */
    fun overlayBackground(): Color = BaseColors.Mask

    // Ripples and light overlays
    fun lightOverlay(): Color = BaseColors.LightOverlay
    /**
     * AppColors2 exposes the same LightOverlay entry for button press effects through
     * outlineButtonEffect() and primaryButtonEffect().
     */
    val ripple: Color = BaseColors.LightOverlay

    // Shadows
    val shadowColor: Color = BaseColors.Shadow
}
