package print.template

/** Resolves `#[label]` tokens to the current locale's string. */
private object LabelResolver : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence {
        val key = match.groupValues[1]
        // An empty label key resolves to nothing instead of a lookup.
        return if (key.isNotEmpty()) "new_print_$key".resolvePrintLabel() else ""
    }
}

/**
 * Splits this text into lines that fit [length]. Text with line breaks is wrapped word by word,
 * each line starting with [indentNumber] spaces; other text is wrapped character by character.
 */
fun String.wrapText(
    maxScale: Boolean, length: Int, indentNumber: Int
): List<String> {
    val texts = mutableListOf<String>()
    if (contains("\n") || contains("\\s+")) {
        val splitStr = mutableListOf<String>()
        val strArr = split("\n")
        for (str in strArr) {
            if (str.isNotEmpty()) {
                val items = str.trim().split("\\s+".toRegex())
                for ((index, m) in items.withIndex()) {
                    // With more than one input line, the last word of every line gets a trailing
                    // "\n" so the loop below breaks there: "a b\nc" becomes ["a", "b\n", "c\n"].
                    if (strArr.size > 1 && items.size - 1 == index) {
                        splitStr.add("${m}\n")
                    } else {
                        splitStr.add(m)
                    }
                }
            }
        }
        var item = StringBuilder()
        for (i in 0 until splitStr.size) {
            val str = splitStr[i]
            // The first word on a line takes the indent instead of a separating space.
            if (item.isEmpty()) {
                item.append(" ".repeat(indentNumber))
            } else {
                // The joining space is not counted. With length 10, a line of width 8 plus a word
                // of width 4 reaches 12 and breaks, but a line of width 7 does not.
                if (item.toString().textWidth(maxScale) + str.textWidth(maxScale)
                    >= length + 2
                ) {
                    texts.add(item.toString())
                    item = StringBuilder(" ".repeat(indentNumber))
                } else {
                    item.append(" ")
                }
            }
            item = item.append(str)
            if (str.endsWith("\n")) {
                // A marked word ends its line. Trailing whitespace, including the "\n", is dropped
                // and the leading indent is kept.
                texts.add(item.toString().trimTrailingWhitespace())
                item = StringBuilder()
            }
        }
        if (item.isNotEmpty()) {
            texts.add(item.toString())
        }
    } else {
        var tmpStr = ""
        for (m in this) {
            // Any character whose UTF-8 encoding has more than one byte counts here, not only
            // Arabic.
            val isArabic = m.toString().toByteArray().size > 1
            // A multi-byte character gets 2 extra units. With length 10 and a line of width 9, an
            // ASCII char breaks (10 >= 10) but a width-2 char is appended (11 < 12).
            if ((tmpStr.textWidth(maxScale) + m.charWidth(
                    maxScale
                )) >= (length + (if (isArabic) 2 else 0))
            ) {
                texts.add(tmpStr.trim())
                // The character that overflowed starts the next line.
                tmpStr = m.toString()
            } else {
                tmpStr += m
            }
        }
        if (tmpStr.isNotBlank()) {
            texts.add(tmpStr.trim())
        }
    }
    return texts
}

/** Width of a character: 2 for multi-byte characters, else 1; doubled when [maxScale] is set. */
fun Char.charWidth(maxScale: Boolean): Int {
    // Any non-ASCII character is two or more bytes in UTF-8, so it has width 2, or 4 with
    // maxScale.
    val w = if (toString().toByteArray().size > 1) 2 else 1
    return if (maxScale) w * 2 else w
}

/** Sum of the character widths of this text; doubled when [maxScale] is set. */
fun String.textWidth(maxScale: Boolean): Int {
    var w = 0
    for (c in this) {
        // For "ab" plus one CJK character the sum is 1+1+2 = 4, or 8 with maxScale.
        w += if (c.toString().toByteArray().size > 1) 2 else 1
    }
    return if (maxScale) w * 2 else w
}

/**
 * Fills `#{key}` placeholders in a template string with values from [data]. Missing values
 * fall back to the `replace_outer` map of a single dish item, else to an empty string.
 */
