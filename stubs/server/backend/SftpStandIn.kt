// Stand-in for a mall's SFTP server (J47, the business data export): a small SSH-2 server on
// 127.0.0.1 that speaks just what an SFTP upload needs (ecdh-sha2-nistp256 key exchange,
// rsa-sha2-256 host key, aes128-ctr + hmac-sha2-256, password login, the "sftp" subsystem with
// version 3: realpath, stat, open, write, close) and keeps each uploaded file's bytes in [files].
package backend

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

class SftpStandIn(private val user: String, private val password: String) {
    /** Uploaded files: path as the client named it (e.g. "/abc.txt") → bytes. */
    val files = ConcurrentHashMap<String, ByteArray>()
    private val hostKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val socket = ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = socket.localPort

    fun start(): SftpStandIn {
        thread(isDaemon = true, name = "sftp-stand-in") {
            while (!socket.isClosed) {
                val s = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { s.use { runCatching { Connection(it).run() } } }
            }
        }
        return this
    }

    fun stop() = socket.close()

    private class Buf(val data: ByteArray) {
        var pos = 0
        fun byte() = data[pos++].toInt() and 0xff
        fun int(): Int = (byte() shl 24) or (byte() shl 16) or (byte() shl 8) or byte()
        fun long(): Long = (int().toLong() shl 32) or (int().toLong() and 0xffffffffL)
        fun bytes(): ByteArray { val n = int(); return data.copyOfRange(pos, pos + n).also { pos += n } }
        fun string() = String(bytes())
    }

    private class Out : ByteArrayOutputStream() {
        fun byte(v: Int) = apply { write(v) }
        fun int(v: Int) = apply { write(v ushr 24); write(v ushr 16); write(v ushr 8); write(v) }
        fun long(v: Long) = apply { int((v ushr 32).toInt()); int(v.toInt()) }
        fun bytes(v: ByteArray) = apply { int(v.size); write(v) }
        fun string(v: String) = bytes(v.toByteArray())
        fun mpint(v: BigInteger) = bytes(if (v.signum() == 0) ByteArray(0) else v.toByteArray())
    }

