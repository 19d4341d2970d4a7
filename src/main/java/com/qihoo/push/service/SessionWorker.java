/*
 * Keeps one long-lived TCP session to a push server and delivers the push frames it receives to
 * registered app packages as service intents. A HandlerThread runs all control work one message at
 * a time: connect, reconnect, register, connection checks and heartbeats. Each step posts the
 * next, so a successful connect queues a check and a delayed registration, and failures queue
 * reconnects. A separate reader thread blocks on the socket, parses replies, updates registration
 * state in registeredApps (always under that map's lock) and sends pings when reads time out. Both
 * threads write through the synchronized writeBytes, and closeSocket nulls the streams so writes
 * fail quietly until the next connect.
 */
package com.qihoo.push.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.qihoo.push.config.Intervals;
import com.qihoo.push.config.OpCode;
import com.qihoo.push.config.ServerList;
import com.qihoo.push.model.AppInfo;
import com.qihoo.push.model.Frame;
import com.qihoo.push.model.Message2;
import com.qihoo.push.model.PushIntent;
import com.qihoo.push.model.ServerInfo;
import com.qihoo.push.util.ApkUtils;
import com.qihoo.push.util.FileUtils;
import com.qihoo.push.util.FormatUtil;
import com.qihoo.push.util.Logger;
import com.qihoo.push.util.NetworkUtil;
import com.qihoo.push.util.TimeUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton whose socket, streams and maps are shared by the handler thread and the
 * reader thread.
 */
final class SessionWorker
{
    /**
     * Created lazily inside getInstance, which holds the class lock, so only one instance is ever
     * built.
     */
    private static SessionWorker instance = null;
    private Context context;
    /**
     * Bound to messageThread's looper, so every message posted here runs serially on that one
     * thread.
     */
    private Handler handler = null;

    private HandlerThread messageThread = null;
    private ConnectingWorker connectingWorker = null;
    /**
     * Read by the reader thread and replaced by connect on the handler thread; closeSocket closes
     * it but leaves the field set.
     */
    private Socket socket = null;
    private OutputStream outputStream = null;
    private DataInputStream inputStream = null;

    /**
     * Counts consecutive headers whose version is not Message2.DEFAULT_OP and is reset by any
     * valid header. At 5 the reader closes the socket and stops, and while it stays at 5 the error
     * paths post no reconnect.
     */
    private int failCount = 0;

    /**
     * Keyed by appId as a string; incoming frames look apps up with String.valueOf of their
     * numeric app id. The map also serves as the lock for all registration state.
     */
    protected Map<String, AppInfo> registeredApps = null;
    /**
     * Holds the new AppInfo for an account switch (op 10) until a type 11 reply with r=0 moves it
     * into registeredApps.
     */
    protected Map<String, AppInfo> pendingApps = null;

    /**
     * Stores the application context rather than the caller's, so the singleton does not keep the
     * caller's own context alive.
     */
    private SessionWorker(Context ctx) {
        context = ctx.getApplicationContext();

        registeredApps = new HashMap();
        pendingApps = new HashMap();
        if (messageThread == null) {
            messageThread = new HandlerThread("MessageTask");
            messageThread.setDaemon(true);
            messageThread.setPriority(10);
        }
        // The thread has to be started before getLooper is called, because getLooper returns null
        // for a thread that was never started.
        messageThread.start();
        handler = new Handler(messageThread.getLooper(), new MessageHandler());
        if (socket == null) {
            socket = new Socket();
        }
        // Created but not started here; restartConnectingWorker starts it once a connection check
        // succeeds.
        connectingWorker = new ConnectingWorker();
    }

    /**
     * The first non-null context wins; contexts passed on later calls are ignored because the
     * instance already exists.
     */
    static synchronized SessionWorker getInstance(Context ctx) {
        if (ctx == null) {
            throw new NullPointerException("SessionWorker init ---> ctx:" + ctx);
        }
        if (instance == null)
            instance = new SessionWorker(ctx);
        return instance;
    }

