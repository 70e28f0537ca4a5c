/*
 * Room uses these converters to turn PrinterSetting and list fields into JSON text and back, all
 * through one shared Gson. Each stored type has one pair of methods, and Room chooses the pair by
 * its parameter and return types. Both directions keep null as null: a null value is written as a
 * NULL column, and NULL text reads back as null.
 */
package com.fensaren.export_db

import androidx.room.TypeConverter
import com.fensaren.export_db.entity.DishCategoryModel
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.SkuModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The object and list columns are stored as JSON text. A NULL column reads back as null.
 */
class DbConverters {
    /**
     * A single Gson instance is reused for every column this converter instance handles.
     */
    private val gson = Gson()

    /**
     * The anonymous TypeToken subclass, together with reified T, keeps the full generic type. For
     * example, List<SkuModel> is read into SkuModel elements rather than generic maps.
     */
    private inline fun <reified T> fromJson(json: String?): T? =
        if (json == null) null else gson.fromJson<T>(json, object : TypeToken<T>() {}.type)

    @TypeConverter
    fun printerSettingToJson(value: PrinterSetting?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun jsonToPrinterSetting(json: String?): PrinterSetting? = fromJson(json)

    @TypeConverter
    fun stringListToJson(value: List<String>?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun jsonToStringList(json: String?): List<String>? = fromJson(json)

    @TypeConverter
    fun categoryListToJson(value: List<DishCategoryModel>?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun jsonToCategoryList(json: String?): List<DishCategoryModel>? = fromJson(json)

    @TypeConverter
    fun skuListToJson(value: List<SkuModel>?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun jsonToSkuList(json: String?): List<SkuModel>? = fromJson(json)

    @TypeConverter
    fun extraListToJson(value: List<ExtraModel>?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun jsonToExtraList(json: String?): List<ExtraModel>? = fromJson(json)

    @TypeConverter
    fun dishListToJson(value: List<DishModelEntity>?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun jsonToDishList(json: String?): List<DishModelEntity>? = fromJson(json)
}
