/*
 * Listens on a UDP port for caller ID datagrams on a background thread and passes each decoded
 * call that has a non-empty phone number to callerIdOnCall. start sets the volatile running flag,
 * takes a Wi-Fi multicast lock, copies the configured type into activeType and runs listen on a
 * single-thread executor. listen binds to CallerIdListenAddress and the port, then loops, reading
 * WhozzCalling packets as fixed-width text and any other type as a binary frame. stop2 clears
 * running, closes the socket to unblock receive, releases the lock and shuts the executor down.
 */
package app.common.util

import android.content.Context
import android.net.wifi.WifiManager
import com.fensaren.module_common.utils.CallerIDType
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.Logger

class UdpCallerIdListener(
    private val context: Context,
    private val port: Int,
    private val type: CallerIDType,
    private val callerIdOnCall: (CallerIdData) -> Unit
) {
    companion object

    /**
     * start and stop2 write this on the caller's thread while the receive loop reads it on the
     * executor thread, which is why it is volatile.
     */
    @Volatile
    private var running = false

    private var socket: DatagramSocket? = null
    private var multicastLock: WifiManager.MulticastLock? = null
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Stays WhozzCalling until start copies type into it; listen reads this field, not type.
     */
    private var activeType: CallerIDType = CallerIDType.WhozzCalling

    fun listen() {
        try {
            socket = DatagramSocket(InetSocketAddress(CallerIdListenAddress.get(), port)).apply {
                broadcast = true
            }
            Logger.info("UdpPacketListener Started listening on port $port")
            // One buffer serves every packet, and a datagram longer than 1024 bytes is cut to that
            // length.
            val buffer = ByteArray(1024)

            while (running) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket?.receive(packet)

                    // The text path ends with continue, so the binary parse and the log below run
                    // only for other types.
                    if (activeType == CallerIDType.WhozzCalling) {
                        val data = String(packet.data, 0, packet.length, Charsets.UTF_8)
                        Logger.info("UdpPacketListener Received packet data: $data")
                        // Parse the raw data into CallerIdData
                        val callerIdData = parseRawData(data)
                        if (callerIdData.phoneNumber.isNotEmpty()) {
                            callerIdOnCall(callerIdData)
                        }
                        continue
                    }

                    val callerIdData = parsePacket(packet)
                    if (callerIdData.phoneNumber.isNotEmpty()) {
                        callerIdOnCall(callerIdData)
                    }

                    Logger.info("UdpPacketListener Received packet data: $callerIdData")
                } catch (e: Exception) {
                    // Once stop2 has cleared running and closed the socket, receive throws here.
                    // That expected exception is not logged, and the loop then ends.
                    if (running) {
                        Logger.error("UdpPacketListener Error receiving packet: $e")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error("UdpPacketListener Error initializing socket: $e")
            // On a bind failure, running is cleared and the lock released so that a later start
            // call can try again instead of returning early.
            running = false
            multicastLock?.release()
            multicastLock = null
        } finally {
            socket?.close()
        }
    }

    /**
     * Frames begin with a fixed four-byte marker, so any array shorter than four bytes fails.
     */
    fun isValidPacket(data: ByteArray): Boolean {
        return data.size >= 4 &&
                data[0] == 0x55.toByte() &&
                data[1] == 0x66.toByte() &&
                data[2] == 0x77.toByte() &&
                data[3] == 0x88.toByte()
    }

    fun parsePacket(packet: DatagramPacket): CallerIdData {
        // Copies only the bytes received, because the shared buffer may still hold a longer
        // earlier packet past packet.length.
        val data = packet.data.copyOfRange(packet.offset, packet.offset + packet.length)

        return try {
            if (!isValidPacket(data)) return CallerIdData()

            val commandHi = data[4]
            val fieldLength = data[5]
            // The layout is marker (bytes 0 to 3), command (4), length (5), then the number from
            // byte 6, so a length of 10 needs at least 16 bytes. A negative length byte passes
            // this check, but the String constructor then throws and the catch returns an empty
            // result.
            if (fieldLength + 6 > data.size) return CallerIdData()

            val phoneNumber =
                String(data, 6, fieldLength.toInt(), Charsets.UTF_8) // Extract phone number
            // Commands 0x01 and 0x06 both give a record holding only the phone number. Any other
            // command yields an empty record, which listen ignores.
            return when (commandHi) {
                0x01.toByte() -> CallerIdData(phoneNumber = phoneNumber)
                0x06.toByte() -> CallerIdData(phoneNumber = phoneNumber)
                else -> CallerIdData() // Unsupported command type
            }
        } catch (e: Exception) {
            CallerIdData()
        }
    }


    /**
     * Returns null instead of throwing for a reversed, empty or out-of-range span. As a member
     * extension it can only be called inside this class.
     */
    fun String.safeSubstring(startIndex: Int, endIndex: Int): String? {
        return try {
            if (startIndex >= 0 && endIndex <= this.length && startIndex < endIndex) {
                this.substring(startIndex, endIndex)
            } else null
        } catch (e: StringIndexOutOfBoundsException) {
            null
        }
    }

    // Parses the fixed-width raw data into CallerIdData
    fun parseRawData(rawDataString: String?): CallerIdData {
       // Only strings longer than 60 characters are parsed. Text from the first "$" on is dropped,
       // and any field whose column range runs past what remains becomes empty. For example, a "$"
       // at index 40 leaves phoneNumber (columns 31 to 44) empty, so listen skips the call.
       return if (rawDataString != null && rawDataString.length > 60) {
            try {
                val parsedDataString = if (rawDataString.contains("$")) {
                    rawDataString.split("$").first()
                } else rawDataString

                CallerIdData(
                    lineNumber = parsedDataString.safeSubstring(0, 2)?.trim() ?: "",
                    inboundOutboundIndicators = parsedDataString.safeSubstring(3, 5)?.trim() ?: "",
                    durationOfCall = parsedDataString.safeSubstring(6, 10)?.trim() ?: "",
                    checksumIndicator = parsedDataString.safeSubstring(11, 12)?.trim() ?: "",
                    typeOfRing = parsedDataString.safeSubstring(13, 15)?.trim() ?: "",
                    dateField = parsedDataString.safeSubstring(16, 21)?.trim() ?: "",
                    timeField = parsedDataString.safeSubstring(22, 30)?.trim() ?: "",
                    phoneNumber = parsedDataString.safeSubstring(31, 45)?.trim() ?: "",
                    nameField = parsedDataString.safeSubstring(46, 61)?.trim() ?: ""
                )
            } catch (e: Exception) {
                // Return default CallerIdData in case of any exception
                CallerIdData()
            }
        } else CallerIdData()
    }


    fun start() {
        if (running) return // Prevent starting multiple instances
        running = true

        activeType = type

        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The lock is reference-counted, so each acquire needs one release; stop2 and the
        // bind-failure path both release it and null the field.
        multicastLock = wifiManager.createMulticastLock("udp_broadcast").apply {
            setReferenceCounted(true)
            acquire()
        }

        // stop2 shuts the executor down permanently, so a restart needs a new one.
        if (executor.isShutdown) executor = Executors.newSingleThreadExecutor()
        executor.execute {
            listen()
        }
    }

    /**
     * Clearing running before closing the socket keeps the resulting receive exception out of the
     * error log.
     */
    fun stop2() {
        running = false
        socket?.close()
        socket = null
        multicastLock?.release()
        multicastLock = null
        executor.shutdownNow()
        Logger.info("UdpPacketListener stop()")
    }

}
