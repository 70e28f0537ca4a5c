/*
 * Maps the text-style names the screens use onto the shared styles of TypeScale, grouped by size
 * and weight. Each property and function returns the TypeScale instance itself, so a property and
 * a function with the same name give one object. Editing a TypeScale entry restyles every name
 * that points at it. None of these styles sets a colour except bodyLargeWhite's, so callers supply
 * colour through the text call or the surrounding content colour. Names alone do not tell the
 * size: several that sound alike land in different groups, so the group comment above a name is
 * the one to go by.
 */
package theme

import androidx.compose.ui.text.TextStyle

/**
 * The app's text styles, as the screens name them.
 * Screens read a style either as a property or by calling it; where both forms are used, both
 * give the same style. Values come from TypeScale.
 */
object AppTypography {
    // 32sp bold: large time displays
    val punchTimeStyle: TextStyle = TypeScale.Display
    /**
     * time24Style and punchTimeStyle are the only names on the 32sp Display style.
     */
    val time24Style: TextStyle = TypeScale.Display

    // 24sp bold: amounts, headlines, keypad digits
    fun amount(): TextStyle = TypeScale.Headline
    /**
     * amount() and amountValue are 24sp bold, while amountStyle() and amountTextStyle() further
     * down are 20sp semi-bold, so choose by size rather than by the word amount.
     */
    val amountValue: TextStyle = TypeScale.Headline
    fun cardPriceStyle(): TextStyle = TypeScale.Headline
    fun cashPriceStyle(): TextStyle = TypeScale.Headline
    /**
     * h3 gives the 24sp bold Headline, the same object as headline.
     */
    val h3: TextStyle = TypeScale.Headline
    val headline: TextStyle = TypeScale.Headline
    fun headline(): TextStyle = TypeScale.Headline
    fun headlineStyle(): TextStyle = TypeScale.Headline
    fun keyLabel(): TextStyle = TypeScale.Headline
    fun keyTextStyle(): TextStyle = TypeScale.Headline
    fun numberKeyTextStyle(): TextStyle = TypeScale.Headline

    // 24sp semi-bold
    val titleLarge: TextStyle = TypeScale.TitleLarge
    /**
     * TitleLarge has Headline's 24sp but is semi-bold, so titleLarge and headline render at the
     * same size with different weights.
     */
    fun titleLarge(): TextStyle = TypeScale.TitleLarge

    // 20sp semi-bold: titles
    fun amountStyle(): TextStyle = TypeScale.Title
    fun amountTextStyle(): TextStyle = TypeScale.Title
    fun appBar(): TextStyle = TypeScale.Title
    fun largeStyle(): TextStyle = TypeScale.Title
    fun numberStyle(): TextStyle = TypeScale.Title
    /**
     * phoneNumberStyle() and PhoneTextStyle in ThemeConstants are both TypeScale.Title, the same
     * object.
     */
    fun phoneNumberStyle(): TextStyle = TypeScale.Title
    fun priceAmount(): TextStyle = TypeScale.Title
    val shopName: TextStyle = TypeScale.Title
    fun textLarge(): TextStyle = TypeScale.Title
    val title: TextStyle = TypeScale.Title
    fun title(): TextStyle = TypeScale.Title
    fun titleStyle(): TextStyle = TypeScale.Title
    fun titleTextStyle(): TextStyle = TypeScale.Title

    // 20sp bold
    fun titleBold(): TextStyle = TypeScale.TitleBold

    // 18sp semi-bold: subtitles, section titles
    val presetTip: TextStyle = TypeScale.TitleMedium
    /**
     * presetTip, sectionTitle and the subtitle forms share 18sp semi-bold, between the 20sp titles
     * and the 16sp body text.
     */
    fun sectionTitle(): TextStyle = TypeScale.TitleMedium
    val subtitle: TextStyle = TypeScale.TitleMedium
    fun subtitle(): TextStyle = TypeScale.TitleMedium
    fun titleMedium(): TextStyle = TypeScale.TitleMedium

    // 18sp: large buttons
    fun buttonExtraLarge(): TextStyle = TypeScale.ButtonLarge
    /**
     * buttonLarge() and buttonExtraLarge() give the same 18sp medium style; the ExtraLarge form is
     * not any bigger.
     */
    fun buttonLarge(): TextStyle = TypeScale.ButtonLarge

    // 16sp medium: buttons
    fun ButtonText(): TextStyle = TypeScale.Button
    /**
     * ButtonText(), button and the other button names give TypeScale.Button at 16sp medium.
     * TypeScale.BodyStrong and LabelLarge have the same size and weight, so text in these three
     * groups looks alike. They are separate objects, though, so changing Button alone leaves the
     * other two as they are.
     */
    val button: TextStyle = TypeScale.Button
    fun button(): TextStyle = TypeScale.Button
    fun buttonMedium(): TextStyle = TypeScale.Button
    fun buttonStyle(): TextStyle = TypeScale.Button
    fun buttonText(): TextStyle = TypeScale.Button
    val buttonTextStyle: TextStyle = TypeScale.Button
    fun buttonTextStyle(): TextStyle = TypeScale.Button

