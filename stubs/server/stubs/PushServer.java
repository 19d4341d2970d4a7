/*
 * Stand-in for the push server: a TCP server on 127.0.0.1 speaking the client's protocol as
 * SessionWorker, Message2 and Frame read and write it. Every packet is big-endian and starts
 * 00 05 <u16 type>; the client's packets carry "key:value" params. A register (op 2, u=<id>@<appId>)
 * is answered with type 6 "id:<appId>\nr:0", a ping (op 0) with 00 05 00 01, and push() sends a
 * type 3 packet whose frames are [u64 id][i32 appId][i32 length][payload]; the client's acks (op 4)
 * are kept.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class PushServer {
    private static PushServer instance;

    private final ServerSocket serverSocket;
    private final Map<String, OutputStream> registered = new HashMap<String, OutputStream>();
    private final AtomicLong nextId = new AtomicLong(1);
    /** Ack tokens the client sent back, in arrival order. */
    public final List<String> acks = Collections.synchronizedList(new ArrayList<String>());
    /** Ops the client sent (2 register, 0 ping, 4 ack, 5 heartbeat), in arrival order. */
    public final List<Integer> ops = Collections.synchronizedList(new ArrayList<Integer>());

    private PushServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread("PushServer") {
            @Override
            public void run() {
                while (true) {
                    try {
                        serve(serverSocket.accept());
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized PushServer start() throws IOException {
        if (instance == null) {
            instance = new PushServer();
        }
        return instance;
    }

    static synchronized PushServer running() {
        return instance;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public synchronized boolean isRegistered(String appId) {
        return registered.containsKey(appId);
    }

    /** Sends payload as one frame to the registered app; false when the app is not registered. */
    public boolean push(String appId, String payload) throws IOException {
        return pushFrames(appId, appId, payload);
    }

    /**
     * Sends one type 3 packet to the connection the app registered on, with one frame per
     * (appId, payload) pair; false when the app is not registered.
     */
    public boolean pushFrames(String connectionAppId, String... framePairs) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        DataOutputStream frameOut = new DataOutputStream(frames);
        for (int i = 0; i < framePairs.length; i += 2) {
            byte[] text = framePairs[i + 1].getBytes(StandardCharsets.UTF_8);
            frameOut.writeLong(nextId.getAndIncrement());
            frameOut.writeInt(Integer.parseInt(framePairs[i]));
            frameOut.writeInt(text.length);
            frameOut.write(text);
        }
        byte[] props = ("ack:t" + nextId.get()).getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            OutputStream socket = registered.get(connectionAppId);
            if (socket == null) {
                return false;
            }
            DataOutputStream out = new DataOutputStream(socket);
            out.writeShort(5);
            out.writeShort(3);
            out.writeShort(props.length);
            out.write(props);
            out.writeInt(frames.size());
            out.write(frames.toByteArray());
            out.flush();
            return true;
        }
    }

    /** Tells the app's client to drop its server list and reconnect (type 9). */
    public synchronized boolean dropList(String appId) throws IOException {
        OutputStream socket = registered.remove(appId);
        if (socket == null) {
            return false;
        }
        DataOutputStream out = new DataOutputStream(socket);
        out.writeShort(5);
        out.writeShort(9);
        out.writeShort(0);
        out.flush();
        return true;
    }

    private void serve(final Socket socket) {
        Thread reader = new Thread("PushServer-client") {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    OutputStream out = socket.getOutputStream();
                    while (true) {
                        in.readShort();
                        int op = in.readShort();
                        ops.add(op);
                        if (op == 0) {
                            synchronized (PushServer.this) {
                                out.write(new byte[]{0, 5, 0, 1});
                                out.flush();
                            }
                            continue;
                        }
                        byte[] block = new byte[in.readShort()];
                        in.readFully(block);
                        Map<String, String> params = new HashMap<String, String>();
                        for (String line : new String(block, StandardCharsets.UTF_8).split("\n")) {
                            int colon = line.indexOf(':');
                            if (colon > 0) {
                                params.put(line.substring(0, colon), line.substring(colon + 1));
                            }
                        }
                        if (op == 2) {
                            register(params.get("u"), out);
                        } else if (op == 4) {
                            acks.add(params.get("ack"));
                        }
                    }
                } catch (IOException e) {
                    // the client closed the link
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized void register(String user, OutputStream out) throws IOException {
        String appId = user.substring(user.lastIndexOf('@') + 1);
        registered.put(appId, out);
        byte[] props = ("id:" + appId + "\nr:0").getBytes(StandardCharsets.UTF_8);
        DataOutputStream data = new DataOutputStream(out);
        data.writeShort(5);
        data.writeShort(6);
        data.writeShort(props.length);
        data.write(props);
        data.flush();
    }
}
