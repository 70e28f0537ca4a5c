package com.fensaren.module_common

/** Whether the app is in front of the user (an activity started) or in the background. */
enum class AppState {
    Foreground,
    Background
}