    // 16sp semi-bold
    fun priceText(): TextStyle = TypeScale.TitleSmall
    /**
     * 16sp semi-bold sits between the 16sp medium value and button styles and the 16sp bold ones,
     * so priceText() here is semi-bold while priceBold below is bold.
     */
    fun summaryStyle(): TextStyle = TypeScale.TitleSmall
    fun tabSelected(): TextStyle = TypeScale.TitleSmall
    val titleSmall: TextStyle = TypeScale.TitleSmall
    fun titleSmall(): TextStyle = TypeScale.TitleSmall

    // 16sp medium
    fun addAddressText(): TextStyle = TypeScale.BodyStrong
    fun addressTitle(): TextStyle = TypeScale.BodyStrong
    fun bodySelected(): TextStyle = TypeScale.BodyStrong
    fun itemTitle(): TextStyle = TypeScale.BodyStrong
    val nameStyle: TextStyle = TypeScale.BodyStrong
    fun nameStyle(): TextStyle = TypeScale.BodyStrong
    val shiftValueStyle: TextStyle = TypeScale.BodyStrong
    /**
     * value(), valueText() and valueTextStyle() are 16sp medium, one weight step above the
     * normal-weight body names.
     */
    fun value(): TextStyle = TypeScale.BodyStrong
    fun valueText(): TextStyle = TypeScale.BodyStrong
    fun valueTextStyle(): TextStyle = TypeScale.BodyStrong

    // 16sp bold
    val bodyBold: TextStyle = TypeScale.BodyBold
    fun boldStyle(): TextStyle = TypeScale.BodyBold
    val priceBold: TextStyle = TypeScale.BodyBold

    // 16sp: body text and inputs
    fun H100(): TextStyle = TypeScale.Body
    fun baseTextStyle(): TextStyle = TypeScale.Body
    val body: TextStyle = TypeScale.Body
    fun body(): TextStyle = TypeScale.Body
    val body1: TextStyle = TypeScale.Body
    fun body1(): TextStyle = TypeScale.Body
    /**
     * bodyLarge is the 16sp Body, the same object as body and body1; there is no larger body size
     * in this object.
     */
    val bodyLarge: TextStyle = TypeScale.Body
    fun bodyLarge(): TextStyle = TypeScale.Body
    fun bodyRegular(): TextStyle = TypeScale.Body
    fun bodyStyle(): TextStyle = TypeScale.Body
    val bodyText: TextStyle = TypeScale.Body
    fun bodyText(): TextStyle = TypeScale.Body
    fun bodyTextStyle(): TextStyle = TypeScale.Body
    fun cardStyle(): TextStyle = TypeScale.Body
    fun contentStyle(): TextStyle = TypeScale.Body
    fun defaultStyle(): TextStyle = TypeScale.Body
    fun defaultTextStyle(): TextStyle = TypeScale.Body
    fun dialogLabelStyle(): TextStyle = TypeScale.Body
    fun fieldText(): TextStyle = TypeScale.Body
    fun hint(): TextStyle = TypeScale.Body
    fun hintText(): TextStyle = TypeScale.Body
    fun input(): TextStyle = TypeScale.Body
    fun inputStyle(): TextStyle = TypeScale.Body
    fun inputText(): TextStyle = TypeScale.Body
    fun inputTextStyle(): TextStyle = TypeScale.Body
    fun item(): TextStyle = TypeScale.Body
    fun itemContent(): TextStyle = TypeScale.Body
    fun itemText(): TextStyle = TypeScale.Body
    fun itemTextStyle(): TextStyle = TypeScale.Body
    fun normalStyle(): TextStyle = TypeScale.Body
    fun optionText(): TextStyle = TypeScale.Body
    fun primaryStyle(): TextStyle = TypeScale.Body
    fun primaryTextStyle(): TextStyle = TypeScale.Body
    fun regularStyle(): TextStyle = TypeScale.Body
    fun singleRadioLabel(): TextStyle = TypeScale.Body
    fun tab(): TextStyle = TypeScale.Body
    fun tabNormal(): TextStyle = TypeScale.Body
    /**
     * textMedium() gives normal weight, just like textRegular(). The 16sp medium weight comes from
     * the BodyStrong names above.
     */
    fun textMedium(): TextStyle = TypeScale.Body
    fun textRegular(): TextStyle = TypeScale.Body
    fun textStyle(): TextStyle = TypeScale.Body
    /**
     * timeAmPmStyle is 16sp normal weight, while the time styles at the top of this object are
     * 32sp bold.
     */
    val timeAmPmStyle: TextStyle = TypeScale.Body

    // 16sp, white
    fun bodyLargeWhite(): TextStyle = TypeScale.BodyLargeWhite

