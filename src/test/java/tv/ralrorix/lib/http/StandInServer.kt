package tv.ralrorix.lib.http

import java.io.File
import java.io.IOException
import java.net.Socket
import java.net.URI

/**
 * Starts, for the tests, the broker (stubs/server/mosquitto.conf) and the stand-in server
 * (stubs/server/Server.java) on the port of -Dralrorix.server (pom.xml), unless they already run.
 */
object StandInServer {
    val url: String = System.getProperty("ralrorix.server") ?: error("tests need -Dralrorix.server (pom.xml sets it)")
    private val log = File("target/stand-in-server.log")

    @Synchronized
    fun start() {
        val uri = URI(url)
        if (!listening(uri.host, 1883)) launch(listOf(if (File("/usr/sbin/mosquitto").exists()) "/usr/sbin/mosquitto" else "mosquitto", "-c", "stubs/server/mosquitto.conf"), File("target/mosquitto.log"), uri.host, 1883)
        if (!listening(uri.host, uri.port)) launch(listOf(System.getProperty("java.home") + "/bin/java", "stubs/server/Server.java", uri.port.toString(), uri.host + ":1883"), log, uri.host, uri.port)
    }

    private fun launch(command: List<String>, out: File, host: String, port: Int) {
        val process = ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start()
        // waited for, so that the next test JVM (a fork per test class) finds the port free and starts its own
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy(); process.waitFor() })
        val end = System.currentTimeMillis() + 60000
        while (!listening(host, port)) {
            check(process.isAlive && System.currentTimeMillis() < end) { "$command did not start: ${out.readText()}" }
            Thread.sleep(100)
        }
    }

    private fun listening(host: String, port: Int) = try {
        Socket(host, port).close()
        true
    } catch (e: IOException) {
        false
    }

    /** No SMS can be sent: the code the server printed for its last SMS to this number. */
    fun smsCode(number: String): String = log.readLines().last { it.startsWith("SMS code for $number: ") }.substringAfterLast(' ')

    /** Whether the server was sent a request whose method and path begin as given, such as "POST /api/user/login". */
    fun requested(methodAndPath: String): Boolean = log.readLines().any { it.startsWith("$methodAndPath ") }
}
