/*
 * Stand-in for the vendor's PCL service (the Android service that links the app with the iCMP card
 * terminal over Bluetooth). Its companion is the terminal stand-in standin.WnspTerminal, in this
 * process; the terminal counts as connected while a companion address is stored in the pairing file
 * named by the FILE_NAME extra (see PclUtilities). Each change of the connection is broadcast with
 * ACTION_STATE and the extra "state" ("CONNECTED" or "DISCONNECTED").
 * Two ways reach the terminal: a dynamic bridge (a TCP server on 127.0.0.1:port whose connections
 * are linked to the terminal) and sendMessage / receiveMessage over an internal link, on which each
 * frame of the terminal is one message.
 */
package com.alnolix.pclservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import standin.WnspTerminal;

public class PclService extends Service {

    public static final String ACTION_STATE = "com.alnolix.pclservice.action.STATE";

    private static final WnspTerminal TERMINAL = new WnspTerminal(false);

    private final IBinder binder = new LocalBinder();

    private final List<Socket> links = new CopyOnWriteArrayList<>();

    private volatile boolean connected;

    private ServerSocket bridge;

    private Socket messageLink;

    /**
     * Frames of the terminal on the message link, and the part of one not yet received
     */
    private final BlockingQueue<byte[]> messages = new LinkedBlockingQueue<>();
    private byte[] rest;

    public class LocalBinder extends Binder {
        public PclService getService() {
            return PclService.this;
        }
    }

    /**
     * The terminal behind the service.
     */
    public static WnspTerminal getTerminal() {
        return TERMINAL;
    }

    @Override
    public IBinder onBind(Intent intent) {
        String fileName = intent.getStringExtra("FILE_NAME");
        boolean paired = false;
        if (fileName != null) {
            File file = getFileStreamPath(fileName);
            try {
                paired = file.exists() && !new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim().isEmpty();
            } catch (IOException e) {
                paired = false;
            }
        }
        setConnected(paired);
        return binder;
    }

    @Override
    public void onDestroy() {
        closeQuietly(bridge);
        bridge = null;
        for (Socket link : links) {
            closeQuietly(link);
        }
        links.clear();
        messageLink = null;
        setConnected(false);
        super.onDestroy();
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
        sendBroadcast(new Intent(ACTION_STATE).setPackage(getPackageName())
                .putExtra("state", connected ? "CONNECTED" : "DISCONNECTED"));
    }

    /**
     * Opens the bridge: a TCP server on 127.0.0.1:port whose connections reach the terminal.
     *
     * @return 0 on success, -2 when the bridge exists, -4 when it cannot be opened
     */
    public synchronized int addDynamicBridge(int port, int mode) {
        if (bridge != null) {
            return -2;
        }
        final ServerSocket server;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            return -4;
        }
        bridge = server;
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    if (connected) {
                        links.add(socket);
                        TERMINAL.serveAsync(socket.getInputStream(), socket.getOutputStream());
                    } else {
                        socket.close();
                    }
                }
            } catch (IOException e) {
                // bridge closed
            }
        }, "PclService-bridge");
        acceptor.setDaemon(true);
        acceptor.start();
        return 0;
    }

    public synchronized boolean sendMessage(byte[] data, int[] written) {
        if (!connected) {
            return false;
        }
        try {
            if (messageLink == null) {
                try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                    Socket appSide = new Socket(InetAddress.getByName("127.0.0.1"), server.getLocalPort());
                    Socket terminalSide = server.accept();
                    links.add(appSide);
                    links.add(terminalSide);
                    TERMINAL.serveAsync(terminalSide.getInputStream(), new OutputStream() {
                        @Override
                        public void write(int b) {
                            write(new byte[] {(byte) b}, 0, 1);
                        }

                        @Override
                        public void write(byte[] b, int off, int len) {
                            messages.add(Arrays.copyOfRange(b, off, off + len));
                        }
                    });
                    messageLink = appSide;
                }
            }
            messageLink.getOutputStream().write(data);
            written[0] = data.length;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the next message of the terminal (at most buffer.length bytes of it) without waiting.
     */
    public synchronized boolean receiveMessage(byte[] buffer, int[] length) {
        length[0] = 0;
        if (!connected) {
            return false;
        }
        byte[] message = rest != null ? rest : messages.poll();
        rest = null;
        if (message != null) {
            length[0] = Math.min(message.length, buffer.length);
            System.arraycopy(message, 0, buffer, 0, length[0]);
            if (message.length > buffer.length) {
                rest = Arrays.copyOfRange(message, buffer.length, message.length);
            }
        }
        return true;
    }

    public synchronized void flushMessages() {
        messages.clear();
        rest = null;
    }

    /**
     * @param status receives 0x10 while the terminal is connected, 0 otherwise
     */
    public boolean serverStatus(byte[] status) {
        status[0] = (byte) (connected ? 0x10 : 0);
        return true;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