    private inner class Connection(private val s: Socket) {
        private val input = DataInputStream(s.getInputStream())
        private val output: OutputStream = s.getOutputStream()
        private var seqIn = 0
        private var seqOut = 0
        private var cipherIn: Cipher? = null
        private var cipherOut: Cipher? = null
        private var macIn: Mac? = null
        private var macOut: Mac? = null
        private var clientChannel = 0
        private val sftpIn = ByteArrayOutputStream()
        private val handles = HashMap<String, Pair<String, ByteArrayOutputStream>>()

        fun run() {
            val vs = "SSH-2.0-OrderPinSftpStandIn"
            output.write("$vs\r\n".toByteArray()); output.flush()
            var vc: String
            do { vc = readLine(input) } while (!vc.startsWith("SSH-"))
            val iS = Out().byte(20).apply { write(ByteArray(16).also { SecureRandom().nextBytes(it) }) }
                .string("ecdh-sha2-nistp256").string("rsa-sha2-256").string("aes128-ctr").string("aes128-ctr")
                .string("hmac-sha2-256").string("hmac-sha2-256").string("none").string("none").string("").string("")
                .byte(0).int(0).toByteArray()
            send(iS)
            val iC = readUntil(20)
            val init = Buf(readUntil(30)).apply { byte() }
            val qc = init.bytes()
            // ECDH on P-256, then the exchange hash signed with the host key.
            val ec = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            val params = (ec.public as ECPublicKey).params
            val clientKey = KeyFactory.getInstance("EC").generatePublic(
                ECPublicKeySpec(ECPoint(BigInteger(1, qc.copyOfRange(1, 33)), BigInteger(1, qc.copyOfRange(33, 65))), params),
            )
            val secret = KeyAgreement.getInstance("ECDH").apply { init(ec.private); doPhase(clientKey, true) }.generateSecret()
            val k = BigInteger(1, secret)
            val w = (ec.public as ECPublicKey).w
            val qs = byteArrayOf(4) + fixed(w.affineX) + fixed(w.affineY)
            val rsa = hostKey.public as RSAPublicKey
            val ks = Out().string("ssh-rsa").mpint(rsa.publicExponent).mpint(rsa.modulus).toByteArray()
            val h = sha256(Out().string(vc).string(vs).bytes(iC).bytes(iS).bytes(ks).bytes(qc).bytes(qs).mpint(k).toByteArray())
            val sig = Signature.getInstance("SHA256withRSA").apply { initSign(hostKey.private); update(h) }.sign()
            send(Out().byte(31).bytes(ks).bytes(qs).bytes(Out().string("rsa-sha2-256").bytes(sig).toByteArray()).toByteArray())
            send(byteArrayOf(21))
            fun key(c: Char, n: Int) = sha256(Out().mpint(k).apply { write(h); write(c.code); write(h) }.toByteArray()).copyOf(n)
            cipherOut = Cipher.getInstance("AES/CTR/NoPadding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key('D', 16), "AES"), IvParameterSpec(key('B', 16))) }
            macOut = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key('F', 32), "HmacSHA256")) }
            readUntil(21)
            cipherIn = Cipher.getInstance("AES/CTR/NoPadding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key('C', 16), "AES"), IvParameterSpec(key('A', 16))) }
            macIn = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key('E', 32), "HmacSHA256")) }
            while (true) {
                val b = Buf(read())
                when (b.byte()) {
                    1 -> return
                    5 -> send(Out().byte(6).string(b.string()).toByteArray())
                    50 -> {
                        val name = b.string(); b.string()
                        val method = b.string()
                        val ok = method == "password" && name == user && run { b.byte(); b.string() == password }
                        send(if (ok) byteArrayOf(52) else Out().byte(51).string("password").byte(0).toByteArray())
                    }
                    80 -> { b.string(); if (b.byte() != 0) send(byteArrayOf(82)) }
                    90 -> {
                        b.string(); clientChannel = b.int()
                        send(Out().byte(91).int(clientChannel).int(0).int(1 shl 21).int(32768).toByteArray())
                    }
                    98 -> {
                        b.int()
                        val type = b.string()
                        val reply = b.byte() != 0
                        val ok = type == "subsystem" && b.string() == "sftp"
                        if (reply) send(Out().byte(if (ok) 99 else 100).int(clientChannel).toByteArray())
                    }
                    94 -> {
                        b.int()
                        val data = b.bytes()
                        send(Out().byte(93).int(clientChannel).int(data.size).toByteArray())
                        sftpIn.write(data)
                        sftpPackets()
                    }
                    96 -> Unit
                    97 -> { send(Out().byte(97).int(clientChannel).toByteArray()); return }
                    else -> Unit
                }
            }
        }

        private fun sftpPackets() {
            while (true) {
                val all = sftpIn.toByteArray()
                if (all.size < 4) return
                val len = Buf(all).int()
                if (all.size < 4 + len) return
                sftpIn.reset(); sftpIn.write(all, 4 + len, all.size - 4 - len)
                val p = Buf(all.copyOfRange(4, 4 + len))
                val type = p.byte()
                if (type == 1) { sftpSend(Out().byte(2).int(3)); continue }
                val id = p.int()
                when (type) {
                    16 -> { // REALPATH
                        val path = p.string().let { if (it.isEmpty() || it == ".") "/" else it }
                        sftpSend(Out().byte(104).int(id).int(1).string(path).string(path).int(4).int(0x41ed))
                    }
                    7, 17 -> { // LSTAT, STAT
                        val path = p.string()
                        when {
                            path == "/" -> sftpSend(Out().byte(105).int(id).int(4).int(0x41ed))
                            files[path] != null -> sftpSend(Out().byte(105).int(id).int(5).long(files[path]!!.size.toLong()).int(0x81a4))
                            else -> status(id, 2, "No such file")
                        }
                    }
                    3 -> { // OPEN
                        val path = p.string()
                        val handle = "h${handles.size}"
                        handles[handle] = path to ByteArrayOutputStream()
                        sftpSend(Out().byte(102).int(id).string(handle))
                    }
                    6 -> { // WRITE (in order, as the client sends them)
                        handles[p.string()]?.second?.let { p.long(); it.write(p.bytes()) }
                        status(id, 0, "")
                    }
                    4 -> { // CLOSE
                        handles.remove(p.string())?.let { (path, bytes) -> files[path] = bytes.toByteArray() }
                        status(id, 0, "")
                    }
                    9, 10 -> status(id, 0, "") // SETSTAT, FSETSTAT
                    else -> status(id, 8, "Unsupported")
                }
            }
        }

        private fun status(id: Int, code: Int, msg: String) = sftpSend(Out().byte(101).int(id).int(code).string(msg).string(""))

        private fun sftpSend(packet: Out) {
            val body = packet.toByteArray()
            send(Out().byte(94).int(clientChannel).bytes(Out().bytes(body).toByteArray()).toByteArray())
        }

        private fun readUntil(type: Int): ByteArray {
            while (true) {
                val p = read()
                if ((p[0].toInt() and 0xff) == type) return p
            }
        }

        private fun send(payload: ByteArray) {
            val block = 16
            var pad = block - (5 + payload.size) % block
            if (pad < 4) pad += block
            val packet = Out().int(1 + payload.size + pad).byte(pad).apply { write(payload); write(ByteArray(pad)) }.toByteArray()
            val mac = macOut?.let { it.update(Out().int(seqOut).toByteArray()); it.doFinal(packet) }
            seqOut++
            output.write(cipherOut?.update(packet) ?: packet)
            mac?.let { output.write(it) }
            output.flush()
        }

        private fun read(): ByteArray {
            val first = ByteArray(16).also { input.readFully(it, 0, if (cipherIn == null) 5 else 16) }
            val head = if (cipherIn == null) first.copyOf(5) else cipherIn!!.update(first)
            val len = Buf(head).int()
            val rest = ByteArray(4 + len - head.size).also { input.readFully(it) }
            val packet = head + (cipherIn?.update(rest) ?: rest)
            if (macIn != null) input.readFully(ByteArray(32))
            seqIn++
            val padLen = packet[4].toInt() and 0xff
            return packet.copyOfRange(5, 4 + len - padLen)
        }
    }

    companion object {
        private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b)

        private fun fixed(v: BigInteger): ByteArray {
            val b = v.toByteArray().let { if (it.size > 32) it.copyOfRange(it.size - 32, it.size) else it }
            return ByteArray(32 - b.size) + b
        }

        private fun readLine(input: InputStream): String {
            val line = StringBuilder()
            while (true) {
                val c = input.read()
                if (c < 0 || c == '\n'.code) break
                if (c != '\r'.code) line.append(c.toChar())
            }
            return line.toString()
        }
    }
}
