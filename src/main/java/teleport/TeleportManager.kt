package teleport

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import com.fensaren.module_common.ui.teleport.TeleportKey
import com.fensaren.module_common.ui.teleport.view.TeleportContent

/**
 * Slots of UI, one per TeleportKey: a screen registers what it wants drawn (Teleport) and a host
 * elsewhere in the tree (TeleportHost) draws it, so a drawer or dialog opened deep in a page can be
 * drawn over the whole activity. A slot holds the last content registered for its key; the map is
 * snapshot state, so hosts redraw when a slot changes.
 */
class TeleportManager {
    private val slots = mutableStateMapOf<TeleportKey, TeleportContent>()

    fun register(key: TeleportKey, content: TeleportContent) {
        slots[key] = content
    }

    fun unregister(key: TeleportKey) {
        slots.remove(key)
    }

    fun get(key: TeleportKey): TeleportContent? = slots[key]
}

/** Draws what is registered in the manager's slot for teleportKey; nothing while the slot is empty. */
@Composable
fun <T> TeleportHost(
    manager: TeleportManager,
    teleportKey: TeleportKey,
) {
    manager.get(teleportKey)?.content?.invoke()
}
