package com.obvovan.sdk.lmprinter

import android.os.Parcel
import android.os.Parcelable
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

/**
 * Describes a replacement of the text of a template object.
 */
class TemplateObjectReplacer: Parcelable
{

    /**
     * The types of ways to specify which object is being replaced.
     */
    enum class Type
    {
        /**
         * Specify the object to edit by name.
         */
        Name,

        /**
         * Specify the object to edit by index.
         */
        Index
    }

    /**
     * The encoding of the text being set to a replaced object.
     */
    enum class Encode constructor(val id: Int)
    {
        /**
         * UTF-8
         */
        UTF_8(0),

        /**
         * Shift-JIS
         */
        SHIFT_JIS(1),

        /**
         * Simplified Chinese (converts to GB18030-2000)
         */
        GB_18030_2000(2),
        /**
         * Each id is a fixed number kept apart from the ordinal, so reordering entries does not
         * change any id.
         */
        ;
    }

    internal var name: String = ""

    internal var value: String = ""

    internal var encode: Encode = Encode.UTF_8

    internal var type: Type = Type.Name

    internal var index: Int = 0

    val nameForDebug: String
        get() = name

    val valueForDebug: String
        get() = value

    val encodeForDebug: Encode
        get() = encode

    val typeForDebug: Type
        get() = type

    val indexForDebug: Int
        get() = index

    val charsetForEncodeForDebug: Charset
        get() = charsetForEncode()

    private constructor()

    /**
     * Creates a new replacer which is set to modify the object with the name of [name]
     * to have text of [value] encoded using encoding scheme [encode].
     */
    constructor(name: String, value: String, encode: Encode) : this()
    {
        // Only name is meaningful for this type; index keeps its default of 0.
        this.type = Type.Name
        this.name = name
        this.value = value
        this.encode = encode
    }

    /**
     * Creates a new replacer which is set to modify the object with the index of [index]
     * to have text of [value] encoded using encoding scheme [encode].
     */
    constructor(index: Int, value: String, encode: Encode) : this()
    {
        // Only index is meaningful for this type; name stays an empty string.
        this.type = Type.Index
        this.index = index
        this.value = value
        this.encode = encode
    }

    internal fun charsetForEncode(): Charset
    {
        // This when covers every Encode entry, so adding an entry requires a branch here.
        // Charset.forName throws if the runtime does not provide the named charset.
        return when (encode)
        {
            TemplateObjectReplacer.Encode.UTF_8 -> StandardCharsets.UTF_8
            TemplateObjectReplacer.Encode.SHIFT_JIS -> Charset.forName("SJIS")
            TemplateObjectReplacer.Encode.GB_18030_2000 -> Charset.forName("GB18030")
        }
    }

    override fun describeContents(): Int
    {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int)
    {
        out.writeInt(1) // Future data
    }

    companion object CREATOR : Parcelable.Creator<TemplateObjectReplacer> {
        override fun createFromParcel(parcel: Parcel): TemplateObjectReplacer {
            parcel.readInt()

            // No data is written yet, so the value read is unused.
            // If data gets added later it can be read with readInt()
            // and/or the other read functions depending on the type of data
            // used. The number can be used to determine if the data exists
            // or not when decoding.

            return TemplateObjectReplacer()
        }

        override fun newArray(size: Int): Array<TemplateObjectReplacer?> {
            return arrayOfNulls(size)
        }
    }
}
