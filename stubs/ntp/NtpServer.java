// Stands in for the NTP time server the app asks once a day (NRDateUtils.getUtcTime, SNTP over UDP), which
// can't be reached from here. JDK only. It answers each client request as an NTP server (mode 4, stratum 1)
// with its own clock, which runs a set number of milliseconds ahead of this machine's.
package ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NtpServer {

    private static final int PACKET_SIZE = 48;
    private static final long OFFSET_1900_TO_1970 = (365L * 70L + 17L) * 24L * 60L * 60L;

    private final DatagramSocket socket;
    private final long aheadMillis;

    private NtpServer(int port, long aheadMillis) throws IOException {
        this.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.aheadMillis = aheadMillis;
    }

    /** Starts answering on the given UDP port of the loopback address (0: a free port). */
    public static NtpServer start(int port, long aheadMillis) throws IOException {
        NtpServer server = new NtpServer(port, aheadMillis);
        Thread thread = new Thread(server::serve, "ntp-standin");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[PACKET_SIZE];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis() + aheadMillis;
                if (request.getLength() < PACKET_SIZE || (buffer[0] & 0x7) != 3) continue;
                byte[] answer = new byte[PACKET_SIZE];
                int version = (buffer[0] >> 3) & 0x7;
                answer[0] = (byte) (version << 3 | 4);
                answer[1] = 1;
                // the client's transmit time comes back as the originate time
                System.arraycopy(buffer, 40, answer, 24, 8);
                writeTimeStamp(answer, 16, received);
                writeTimeStamp(answer, 32, received);
                writeTimeStamp(answer, 40, System.currentTimeMillis() + aheadMillis);
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 123;
        long ahead = args.length > 1 ? Long.parseLong(args[1]) : 0;
        NtpServer server = start(port, ahead);
        System.out.println("NTP stand-in on udp port " + server.port());
        Thread.currentThread().join();
    }
}