fun String.fillPlaceholders(data: Map<String, Any?>): String {
    var s = this
    val pattern = Regex("#\\{(.*?)\\}")

    if (s.contains("#")) {
        // If anything throws, s keeps the unfilled template, because it is only assigned after the
        // whole replace succeeds.
        try {
            s = pattern.replace(s) { match ->
                val key = match.groupValues[1]

                // Non-String values such as numbers are treated as missing.
                var value = data[key] as? String

                if (value != null && key == "table_number") {
                    // "(3 Guests)" becomes "(3 " + the translated Guests label + ")" via the
                    // #[Guests] token.
                    val r1 = "\\((\\d+)\\s+(Guests?)\\)".toRegex().find(value)
                    if (r1 != null) {
                        val num = r1.groupValues[1]
                        val gest123 = r1.groupValues[2].trim()
                        val r1s = "($num #[$gest123]"
                        value = value.replace(r1.value, r1s.resolveBracketTags() + ")", false)
                    }
                }

                // The replace_outer fallback applies only when there is exactly one dish item.
                if (value == null && ((data["dishes_items"] as? List<*>)?.size ?: 0) == 1) {
                    val dishItem = (data["dishes_items"] as? List<*>)?.firstOrNull() as? Map<*, *>
                    val replaceOuter = dishItem?.get("replace_outer") as? Map<*, *>
                    value = replaceOuter?.get(key) as? String
                }

                value ?: ""
            }
        } catch (_: Exception) {
        }
    }

    return s
}

/**
 * Returns true when the template contains ZERO placeholders, or at least one
 * placeholder whose value is non-empty.
 */
fun String.hasNonEmptyPlaceholder(data: Map<String, Any?>): Boolean {
    val pattern = Regex("#\\{(.*?)\\}")
    val matches = pattern.findAll(this)
    // A template with no placeholders counts as printable.
    if (matches.count() <= 0) return true
    var hasNonEmpty = false
    for (m in matches) {
        val key = m.groupValues[1]
        // Only data is read here, so the replace_outer fallback used by fillPlaceholders does not
        // count.
        val value = (data[key] as? String) ?: ""
        if (value.isNotEmpty()) {
            hasNonEmpty = true
        }
    }
    return hasNonEmpty
}

/**
 * Resolves all `#[label]` tokens in a string into their translated form.
 */
fun String.resolveBracketTags(): String {
    var s = this
    // A key is one or more characters other than ']'. Each match is passed to LabelResolver.
    val pattern = Regex("#\\[([^\\]]+)]")
    if (s.contains("#")) {
        try {
            s = pattern.replace(s, LabelResolver)
        } catch (_: Exception) {
        }
    }
    return s
}

/**
 * Parses a string that may contain Arabic or Thai characters. When it also has placeholders,
 * those characters are moved into [ParsePrintValueModel.arStr] and their place in
 * [ParsePrintValueModel.resultString] is marked once with backtick markers.
 */
fun String.parsePrintValue(data: Map<String, Any?>): ParsePrintValueModel {
    // Labels are resolved first, so translated label text counts toward the Arabic/Thai check.
    val resolved = resolveBracketTags()
    val pattern = Regex("#\\{(.*?)\\}")

    if (resolved.containsRtl() && pattern.containsMatchIn(resolved)) {
        var isAr = false
        val stringBuilder = StringBuilder()
        val arBuilder = StringBuilder()
        for (c in resolved.indices) {
            if (resolved[c].toString().containsRtl()) {
                // The marker is written once, at the first Arabic/Thai character. Every later such
                // character goes to arStr wherever it stands.
                if (!isAr) {
                    isAr = true
                    stringBuilder.append("`a_t`")
                    stringBuilder.append("`a_i`")
                    stringBuilder.append("`a_t`")
                }
                arBuilder.append(resolved[c].toString())
            } else {
                stringBuilder.append(resolved[c].toString())
            }
        }
        val result = stringBuilder.toString()
        // Placeholders are filled after extraction, so Arabic/Thai text inside filled values stays
        // in resultString.
        val filledResult = result.fillPlaceholders(data)
        val arStr = arBuilder.toString()
        return ParsePrintValueModel(resultString = filledResult, arStr = arStr)
    } else {
        val filledResult = resolved.fillPlaceholders(data)
        return ParsePrintValueModel(resultString = filledResult)
    }
}

/** Adds space padding for [origin] to this list, at the front for "right" alignment. */
fun MutableList<String>.appendPadding(
    maxNum: Int,
    origin: String,
    align: String,
    maxScale: Boolean
) {
    val lenValue = origin.textWidth(maxScale)
    // When the text is as wide as maxNum or wider, nothing is added. For maxNum 10 and "abc",
    // space is 7.
    val space = maxNum - lenValue
    if (space > 0) {
        val spaceS = if (align == "left") {
            " ".repeat(space)
        } else if (align == "right") {
            " ".repeat(space)
        } else {
            val spaceLen = space / 2
            " ".repeat(spaceLen) + " ".repeat(space - spaceLen)
        }
        // Right alignment inserts space separate one-space entries at the front. Any other
        // alignment appends one string of space spaces.
        if (align == "right") {
            addAll(0, List(space) { " " })
        } else {
            add(if (align == "left") spaceS else " ".repeat(space))
        }
    }
}

/** Trims trailing whitespace from a string. */
fun String.trimTrailingWhitespace(): String {
    var end = length
    // Only trailing whitespace is removed, so leading indentation survives.
    while (end > 0 && this[end - 1].isWhitespace()) end--
    return substring(0, end)
}
