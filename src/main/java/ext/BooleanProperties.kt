package ext

/** isTrue() read as a property (`flag?.is_urge.isTrue`). */
val Boolean?.isTrue: Boolean
    get() = this == true
