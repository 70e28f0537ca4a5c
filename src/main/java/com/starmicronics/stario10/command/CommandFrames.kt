package com.starmicronics.stario10.command

class a_2 {

    enum class b(private val a: String) {
        V1_0_0("1.0.0"),
        V4_0_0("4.0.0");

        fun b(): String = a
    }

    companion object a_3 {

        /**
         * Builds one 28-byte frame: 9-byte tag, 7 zero bytes, 8-byte version field, 4-byte
         * trailer.
         */
        fun a(version: b): List<Byte> {
            val data = mutableListOf<Byte>()

            // Write the tag "STR_BCAST" (9 bytes)
            data.addAll("STR_BCAST".toByteArray().toList())

            // Write 7 NULL bytes
            for (i in 0..6) {
                data.add(com.starmicronics.stario10.util.a_2.NULL.b())
            }

            // This shadows the parameter; e.g. V1_0_0 gives "RQ1.0.0", which is 7 bytes.
            val version = "RQ" + version.b()

            // Write the version tag
            data.addAll(version.toByteArray().toList())

            // Pad with NULL bytes if necessary
            for (i in version.length + 1 until 9) {
                data.add(com.starmicronics.stario10.util.a_2.NULL.b())
            }

            // Write post-version tag (4 bytes)
            data.addAll(
                byteArrayOf(
                    0, 28, 'd'.code.toByte(), '1'.code.toByte()
                ).toList()
            )

            return data
        }
    }
}