    /**
     * Despite its name, the argument is an AppInfo. It rides on MSG_CONNECT and later becomes the
     * obj of the delayed MSG_REGISTER. With null, the connect still runs, but that registration is
     * dropped because MSG_REGISTER ignores a null obj.
     */
    final void start(AppInfo userId) {
        Logger.debug("startWork", "---->启动");
        Message msg = Message.obtain(handler, MessageHandler.MSG_CONNECT);
        if (userId != null) {
            msg.obj = userId;
        }
        msg.sendToTarget();
    }

    /**
     * Posted without an obj, so the handler picks an app from registeredApps or builds one from
     * the host package.
     */
    final void reconnect() {
        Message.obtain(handler, MessageHandler.MSG_RECONNECT).sendToTarget();
    }

    /**
     * removeMessages matches obj by reference, so only heartbeats queued for this same AppInfo
     * instance are dropped before the new one is posted to run at once.
     */
    final void scheduleHeartbeat(AppInfo appInfo) {
        if (handler.hasMessages(MessageHandler.MSG_HEARTBEAT)) {
            handler.removeMessages(MessageHandler.MSG_HEARTBEAT, appInfo);
        }
        Message msg = Message.obtain(handler, MessageHandler.MSG_HEARTBEAT);
        msg.obj = appInfo;
        msg.sendToTarget();
    }

    /**
     * Any one failing condition makes this false. This includes streams nulled by closeSocket
     * while the socket object is still set, and the device having no network even though the
     * socket is open.
     */
    final boolean isConnected() {
        return (socket != null) && (!socket.isClosed()) && (socket.isConnected()) && (inputStream != null) && (outputStream != null) && (NetworkUtil.isNetworkAvailable(this.context));
    }

    /**
     * A Thread can be started only once. A finished worker (for example TERMINATED after
     * runLongConnection returned on an IOException) is replaced with a fresh one, a NEW one is
     * started, and a worker that is still alive is left running.
     */
    private void restartConnectingWorker() {
        Logger.debug("ConnectingWorker", "长连接线程启动前检查[" + connectingWorker + "" + " state:" + (connectingWorker == null ? "null" : connectingWorker.getState()) + "]");
        if ((connectingWorker == null) || ((!connectingWorker.isAlive()) && (connectingWorker.getState() != Thread.State.NEW))) {
            connectingWorker = new ConnectingWorker();
        }
        if (connectingWorker.getState() == Thread.State.NEW) {
            connectingWorker.start();
        }
        Logger.debug("ConnectingWorker", "运行长连接线程[" + connectingWorker + " state:" + connectingWorker.getState() + "]");
    }

