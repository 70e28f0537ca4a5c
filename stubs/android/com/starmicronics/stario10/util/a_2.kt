// Stand-in for a StarXpand SDK internal byte-constant table (com.starmicronics.stario10.util, not
// served); the tree reads only NULL.b().
package com.starmicronics.stario10.util

enum class a_2(private val value: Byte) {
    NULL(0x00);

    fun b(): Byte = value
}
