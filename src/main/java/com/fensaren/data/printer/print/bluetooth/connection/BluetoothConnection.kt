/*
 * Wraps a BluetoothDevice as a PrinterDriver. connect opens an RFCOMM socket and keeps its output
 * stream, setWriteData and flush use that stream, and release closes both. socket and output are
 * assigned together only after a successful connect and cleared together by release, so
 * isConnected and the write path agree.
 */
package com.fensaren.data.printer.print.bluetooth.connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import driver.PrinterDriver
import java.io.OutputStream
import java.util.UUID

/**
 * A universal receipt printer on Bluetooth (serial port profile).
 */
class BluetoothConnection(private val device: BluetoothDevice) : PrinterDriver() {

    /**
     * The service record UUID that createRfcommSocketToServiceRecord looks up on the device when
     * opening the socket.
     */
    private val sppUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private var socket: BluetoothSocket? = null
    private var output: OutputStream? = null

    override val isConnected: Boolean
        get() = socket?.isConnected == true

    @SuppressLint("MissingPermission")
    override fun connect(onSuccess: () -> Unit, onFail: () -> Unit) {
        try {
            val newSocket = device.createRfcommSocketToServiceRecord(sppUuid)
            // This call blocks until the link is up or fails, and a failure throws into the catch
            // below.
            newSocket.connect()
            socket = newSocket
            output = newSocket.outputStream
            onSuccess()
        } catch (e: Exception) {
            // Drops any socket left from an earlier connect, so isConnected reads false after a
            // failed attempt.
            release()
            onFail()
        }
    }

    override fun setWriteData(data: ByteArray) {
        // Writing before connect or after release throws instead of silently dropping the bytes.
        val stream = output ?: throw IllegalStateException("Bluetooth printer ${device.address} is not connected")
        stream.write(data)
    }

    override fun flush() {
        output?.flush()
    }

    /**
     * Each close runs in its own try, so a failing stream close still lets the socket close and
     * both fields reset.
     */
    override fun release() {
        try {
            output?.close()
        } catch (_: Exception) {
        }
        try {
            socket?.close()
        } catch (_: Exception) {
        }
        output = null
        socket = null
    }
}
