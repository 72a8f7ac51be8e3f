/*
 * Stand-in for the PMG payment host (the gateway that MP10/MP200 terminals reach through the app):
 * a plain TCP server on this machine that answers each authorization frame of a terminal.
 * A terminal sends an 'M' frame whose payload is "function;amount in minor units;currency"
 * (function P purchase, R refund, X reversal, B close batch, H host test, U update); the host
 * answers with an 'R' frame whose payload is the response code. Rule: a purchase or refund over
 * 10000.00 is declined with code 61 (amount limit exceeded), everything else is approved (0).
 * The terminal's ACK/NAK frames are read and ignored.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PmgHost {

    static final long LIMIT = 1000000;

    private final ServerSocket serverSocket;

    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    private final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * Listens on 127.0.0.1:port (0 picks a free port).
     */
    public PmgHost(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(this::accept, "PmgHost");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Authorization requests received so far.
     */
    public List<String> getRequests() {
        return requests;
    }

    public void close() throws IOException {
        serverSocket.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    /**
     * The host's decision on one request: the response code, 0 for approved.
     */
    static int authorize(String request) {
        String[] parts = request.split(";");
        if (("P".equals(parts[0]) || "R".equals(parts[0])) && parts.length > 1 && Long.parseLong(parts[1]) > LIMIT) {
            return 61;
        }
        return 0;
    }

    private void accept() {
        try {
            while (true) {
                Socket client = serverSocket.accept();
                clients.add(client);
                Thread session = new Thread(() -> serve(client), "PmgHost-session");
                session.setDaemon(true);
                session.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            WnspFrames.Frame frame;
            while ((frame = WnspFrames.read(in)) != null) {
                if (frame.type == 'M' && frame.valid) {
                    requests.add(frame.text());
                    WnspFrames.write(out, WnspFrames.frame('R', String.valueOf(authorize(frame.text()))));
                }
            }
        } catch (IOException e) {
            // connection closed by the app
        } finally {
            clients.remove(client);
        }
    }
}
