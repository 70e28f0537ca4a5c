package manager

/** The teleport slots (see teleport.TeleportManager), under the package one screen imports it from. */
typealias TeleportManager = teleport.TeleportManager
