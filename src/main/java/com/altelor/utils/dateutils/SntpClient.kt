package com.altelor.utils.dateutils

import android.os.SystemClock
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * Asks an NTP server for the time (SNTP, RFC 4330). After a successful requestTime, the time is
 * getNtpTime() as of the elapsedRealtime() value getNtpTimeReference().
 */
class SntpClient {

    private var ntpTime: Long = 0
    private var ntpTimeReference: Long = 0

    fun getNtpTime(): Long = ntpTime

    fun getNtpTimeReference(): Long = ntpTimeReference

    /**
     * Returns false when the server can't be reached within timeout milliseconds or answers
     * something that is no time.
     */
    fun requestTime(host: String, timeout: Int): Boolean {
        try {
            DatagramSocket().use { socket ->
                socket.soTimeout = timeout
                // "host" or "host:port" (NTP's port 123 unless named)
                val address = InetAddress.getByName(host.substringBefore(':'))
                val port = host.substringAfter(':', NTP_PORT.toString()).toInt()
                // connected, so a host that has no NTP server answers at once (port unreachable)
                socket.connect(address, port)
                val buffer = ByteArray(NTP_PACKET_SIZE)
                buffer[0] = (NTP_VERSION shl 3 or NTP_MODE_CLIENT).toByte()

                val requestTime = System.currentTimeMillis()
                val requestTicks = SystemClock.elapsedRealtime()
                writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime)
                socket.send(DatagramPacket(buffer, buffer.size, address, port))

                val response = DatagramPacket(buffer, buffer.size)
                socket.receive(response)
                val responseTicks = SystemClock.elapsedRealtime()
                val responseTime = requestTime + (responseTicks - requestTicks)

                val mode = buffer[0].toInt() and 0x7
                val stratum = buffer[1].toInt() and 0xff
                if (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST || stratum == 0) {
                    return false
                }
                val originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET)
                val receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET)
                val transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET)

                // How far the server's clock is ahead of ours, the network delay averaged out.
                val clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2
                ntpTime = responseTime + clockOffset
                ntpTimeReference = responseTicks
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    private fun read32(buffer: ByteArray, offset: Int): Long {
        var value = 0L
        for (i in 0..3) {
            value = (value shl 8) or (buffer[offset + i].toLong() and 0xff)
        }
        return value
    }

    /**
     * An NTP time stamp (seconds since 1900 and a binary fraction) in Java milliseconds.
     */
    private fun readTimeStamp(buffer: ByteArray, offset: Int): Long {
        val seconds = read32(buffer, offset)
        val fraction = read32(buffer, offset + 4)
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L
    }

    private fun writeTimeStamp(buffer: ByteArray, offset: Int, time: Long) {
        val seconds = time / 1000L + OFFSET_1900_TO_1970
        val fraction = (time % 1000L) * 0x100000000L / 1000L
        for (i in 0..3) {
            buffer[offset + i] = (seconds shr (24 - 8 * i)).toByte()
            buffer[offset + 4 + i] = (fraction shr (24 - 8 * i)).toByte()
        }
    }

    companion object {
        private const val NTP_PORT = 123
        private const val NTP_PACKET_SIZE = 48
        private const val NTP_VERSION = 3
        private const val NTP_MODE_CLIENT = 3
        private const val NTP_MODE_SERVER = 4
        private const val NTP_MODE_BROADCAST = 5
        private const val ORIGINATE_TIME_OFFSET = 24
        private const val RECEIVE_TIME_OFFSET = 32
        private const val TRANSMIT_TIME_OFFSET = 40
        // seconds from 1900-01-01 to 1970-01-01
        private const val OFFSET_1900_TO_1970 = (365L * 70L + 17L) * 24L * 60L * 60L
    }
}
