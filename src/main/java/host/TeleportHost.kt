package host

import androidx.compose.runtime.Composable
import com.fensaren.module_common.ui.teleport.TeleportKey
import teleport.TeleportManager

/** Draws what is registered in the manager's slot for key (see teleport.TeleportHost). */
@Composable
fun TeleportHost(manager: TeleportManager, key: TeleportKey) {
    teleport.TeleportHost<Any>(manager = manager, teleportKey = key)
}
