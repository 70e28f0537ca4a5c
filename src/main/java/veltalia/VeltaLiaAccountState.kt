package veltalia

import platform.PlatformTokenState

/** The VeltaLia (Grab) merchant account's login status; see [PlatformTokenState]. */
object VeltaLiaAccountState : PlatformTokenState()
