package com.fensaren.data.shop.constant

/**
 * Where the ordering screen loads the menu from: only the local database, the network first
 * (then the database), or the database first (the network only when it is empty).
 */
enum class DishRequestSourceType {
    JustDb, NetThenDb, DbThenNet
}
