// Stand-in for the app's remote servers (api.example, i.service.example, file downloads and the Aliyun OSS endpoint), none reachable here: one local HTTP and HTTPS server that the app reaches through the JVM proxy properties.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import okhttp3.internal.tls.OkHostnameVerifier;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Requests arrive through the proxy setting, plain ones with absolute URIs and https ones through a
 * CONNECT tunnel to a TLS server with the same handler (its key and certificate, for the hosts
 * below, are made by build/resources.sh and are the tests' trust store), so the host picks the service:
 * <ul>
 * <li>i.service.example: POST /api/portal/user/getPin, /getForgetPin, /register, /registerSave (JSON
 * body username, verfiyCode, password) and /login?username=&amp;password= (ILoginBiz).</li>
 * <li>api.example: GET /api/portal/home/picture (IPictureBiz), GET /api/portal/myinfo/checkUpdate,
 * POST /api/portal/myinfo/user/upload/{vid} and /api/portal/group/upload/{groupId} (IMainBiz), GET
 * /api/portal/im/users/{vid} (IUsersBiz).</li>
 * <li>&lt;bucket&gt;.*.aliyuncs.com: OSS PUT, GET (Range, presigned Expires) and HEAD of objects.</li>
 * <li>any other GET or HEAD: a stored file (seeded pictures, uploaded avatars, putFile), with Range.</li>
 * </ul>
 * Answers are HttpBean JSON {error, message, data}; an empty error means success.
 */
public class StandInServer {
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();
    private static StandInServer instance;

    private static final Map<String, Account> users = new LinkedHashMap<>();
    private static final Map<String, String> pins = new HashMap<>();
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static final Map<String, StoredFile> files = new HashMap<>();
    private static final Map<String, Object> version = new LinkedHashMap<>();
    private static final Map<String, Object> pictures = new LinkedHashMap<>();

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-server");
        t.setDaemon(true);
        return t;
    });

    private final ServerSocket proxy;

    private StandInServer(ServerSocket proxy) {
        this.proxy = proxy;
    }

    /** Starts the servers once per JVM on free loopback ports and points http(s).proxyHost/Port at them. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                KeyStore keys = KeyStore.getInstance("PKCS12");
                char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
                try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                    keys.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                kmf.init(keys, password);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), null, null);
                tls.setHttpsConfigurator(new HttpsConfigurator(context));
                ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                for (HttpServer server : new HttpServer[]{plain, tls}) {
                    server.createContext("/", StandInServer::handle);
                    server.setExecutor(POOL);
                    // Started from a daemon thread, so its dispatcher thread is a daemon too and never
                    // keeps the JVM alive.
                    Thread starter = new Thread(server::start);
                    starter.setDaemon(true);
                    starter.start();
                    starter.join();
                }
                POOL.execute(() -> proxy(proxy, plain.getAddress().getPort(), tls.getAddress().getPort()));
                instance = new StandInServer(proxy);
                reset();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // As on Android, where the default host name checker is OkHttp's (the JVM's own refuses every host).
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(instance.port()));
        }
        return instance;
    }

    public int port() {
        return proxy.getLocalPort();
    }

    /** The proxy: a CONNECT request is answered and tunnelled to the TLS server, any other request goes to the plain one. */
    private static void proxy(ServerSocket proxy, int plain, int tls) {
        while (true) {
            try {
                Socket client = proxy.accept();
                POOL.execute(() -> {
                    try (Socket c = client) {
                        ByteArrayOutputStream head = new ByteArrayOutputStream();
                        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                            int b = c.getInputStream().read();
                            if (b < 0) return;
                            head.write(b);
                        }
                        boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
                        try (Socket server = new Socket(InetAddress.getLoopbackAddress(), connect ? tls : plain)) {
                            if (connect) {
                                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                            } else {
                                server.getOutputStream().write(head.toByteArray());
                            }
                            Future<?> back = POOL.submit(() -> pipe(server, c));
                            pipe(c, server);
                            back.get();
                        }
                    } catch (IOException | InterruptedException | ExecutionException e) {
                        // the client or the server went away
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** Drops all state and puts the seed data back. */
    public static synchronized void reset() {
        users.clear();
        pins.clear();
        groups.clear();
        files.clear();
        String portrait1 = "http://api.example/files/avatar/u13800000001.png";
        String portrait2 = "http://api.example/files/avatar/u13800000002.png";
        putFile(portrait1, png(new Color(0x1E88E5), Color.WHITE));
        putFile(portrait2, png(new Color(0x43A047), Color.WHITE));
        users.get(addUser("13800000001", md5("123456<PASSWORD_SALT>"), "张三", "财务部")).portrait = portrait1;
        users.get(addUser("13800000002", md5("123456<PASSWORD_SALT>"), "李四", "办税服务厅")).portrait = portrait2;
        putFile("http://api.example/files/group/g001.png", png(new Color(0x8E24AA), Color.WHITE));
        addGroup("g001", "财税讨论组", "http://api.example/files/group/g001.png", "u13800000001", "u13800000002");

        String splash = "http://api.example/files/welcome/qdy1.png";
        String guide1 = "http://api.example/files/welcome/ydy1.png";
        String guide2 = "http://api.example/files/welcome/ydy2.png";
        putFile(splash, png(new Color(0xC62828), Color.WHITE));
        putFile(guide1, png(new Color(0xF9A825), Color.BLACK));
        putFile(guide2, png(new Color(0x00897B), Color.BLACK));
        pictures.clear();
        pictures.put("qdy", Arrays.asList(picture(splash)));
        pictures.put("ydy", Arrays.asList(picture(guide1), picture(guide2)));

        version.clear();
        version.put("id", 1);
        version.put("appname", "中税标准");
        version.put("apkname", "zstax.apk");
        version.put("androidDownloadUrl", "http://api.example/files/apk/zstax.apk");
        setVersion("1.0.0", "修复已知问题", 0);
    }

    /** Registers a user (vid "u" + phone); passwordHash is what the app sends (MD5 of password + salt). */
    public static synchronized String addUser(String phone, String passwordHash, String nickname, String deptInfo) {
        Account a = new Account();
        a.phone = phone;
        a.password = passwordHash;
        a.vid = "u" + phone;
        a.usersig = UUID.randomUUID().toString().replace("-", "");
        a.nickname = nickname;
        a.deptInfo = deptInfo;
        users.put(a.vid, a);
        return a.vid;
    }

    public static synchronized void addGroup(String groupId, String groupName, String faceUrl, String... memberVids) {
        Group g = new Group();
        g.groupId = groupId;
        g.groupName = groupName;
        g.faceUrl = faceUrl;
        g.members = new ArrayList<>(Arrays.asList(memberVids));
        groups.put(groupId, g);
    }

    /** The app version served by checkUpdate (androidVersionCode is compared as a dotted version). */
    public static synchronized void setVersion(String androidVersionCode, String androidDesc, int androidIsForced) {
        version.put("androidVersionCode", androidVersionCode);
        version.put("versionName", androidVersionCode);
        version.put("androidDesc", androidDesc);
        version.put("androidIsForced", androidIsForced);
    }

    /** The last SMS pin issued for this phone and not yet used, or null. */
    public static synchronized String lastPin(String phone) {
        return pins.get(phone);
    }

    /** Stores a file served by GET at this URL (also an OSS object at http://bucket.host/key). */
    public static synchronized void putFile(String url, byte[] data) {
        URI uri = URI.create(url);
        files.put(uri.getHost() + uri.getPath(), new StoredFile(data, URLConnection.guessContentTypeFromName(uri.getPath())));
    }

    /** The stored file at this URL, or null. */
    public static synchronized byte[] getFile(String url) {
        URI uri = URI.create(url);
        StoredFile f = files.get(uri.getHost() + uri.getPath());
        return f == null ? null : f.data;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = uri.getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            // The services themselves answer over TLS only; stored files are served either way.
            if (!(ex instanceof HttpsExchange) && (path.startsWith("/api/") || host.endsWith(".aliyuncs.com"))) {
                send(ex, 403, "text/plain;charset=utf-8", "HTTPS required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (StandInServer.class) {
                if (host.equals("i.service.example") && method.equals("POST") && path.startsWith("/api/portal/user/")) {
                    user(ex, path.substring("/api/portal/user/".length()), body, query(uri.getRawQuery()));
                } else if (host.equals("api.example") && path.startsWith("/api/portal/")) {
                    api(ex, method, path.substring("/api/portal/".length()), body);
                } else if (host.endsWith(".aliyuncs.com")) {
                    oss(ex, host, path, method, body, query(uri.getRawQuery()));
                } else if (files.containsKey(host + path) && (method.equals("GET") || method.equals("HEAD"))) {
                    file(ex, files.get(host + path));
                } else {
                    send(ex, 404, "text/plain;charset=utf-8", ("Not found: " + method + " http://" + host + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** ILoginBiz: pins, registration, password reset and login. */
    private static void user(HttpExchange ex, String action, byte[] body, Map<String, String> query) throws IOException {
        if (action.equals("login")) {
            Account a = users.get("u" + query.get("username"));
            if (a == null || !a.password.equals(query.get("password"))) {
                json(ex, "L401", "用户名或密码错误", null);
                return;
            }
            a.token = UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("vid", a.vid);
            user.put("token", a.token);
            user.put("portrait", a.portrait);
            user.put("nickname", a.nickname);
            user.put("username", a.phone);
            user.put("usersig", a.usersig);
            user.put("enterpriseId", a.enterpriseId);
            json(ex, "", "登录成功", user);
            return;
        }
        Map<?, ?> form = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
        String phone = (String) form.get("username");
        Account a = users.get("u" + phone);
        if (action.equals("getPin") || action.equals("getForgetPin")) {
            if (action.equals("getPin") && a != null) {
                json(ex, "P409", "该手机号已注册，请直接登录", null);
            } else if (action.equals("getForgetPin") && a == null) {
                json(ex, "P404", "该手机号未注册", null);
            } else {
                String pin = String.format("%06d", RANDOM.nextInt(1000000));
                pins.put(phone, pin);
                System.out.println("[SMS to " + phone + "] 您的验证码是 " + pin);
                json(ex, "", "验证码已发送", null);
            }
        } else if (action.equals("register") || action.equals("registerSave")) {
            String password = (String) form.get("password");
            if (pins.get(phone) == null || !pins.get(phone).equals(form.get("verfiyCode"))) {
                json(ex, "P401", "验证码错误", null);
            } else if (action.equals("register")) {
                pins.remove(phone);
                if (a != null) {
                    json(ex, "Z406", "该手机号已注册", null);
                } else {
                    addUser(phone, password, phone, "");
                    json(ex, "", "注册成功", null);
                }
            } else if (a == null) {
                json(ex, "P404", "该手机号未注册", null);
            } else {
                pins.remove(phone);
                boolean same = a.password.equals(password);
                a.password = password;
                json(ex, same ? "Z411" : "", same ? "新密码与原密码相同" : "密码已修改", null);
            }
        } else {
            send(ex, 404, "text/plain;charset=utf-8", ("No such action: " + action).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** IPictureBiz, IMainBiz and IUsersBiz. */
    private static void api(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (method.equals("GET") && path.equals("home/picture")) {
            json(ex, "", "", pictures);
        } else if (method.equals("GET") && path.equals("myinfo/checkUpdate")) {
            json(ex, "", "", version);
        } else if (method.equals("POST") && (path.startsWith("myinfo/user/upload/") || path.startsWith("group/upload/"))) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            String text = new String(body, StandardCharsets.UTF_8);
            int start = text.indexOf("base64,");
            if (start < 0) {
                json(ex, "F400", "图片格式错误", null);
                return;
            }
            boolean group = path.startsWith("group/");
            String url = "http://api.example/files/" + (group ? "group/" : "avatar/") + id + "_" + System.currentTimeMillis() + ".jpg";
            putFile(url, Base64.getMimeDecoder().decode(text.substring(start + 7).trim()));
            if (group && groups.containsKey(id)) groups.get(id).faceUrl = url;
            if (!group && users.containsKey(id)) users.get(id).portrait = url;
            json(ex, "", "上传成功", url);
        } else if (method.equals("GET") && path.startsWith("im/users/")) {
            Account me = users.get(path.substring("im/users/".length()));
            if (me == null) {
                json(ex, "U404", "用户不存在", null);
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Account a : users.values()) {
                if (!a.enterpriseId.equals(me.enterpriseId)) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("chatType", "C2C");
                row.put("vid", a.vid);
                row.put("portrait", a.portrait);
                row.put("nickname", a.nickname);
                row.put("deptInfo", a.deptInfo);
                list.add(row);
            }
            for (Group g : groups.values()) {
                if (!g.members.contains(me.vid)) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("chatType", "Group");
                row.put("groupId", g.groupId);
                row.put("faceUrl", g.faceUrl);
                row.put("groupName", g.groupName);
                list.add(row);
            }
            json(ex, "", "", list);
        } else {
            send(ex, 404, "text/plain;charset=utf-8", ("Not found: " + method + " /api/portal/" + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** OSS with the bucket as the first label of the host: PUT, GET (Range) and HEAD of objects. */
    private static void oss(HttpExchange ex, String host, String path, String method, byte[] body, Map<String, String> query) throws IOException {
        // No request is authenticated here: the Authorization header and the OSSAccessKeyId and
        // Signature query parameters are never read. OSS checks the signature on every request to
        // a private bucket and refuses a bad one with 403.
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        if (method.equals("PUT")) {
            StoredFile f = new StoredFile(body, ex.getRequestHeaders().getFirst("Content-Type"));
            files.put(host + path, f);
            // A PUT here answers with only x-oss-request-id and the ETag. OSS also sends the
            // object's x-oss-hash-crc64ecma checksum, on uploads and downloads alike.
            ex.getResponseHeaders().set("ETag", f.etag);
            send(ex, 200, null, new byte[0]);
            return;
        }
        // Every method other than PUT is answered as a read of the object. So a DELETE here
        // returns the object, or NoSuchKey, where OSS would delete it and answer 204. A PUT or GET
        // with a sub-resource such as ?acl or a multipart upload id likewise stores or returns the
        // plain object instead of running that operation.
        StoredFile f = files.get(host + path);
        String expires = query.get("Expires");
        if (expires != null && Long.parseLong(expires) < System.currentTimeMillis() / 1000) {
            send(ex, 403, "application/xml", ossError("AccessDenied", "Request has expired.", requestId, host, path));
        } else if (f == null) {
            send(ex, 404, "application/xml", ossError("NoSuchKey", "The specified key does not exist.", requestId, host, path));
        } else {
            file(ex, f);
        }
    }

    private static byte[] ossError(String code, String message, String requestId, String host, String path) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>" + host + "</HostId>\n  <Key>"
                + path.substring(1) + "</Key>\n</Error>\n").getBytes(StandardCharsets.UTF_8);
    }

    /** Serves a stored file whole, or the part asked for by "Range: bytes=a-b" (also "a-" and "-n"). */
    private static void file(HttpExchange ex, StoredFile f) throws IOException {
        int length = f.data.length;
        int from = 0;
        int to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] part = range.substring(6).trim().split("-", 2);
            long a = part[0].isEmpty() ? Math.max(0, length - Long.parseLong(part[1])) : Long.parseLong(part[0]);
            long b = part[0].isEmpty() || part[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(part[1]), length - 1);
            // An unsatisfiable range gets the whole file, as OSS does.
            if (a <= b) {
                from = (int) a;
                to = (int) b;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
        }
        ex.getResponseHeaders().set("ETag", f.etag);
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(f.modified.atOffset(ZoneOffset.UTC)));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean partial = ex.getResponseHeaders().containsKey("Content-Range");
        send(ex, partial ? 206 : 200, f.type, Arrays.copyOfRange(f.data, from, to + 1));
    }

    private static void json(HttpExchange ex, String error, String message, Object data) throws IOException {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("error", error);
        bean.put("message", message);
        bean.put("data", data);
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(bean).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static Map<String, String> picture(String url) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("picurl", url);
        p.put("updateTime", "2024-01-01 00:00:00");
        return p;
    }

    /** A 480x800 PNG in one colour with a centred disc in another. */
    private static byte[] png(Color background, Color shape) {
        BufferedImage image = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 480, 800);
        g.setColor(shape);
        g.fillOval(140, 300, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Lower-case hex MD5, as the app hashes passwords. */
    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Account {
        String phone, password, vid, usersig, token, nickname, portrait, deptInfo;
        String enterpriseId = "E001";
    }

    private static final class Group {
        String groupId, groupName, faceUrl;
        List<String> members;
    }

    private static final class StoredFile {
        final byte[] data;
        final String type;
        final String etag;
        final Instant modified = Instant.now();

        StoredFile(byte[] data, String type) {
            this.data = data;
            this.type = type == null ? "application/octet-stream" : type;
            this.etag = "\"" + md5(data).toUpperCase() + "\"";
        }
    }
}
