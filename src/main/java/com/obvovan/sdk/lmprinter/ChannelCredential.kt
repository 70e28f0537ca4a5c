/*
 * Holds a password together with the kind of credential it is. The private constructor means
 * instances come only from the nested Builder or the printerAdminPassword shortcut.
 */
package com.obvovan.sdk.lmprinter

data class ChannelCredential private constructor(
    internal var password: String?,
    internal val type: Type,
) {
    @Suppress("unused")
    enum class Type {
        PrinterAdminPassword,
    }

    class Builder {
        fun password(password: String) = apply { this.password = password }
        fun type(type: Type) = apply { this.type = type }
        /**
         * If password was never called, the built credential carries a null password. The type
         * defaults to PrinterAdminPassword.
         */
        fun build(): ChannelCredential {
            return ChannelCredential(
                password = this.password,
                type = this.type,
            )
        }

        var password: String? = null
            private set
        var type: Type = Type.PrinterAdminPassword
            private set
    }

    companion object {
        fun printerAdminPassword(password:String) = ChannelCredential.Builder()
            .password(password)
            .build()
    }
}