    /**
     * Returns true when a bind or switch request was written, or when the app is already bound. A
     * false return makes MSG_REGISTER schedule a reconnect five minutes later.
     */
    private boolean registerApp(AppInfo app) {
        boolean sent = false;
        long nowTimestamp = System.currentTimeMillis();
        synchronized (registeredApps) {
            // An empty map means first use or a map cleared by connect or MSG_RECONNECT. The saved
            // list is loaded, this app is merged in, and op 2 is sent for every entry; any
            // successful write makes the result true. If the socket is closed, writeBytes fails
            // because outputStream is null.
            if (registeredApps.size() == 0) {
                Logger.debug("registerUser", "----从本地保存文件中获取注册列表！");

                FileUtils.loadRegisteredApps(context, registeredApps);
                if (!registeredApps.containsKey(app.appId)) {
                    registeredApps.put(app.appId, app);
                    FileUtils.registerPackage(context, app.packName);
                } else if (!(registeredApps.get(app.appId)).equals(app)) {
                    registeredApps.put(app.appId, app);
                    FileUtils.registerPackage(context, app.packName);
                }
                Iterator iterator = registeredApps.keySet().iterator();
                while (iterator.hasNext()) {
                    String appId = (String)iterator.next();
                    if (sendRequest(registeredApps.get(appId), 2)) {
                        sent = true;
                    }
                }
            } else {
                // From here on the map already holds entries, and a bind is sent only for a new or
                // stale app, and only when isConnected is true.
                if (!registeredApps.containsKey(app.appId)) {
                    Logger.debug("registerUser", "----添加到注册表！");
                    registeredApps.put(app.appId, app);
                    FileUtils.registerPackage(context, app.packName);
                } else {
                    Logger.debug("registerUser", "----更新注册表！");
                    AppInfo known = registeredApps.get(app.appId);
                    // Same appId and an equal AppInfo: the stored entry is kept, and only the
                    // incoming object's activeTime and isRegisted are touched.
                    if (known.equals(app)) {
                        app.activeTime = nowTimestamp;

                        // Rebind after ten minutes. For example, registerTime 700000 ms ago gives
                        // 700000 >= 600000, so the app is rebound; at 300000 ms it returns true
                        // without sending anything.
                        boolean isTimeout = nowTimestamp - known.registerTime >= 600000L;
                        if ((isTimeout) || (!known.isRegisted)) {
                            Logger.debug("registerUser", "---->重新注册:" + app);
                            app.isRegisted = false;
                        } else {
                            Logger.debug("registerUser", "---->已注册:" + known);
                            return true;
                        }
                    }else {
                        // Same appId but a different AppInfo is treated as an account switch. If
                        // the old entry is bound, op 10 carries the old user id (uo) and the new
                        // one (un), and the new AppInfo waits in pendingApps.
                        Logger.debug("registerUser", "---->切换账号 原Id:" + known + "\n 新Id:" + app);
                        if (known.isRegisted) {
                            pendingApps.put(app.appId, app);
                            Message2 req = new Message2(Message2.DEFAULT_OP);
                            req.putParam("op", "10");
                            req.putParam("uo", known.userId + "");
                            req.putParam("un", app.userId + "");

                            writeBytes(req.toBytes());
                            return true;
                        }
                    }
                }
                // Reached for a new app, a stale equal app, or a switch whose old entry was never
                // bound. In that last case a bind for the new app is sent, but the map keeps the
                // old entry.
                Logger.debug("registerUser", "---->检查Socket连接是否正常:" + isConnected());
                if (isConnected()) {
                    Logger.debug("registerUser", "---->已发送注册请求：" + app);
                    sent = sendRequest(app, 2);
                } else {
                    sent = false;
                }
            }

            return sent;
        }
    }

    /**
     * Sends op 5 only for apps still in the map and only while connected; otherwise the request is
     * dropped.
     */
    private void sendHeartbeat(AppInfo app) {
        if ((registeredApps.containsKey(app.appId)) && (isConnected())) {
            sendRequest(app, 5);
        }
    }

    /**
     * Every request carries u = app.userId. Type 2 adds a bind with t=300000 and a ts time value,
     * type 5 is a bare heartbeat, and any other type sends only u. The result is whether
     * writeBytes succeeded.
     */
    private boolean sendRequest(AppInfo app, int type) {
        Message2 req = new Message2(Message2.DEFAULT_OP);
        req.putParam("u", app.userId);

        switch (type)
        {
            case 2:
                req.putParam("op", "2");
                req.putParam("t", "300000");

                // The current time is formatted and parsed back with the same pattern through
                // TimeUtil, and the result is sent as text in ts.
                long time = TimeUtil.parseTime(TimeUtil.formatNow("HH:mm:ss:SS"), "HH:mm:ss:SS");
                Logger.debug("TimeStamp:", "bind time:" + time);
                req.putParam("ts", time + "");
                break;
            case 5:
                req.putParam("op", "5");
                break;
        }

        return writeBytes(req.toBytes());
    }

    /**
     * Runs on the handler thread and blocks it through all retries, so queued messages wait until
     * it returns. It returns true at once when already connected.
     */
    private boolean connect() {
        Logger.debug("connect", "---->准备连接Socket<----");

        // With no network the map is cleared, so the next registerApp reloads the saved list and
        // rebinds every app.
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            Logger.warn("connect", "---->网络连接异常！");
            if (this.registeredApps != null) {
                synchronized (this.registeredApps) {
                    this.registeredApps.clear();
                }
                Logger.debug("connect", "---->路由表：" + this.registeredApps.size());
            }
            return false;
        }
        if (isConnected()) {
            return true;
        }
        List servers = ServerList.getServers(this.context);
        if ((servers == null) || (servers.size() == 0)) {
            return false;
        }
        ServerInfo server = (ServerInfo)servers.get(0);