    // 16sp medium label
    val labelLarge: TextStyle = TypeScale.LabelLarge
    /**
     * labelLarge is 16sp medium, two sp above the 14sp label names that follow.
     */
    fun labelLarge(): TextStyle = TypeScale.LabelLarge

    // 14sp medium: labels, headers, tabs
    fun actionStyle(): TextStyle = TypeScale.Label
    val cardLabel: TextStyle = TypeScale.Label
    fun cardLabelStyle(): TextStyle = TypeScale.Label
    fun cashLabelStyle(): TextStyle = TypeScale.Label
    fun categoryText(): TextStyle = TypeScale.Label
    fun countText(): TextStyle = TypeScale.Label
    fun groupItemLabel(): TextStyle = TypeScale.Label
    fun header(): TextStyle = TypeScale.Label
    fun headerText(): TextStyle = TypeScale.Label
    fun headerTextStyle(): TextStyle = TypeScale.Label
    val label: TextStyle = TypeScale.Label
    fun label(): TextStyle = TypeScale.Label
    val labelStyle: TextStyle = TypeScale.Label
    fun labelStyle(): TextStyle = TypeScale.Label
    fun labelText(): TextStyle = TypeScale.Label
    fun labelTextStyle(): TextStyle = TypeScale.Label
    fun linkStyle(): TextStyle = TypeScale.Label
    fun quantity(): TextStyle = TypeScale.Label
    fun seatLabel(): TextStyle = TypeScale.Label
    fun tabLabel(): TextStyle = TypeScale.Label

    // 14sp bold
    fun bodyMediumBold(): TextStyle = TypeScale.BodyMediumBold

    // 14sp: secondary body text
    fun addressDetail(): TextStyle = TypeScale.BodyMedium
    /**
     * body2() is the 14sp normal BodyMedium, one step below body1's 16sp.
     */
    fun body2(): TextStyle = TypeScale.BodyMedium
    val bodyMedium: TextStyle = TypeScale.BodyMedium
    fun bodyMedium(): TextStyle = TypeScale.BodyMedium
    /**
     * captionLarge() is 14sp, larger than the 12sp caption names at the end of this object.
     */
    fun captionLarge(): TextStyle = TypeScale.BodyMedium
    fun confirmTipTextStyle(): TextStyle = TypeScale.BodyMedium
    val dateStyle: TextStyle = TypeScale.BodyMedium
    fun detailText(): TextStyle = TypeScale.BodyMedium
    fun infoTextStyle(): TextStyle = TypeScale.BodyMedium
    fun noteStyle(): TextStyle = TypeScale.BodyMedium
    fun platformText(): TextStyle = TypeScale.BodyMedium
    fun priceLabel(): TextStyle = TypeScale.BodyMedium
    fun secondaryStyle(): TextStyle = TypeScale.BodyMedium
    fun secondaryTextStyle(): TextStyle = TypeScale.BodyMedium
    fun separatorStyle(): TextStyle = TypeScale.BodyMedium
    val shiftLabelStyle: TextStyle = TypeScale.BodyMedium
    fun tableText(): TextStyle = TypeScale.BodyMedium
    fun timeStyle(): TextStyle = TypeScale.BodyMedium
    fun timeTextStyle(): TextStyle = TypeScale.BodyMedium
    fun tipText(): TextStyle = TypeScale.BodyMedium
    fun tipTextStyle(): TextStyle = TypeScale.BodyMedium
    fun tipsTextStyle(): TextStyle = TypeScale.BodyMedium

    // 12sp medium: tags, badges, status
    fun badge(): TextStyle = TypeScale.LabelSmall
    /**
     * labelSmall shares 12sp with the caption names but is medium weight, so tags and badges read
     * bolder than captions of the same size.
     */
    fun labelSmall(): TextStyle = TypeScale.LabelSmall
    fun navItemStyle(): TextStyle = TypeScale.LabelSmall
    fun statusStyle(): TextStyle = TypeScale.LabelSmall
    fun statusText(): TextStyle = TypeScale.LabelSmall
    fun tag(): TextStyle = TypeScale.LabelSmall
    fun tagLabel(): TextStyle = TypeScale.LabelSmall
    fun tagStyle(): TextStyle = TypeScale.LabelSmall
    fun tagTextStyle(): TextStyle = TypeScale.LabelSmall

    // 12sp: captions, small text
    val bodySmall: TextStyle = TypeScale.Caption
    fun bodySmall(): TextStyle = TypeScale.Caption
    val caption: TextStyle = TypeScale.Caption
    fun caption(): TextStyle = TypeScale.Caption
    fun captionStyle(): TextStyle = TypeScale.Caption
    /**
     * small(), smallStyle() and smallText() give the 12sp normal Caption, the smallest size in
     * this object.
     */
    fun small(): TextStyle = TypeScale.Caption
    fun smallStyle(): TextStyle = TypeScale.Caption
    fun smallText(): TextStyle = TypeScale.Caption
}
