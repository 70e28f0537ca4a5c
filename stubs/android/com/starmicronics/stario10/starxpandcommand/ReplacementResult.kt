// Stand-in for the StarXpand SDK's template replacement result (not served).
package com.starmicronics.stario10.starxpandcommand

class ReplacementResult(val command: String = "", val errorCode: Int = 0)