        // Each server gets three attempts with a 5 s sleep after each failure. With two servers
        // that all fail, server 0 is tried three times, then server 1 three times, then
        // serverIndex 2 >= 2 clears the cached list and returns false: six attempts and about 30 s
        // of sleeping, plus up to 60 s per connect timeout.
        int tryCount = 0;
        int serverIndex = 0;
        while (true) {
            try {
                // after three failed attempts move on to the next server
                if (tryCount == 3) {
                    if (++serverIndex >= servers.size()) {
                        ServerList.clearServers();
                        return false;
                    }
                    server = (ServerInfo)servers.get(serverIndex);
                    tryCount = 0;
                }

                InetAddress serverAddr = InetAddress.getByName(server.getIp());
                Logger.info("connect", "=====>连接之前,Connect:" + this.socket.isConnected() + " Closed:" + this.socket.isClosed() + " Bond:" + this.socket.isBound());
                // A closed socket cannot be reused, and one already bound from an earlier connect
                // cannot connect again, so either case gets a new Socket.
                if ((this.socket == null) || (this.socket.isClosed()))
                    this.socket = new Socket();
                else if (this.socket.isBound()) {
                    this.socket = new Socket();
                }

                Logger.info("connect", "=====>连接中,Connect:" + this.socket.isConnected() + " Closed:" + this.socket.isClosed() + " Bond:" + this.socket.isBound());
                this.socket.connect(new InetSocketAddress(serverAddr, server.getPort()), 60000);
                Logger.info("connect", "=====>连接Socket:" + this.socket);
                // The streams are opened only when null; closeSocket nulls them, so after a close
                // they are taken from the new socket.
                if (this.inputStream == null) {
                    this.inputStream = new DataInputStream(this.socket.getInputStream());
                }
                if (this.outputStream == null) {
                    this.outputStream = this.socket.getOutputStream();
                }
                Logger.info("connect", "=====>连接成功?:" + isConnected());
                return true;
            } catch (UnknownHostException e) {
                Logger.logException("connect", e);
                tryCount = 3;
            } catch (SocketException e) {
                Logger.logException("connect", e);
                tryCount++;
            } catch (IOException e) {
                Logger.logException("connect", e);
                tryCount++;
            }

            try
            {
                Thread.sleep(5000L);
            }
            catch (InterruptedException e1) {
                Logger.logException("connect", e1);
                return false;
            }
        }
    }

    /**
     * Runs on ConnectingWorker and returns only when the session ends. Each message starts with a
     * 4-byte header: a 2-byte version at offset 0 and a 2-byte type at offset 2. Type 1 has no
     * body. Other types carry a 2-byte property length and newline-separated key:value text, and
     * type 3 adds a framed payload.
     */
    private void runLongConnection(Context ctx) {
        Logger.info("startLongConnectWork", "=====>建立长连接");

        int count = 0;
        boolean isHeartBeat = true;
        Message2 ping = new Message2(Message2.DEFAULT_OP);
        ping.putParam("op", String.valueOf(OpCode.PING));

        while (true) {
            try {
                // After a normal read it waits heartbeatInterval. After a timeout that sent a ping
                // it waits only retryDelay, so a second silent interval ends the session.
                this.socket.setSoTimeout(isHeartBeat ? Intervals.heartbeatInterval : Intervals.retryDelay);
                Logger.info("startLongConnectWork", "---->设置时间超时:" + (isHeartBeat ? Intervals.heartbeatInterval : Intervals.retryDelay));

                byte[] header = new byte[4];
                Logger.info("startLongConnectWork", "---->正在等待读取消息");

                this.inputStream.readFully(header);
                Logger.info("startLongConnectWork", "---->消息回传已读取完毕");

                short version = FormatUtil.readShort(header, 0);
                Logger.info("startLongConnectWork", "---->version:" + version);

                // A wrong version reads nothing more for that header and waits for the next 4
                // bytes.
                if (version != Message2.DEFAULT_OP) {
                    this.failCount += 1;
                    if (this.failCount >= 5) {
                        Logger.warn("startLongConnectWork", "已连续5次收不正确协议包！！！");
                        closeSocket();
                        return;
                    }
                    isHeartBeat = true;
                    continue;
                }
                this.failCount = 0;

                short type = FormatUtil.readShort(header, 2);
                isHeartBeat = true;
                Logger.info("startLongConnectWork", "---->消息回传消息码：" + type);
                if (type == 1)
                    continue;
                byte[] byte_prop_len = new byte[2];
                this.inputStream.readFully(byte_prop_len);
                short prop_len = FormatUtil.readShort(byte_prop_len, 0);
                Message2 res = new Message2(version);
                String buffer_prop;
                String[] properties;
                int i;
                // Only a positive length reads properties. Lines with fewer than two parts after
                // split are ignored.
                if (prop_len > 0) {
                    byte[] prop = new byte[prop_len];
                    this.inputStream.readFully(prop);

                    buffer_prop = FormatUtil.bytesToString(prop);
                    Logger.info("startLongConnectWork", "---->解析Property:" + buffer_prop.replace("\n", "_"));

                    properties = buffer_prop.split("\n");
                    for (i = 0; i < properties.length; i++) {
                        String[] prop_kv = properties[i].split(":");
                        Logger.info("startLongConnectWork", "---->properties:" + properties[i]);
                        // addr values contain a colon themselves, so the first two values after
                        // the key are joined back. For example, "addr:h:80" splits into
                        // ["addr","h","80"] and is stored as "h:80".
                        if (prop_kv[0].startsWith("addr")) {
                            if (prop_kv.length >= 3) {
                                String addr = prop_kv[1] + ":" + prop_kv[2];

                                res.putParam(prop_kv[0], addr);
                            }
                        } else if (prop_kv.length >= 2) {
                            res.putParam(prop_kv[0], prop_kv[1]);
                        }
                    }
                }

                // Bind replies. r=0 marks the stored entry bound and records the time that
                // registerApp's ten-minute check measures; any other r retries the bind for that
                // entry in five minutes.
                if ((type == 6) || (type == 11)) {
                    synchronized (this.registeredApps) {
                        String id = res.getParam("id");
                        if (res.getParam("r").equals("0")) {
                            AppInfo appInfo = this.registeredApps.get(id);
                            if (appInfo != null) {
                                appInfo.isRegisted = true;
                                appInfo.registerTime = System.currentTimeMillis();
                            }
                        } else {
                            AppInfo appInfo = this.registeredApps.get(id);
                            if (appInfo != null) {
                                Message msg = this.handler.obtainMessage(MessageHandler.MSG_REGISTER);
                                msg.obj = appInfo;
                                this.handler.sendMessageDelayed(msg, 300000L);
                            }
                        }
                    }
                }
                // Switch confirmation, run after the block above for the same id. On r=0 the
                // pending AppInfo replaces the bound entry and leaves pendingApps. The continue
                // drops the lock and goes back to reading; on failure the pending app is retried
                // in five minutes.
                if (type == 11) {
                    synchronized (this.registeredApps) {
                        String id = res.getParam("id");
                        AppInfo appInfo = this.pendingApps.get(id);
                        if (res.getParam("r").equals("0")) {
                            AppInfo registered = this.registeredApps.get(id);
                            if ((registered == null) || (appInfo == null)) continue;
                            appInfo.isRegisted = true;
                            appInfo.registerTime = System.currentTimeMillis();
                            this.registeredApps.put(id, appInfo);
                            this.pendingApps.remove(id);
                        }
                        else if (appInfo != null) {
                            Message msg = this.handler.obtainMessage(MessageHandler.MSG_REGISTER);
                            msg.obj = appInfo;
                            this.handler.sendMessageDelayed(msg, 300000L);
                        }
                    }
                }
                // Unbind reply. On r=0 the entry is cleared and removed; otherwise a heartbeat for
                // it is scheduled in five minutes.
                if (type == 7) {
                    synchronized (this.registeredApps) {
                        String id = res.getParam("id");
                        if (res.getParam("r").equals("0")) {
                            AppInfo appInfo = this.registeredApps.get(id);
                            if (appInfo != null) {
                                appInfo.isRegisted = false;
                                appInfo.registerTime = 0L;
                                this.registeredApps.remove(id);
                            }
                        }
                        else {
                            AppInfo appInfo = this.registeredApps.get(id);
                            if (appInfo != null) {
                                Message msg = this.handler.obtainMessage(MessageHandler.MSG_HEARTBEAT);
                                msg.obj = appInfo;
                                this.handler.sendMessageDelayed(msg, 300000L);
                            }
                        }
                    }
                }
                // After closeSocket, the continue below loops back, setSoTimeout throws on the
                // closed socket, and the IOException path posts a reconnect that fetches a fresh
                // server list.
                if (type == 9) {
                    Logger.info("startLongConnectWork", "--->清除IP缓存重新连接！");
                    ServerList.clearServers();
                    closeSocket();
                }
                if (type != 3) continue;
                // The body is read while holding the registry lock, so registerApp on the handler
                // thread waits until the whole body has been read and dispatched.
                synchronized (this.registeredApps) {
                    byte[] byte_content_len = new byte[4];
                    this.inputStream.readFully(byte_content_len);
                    int content_len = FormatUtil.readInt(byte_content_len, 0);
                    Logger.info("startLongConnectWork", "--->解析消息，消息体长度：" + content_len);
                    if (content_len > 0) {
                        byte[] content = new byte[content_len];
                        this.inputStream.readFully(content);
                        // each frame: 8-byte id, 4-byte app id, 4-byte payload length, then the payload
                        i = 0;
                        // Worked frame with content_len 20: bytes 0–7 are msgId, 8–11 are appId,
                        // 12–15 give len 4, i becomes 16, 4 <= 20-16 passes, the payload is bytes
                        // 16–19, and i reaches 20 and ends the loop.
                        while (i < content_len) {
                            if (content_len - i < 16) {
                                throw new IOException("truncated frame header");
                            }
                            // The eight id bytes are copied into a big-endian buffer and read as a
                            // single long.
                            ByteBuffer b = ByteBuffer.allocate(8);
                            b.order(ByteOrder.BIG_ENDIAN);
                            b.put(content[i]);
                            b.put(content[(i + 1)]);
                            b.put(content[(i + 2)]);
                            b.put(content[(i + 3)]);
                            b.put(content[(i + 4)]);
                            b.put(content[(i + 5)]);
                            b.put(content[(i + 6)]);
                            b.put(content[(i + 7)]);
                            long msgId = b.getLong(0);
                            i += 8;
                            int appId = FormatUtil.readInt(content, i);
                            i += 4;

                            int len = FormatUtil.readInt(content, i);
                            i += 4;

                            // The length is checked against the bytes left, so a bad frame raises
                            // IOException and ends the session instead of reading past the array.
                            if ((len < 0) || (len > content_len - i)) {
                                throw new IOException("invalid frame length: " + len);
                            }
                            byte[] payload = new byte[len];
                            if (len > 0) {
                                int j = 0; int k = i;
                                while (j < len) {
                                    payload[j] = content[k];
                                    j++; k++;
                                }
                            }
                            i += len;
                            res.addPart(new Frame(msgId, appId, payload));
                        }
                        // Frames whose app id is not in registeredApps are dropped. Each remaining
                        // frame goes to a service in the app's own package, with action packName
                        // plus the message suffix.
                        Iterator ite = res.getParts().iterator();
                        while (ite.hasNext()) {
                            Frame frame = (Frame)ite.next();
                            AppInfo app = this.registeredApps.get(String.valueOf(frame.getAppId()));
                            if (app != null) {
                                Logger.info("startLongConnectWork", ">>>>>接收到消息：" + new String(frame.getPayloadText()) + "<<<<<");

                                Intent intent = new Intent();
                                intent.setPackage(app.packName);
                                intent.putExtra(PushIntent.EXTRA_PACKAGE_NAME, app.packName);
                                intent.putExtra(PushIntent.EXTRA_CONTENT, frame.getPayloadText());
                                Logger.info("startLongConnectWork", ">>>>>action:" + app.packName + ".action.MESSAGE<<<<<");
                                intent.setAction(app.packName + PushIntent.ACTION_MESSAGE_SUFFIX);
                                ctx.startService(intent);
                            }
                        }

                        // The ack property from the header is echoed back with op REPLY; without
                        // it, no reply is sent.
                        String ack = res.getParam("ack");
                        if (ack != null) {
                            Logger.info("startLongConnectWork", ">>>>>接到消息后,发送消息应答<<<<<");
                            Message2 reply = new Message2(Message2.DEFAULT_OP);
                            reply.putParam("ack", ack);
                            reply.putParam("op", String.valueOf(OpCode.REPLY));
                            writeBytes(reply.toBytes());
                        }
                        Logger.debug("sendMessage", "----->socket连接状态：" + isConnected());
                    }
                    isHeartBeat = true;
                }
            }
            catch (SocketTimeoutException e) {
                // The first timeout sends a ping and shortens the next wait. A second timeout, or
                // a failed ping, closes the socket. The loop then continues, so the next
                // setSoTimeout throws on the closed socket and the IOException path ends the
                // session.
                if (isHeartBeat) {
                    count++;
                    Logger.info("startLongConnectWork", ">>>>>发送心跳消息:" + count + "<<<<<<");
                    isHeartBeat = false;
                    if (writeBytes(ping.toBytes()))
                        continue;
                }
                Logger.warn("startLongConnectWork", "连接超时isHeartBeat:" + isHeartBeat);
                closeSocket();
                Logger.logException("startLongConnectWork", e);
            } catch (IOException e) {
                Logger.warn("startLongConnectWork", "读取数据超时IO异常isHeartBeat:" + isHeartBeat);
                Logger.logException("startLongConnectWork", e);
                e.printStackTrace();
                closeSocket();

                // Returning ends this reader thread, and the posted reconnect leads to a connect
                // and check, whose restartConnectingWorker starts a new one.
                if ((!this.handler.hasMessages(MessageHandler.MSG_RECONNECT)) && (this.failCount != 5)) {
                    Message.obtain(this.handler, MessageHandler.MSG_RECONNECT).sendToTarget();
                }
                return;
            } catch(Exception ex) {
              Logger.warn("startLongConnectWork", "未知异常isHeartBeat:" + isHeartBeat);
              Logger.logException("startLongConnectWork", ex);
              closeSocket();

              if ((!this.handler.hasMessages(MessageHandler.MSG_RECONNECT)) && (this.failCount != 5)) {
                  Message.obtain(this.handler, MessageHandler.MSG_RECONNECT).sendToTarget();
              }
              return;
            }
        }
    }

    /**
     * Synchronized on this instance, like closeSocket, so a write never overlaps a close. It
     * returns false for null or empty content, a nulled stream, or an IOException.
     */
    private synchronized boolean writeBytes(byte[] content) {
        Logger.debug("sendStream", "---->发送数据包消息息体:" + new String(content));
        try {
            // After closeSocket the stream is null, and nothing is sent.
            if ((content != null) && (content.length > 0) && this.outputStream != null) {
                this.outputStream.write(content);
                this.outputStream.flush();
                return true;
            }
        } catch (IOException e) {
            Logger.logException("sendStream", e);
        }
        return false;
    }

    /**
     * Nulling both streams makes isConnected false and turns later writes into no-ops until
     * connect opens new streams.
     */
    private synchronized void closeSocket() {
        Logger.info("reset", "close socket !!!");
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
            if (this.socket != null) {
                this.socket.close();
            }
        }
        catch (IOException e) {
            Logger.logException("reset", e);
        }
    }

    /**
     * Message codes handled on messageThread. Each case posts the next step of the connect,
     * register and check cycle.
     */
    private final class MessageHandler
            implements Handler.Callback
    {
        public static final int MSG_CONNECT = 0;

        public static final int MSG_RECONNECT = 1;

        public static final int MSG_REGISTER = 2;

        public static final int MSG_CHECK_CONNECTION = 3;

        public static final int MSG_HEARTBEAT = 4;

        private MessageHandler()
        {
        }

        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                // After connecting, the check runs first and the registration follows 3 s later,
                // carrying the AppInfo passed to start, if any.
                case MSG_CONNECT:
                    if (SessionWorker.this.connect()) {
                        Message.obtain(SessionWorker.this.handler, MSG_CHECK_CONNECTION).sendToTarget();
                        Message register = Message.obtain(SessionWorker.this.handler, MSG_REGISTER);
                        if (msg.obj != null) {
                            register.obj = msg.obj;
                        }
                        SessionWorker.this.handler.sendMessageDelayed(register, 3000L);
                    }
                    break;
                case MSG_RECONNECT:
                    // With no obj, the first bound app is taken and marked unbound. The loop
                    // assigns app on every pass, so if none is bound it ends on the last entry,
                    // and app stays null only for an empty map.
                    AppInfo app = null;
                    if (msg.obj != null) {
                        app = (AppInfo)msg.obj;
                    } else {
                        synchronized (SessionWorker.this.registeredApps) {
                            Iterator ite = SessionWorker.this.registeredApps.keySet().iterator();
                            while (ite.hasNext()) {
                                String appId = (String)ite.next();
                                app = SessionWorker.this.registeredApps.get(appId);
                                if (app.isRegisted) {
                                    app.isRegisted = false;
                                    break;
                                }
                            }
                        }
                        // With an empty map, the app is built from the host package's name, its
                        // manifest metadata and the id that ApkUtils returns.
                        if (app == null) {
                            String packName = SessionWorker.this.context.getPackageName();

                            String appId = ApkUtils.getMetaData(SessionWorker.this.context, packName, "QHPUSH_APPID");

                            String userId = ApkUtils.getRegisterIdForApp(SessionWorker.this.context, packName);
                            app = new AppInfo(packName, appId, userId);
                        }
                    }
                    if (app != null) {
                        Logger.debug("MessageCallback", "异常重连app：" + app);
                        synchronized (SessionWorker.this.registeredApps) {
                            // Clearing the map makes the next registerApp reload the saved list
                            // and rebind every app.
                            SessionWorker.this.registeredApps.clear();
                        }
                        if (SessionWorker.this.handler.hasMessages(MSG_CONNECT)) {
                            SessionWorker.this.handler.removeMessages(MSG_CONNECT, app);
                        }
                        Message next = Message.obtain(SessionWorker.this.handler, MSG_CONNECT);
                        next.obj = app;
                        next.sendToTarget();
                    }
                    break;
                // On success a check follows at once; on failure any reconnect queued for this
                // same AppInfo is replaced by one five minutes later.
                case MSG_REGISTER:
                    Logger.debug("MessageCallback", "---->注册用户:" + msg.obj);
                    if (msg.obj != null)
                        if (SessionWorker.this.registerApp((AppInfo)msg.obj)) {
                            SessionWorker.this.handler.sendEmptyMessage(MSG_CHECK_CONNECTION);
                        } else {
                            if (SessionWorker.this.handler.hasMessages(MSG_RECONNECT)) {
                                SessionWorker.this.handler.removeMessages(MSG_RECONNECT, msg.obj);
                            }
                            Message next = Message.obtain(SessionWorker.this.handler, MSG_RECONNECT);
                            next.obj = msg.obj;
                            SessionWorker.this.handler.sendMessageDelayed(next, 300000L);
                        }
                    break;
                // When connected, the reader thread is kept running and the check repeats every
                // five minutes, posted only if none is already queued. When disconnected, all
                // queued reconnects are replaced by an immediate one.
                case MSG_CHECK_CONNECTION:
                    if (SessionWorker.this.isConnected()) {
                        SessionWorker.this.restartConnectingWorker();
                        Logger.debug("MessageCallback", "发送下一轮检查长连接消息");
                        if (!SessionWorker.this.handler.hasMessages(MSG_CHECK_CONNECTION))
                            SessionWorker.this.handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 300000L);
                    }
                    else {
                        if (SessionWorker.this.handler.hasMessages(MSG_RECONNECT)) {
                            SessionWorker.this.handler.removeMessages(MSG_RECONNECT);
                        }
                        Message.obtain(SessionWorker.this.handler, MSG_RECONNECT).sendToTarget();
                    }
                    break;
                case MSG_HEARTBEAT:
                    if (msg.obj != null)
                        SessionWorker.this.sendHeartbeat((AppInfo)msg.obj);
                    break;
            }
            return false;
        }

    }

    /**
     * Each instance runs one session of reads and ends when runLongConnection returns, so a new
     * instance is needed for the next session.
     */
    private class ConnectingWorker extends Thread
    {
        private ConnectingWorker()
        {
        }

        @Override
        public void run()
        {
            setName("LongConnectWork");
            setPriority(10);
            SessionWorker.this.runLongConnection(SessionWorker.this.context);
        }
    }
}
