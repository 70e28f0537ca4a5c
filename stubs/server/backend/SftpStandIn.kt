// Stand-in for a mall's SFTP server (the business data export): Apache SSHD's SSH server with its SFTP
// subsystem on 127.0.0.1, one user with a password; uploads land in a temporary folder, and [files] gives each
// uploaded file's bytes by the path the client named (e.g. "/abc.txt").
package backend

import java.nio.file.Files
import java.nio.file.Path
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.sftp.server.SftpSubsystemFactory

class SftpStandIn(private val user: String, private val password: String) {
    private val root: Path = Files.createTempDirectory("sftp-stand-in")
    private val server = SshServer.setUpDefaultServer().apply {
        host = "127.0.0.1"
        port = 0
        keyPairProvider = SimpleGeneratorHostKeyProvider()
        setPasswordAuthenticator { u, p, _ -> u == user && p == password }
        fileSystemFactory = VirtualFileSystemFactory(root)
        subsystemFactories = listOf(SftpSubsystemFactory())
    }
    val port: Int get() = server.port

    /** Uploaded files: path as the client named it (e.g. "/abc.txt") → bytes. */
    val files: Map<String, ByteArray>
        get() = Files.walk(root).use { paths ->
            paths.filter { Files.isRegularFile(it) }.toList()
                .associate { "/" + root.relativize(it).toString() to Files.readAllBytes(it) }
        }

    fun start(): SftpStandIn = apply { server.start() }

    fun stop() = server.stop(true)
}
