/*
 * Stand-in for the game's remote server (the AMF gateway at RequestController.HOST, its avatar
 * upload at IMAGE_UPLOAD_URL and the image files the client downloads). It listens on 127.0.0.1
 * at a free port and speaks AMF through BlazeDS's own serializer: Login.processLogin,
 * Command.sendCommand and BatchCommand.sendCommand, answered in the envelopes ResultUnwrapper
 * reads. Accounts and everything clients send are kept in memory (GameAccount); the calls are in
 * GameCalls, the config tables in GameConfig. Runs under Robolectric (the config is read with
 * Android's SQLiteDatabase). Start: GameServer.start() gives the base URL for the system
 * property miraclecity.host.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ActionContext;
import flex.messaging.io.amf.ActionMessage;
import flex.messaging.io.amf.AmfMessageDeserializer;
import flex.messaging.io.amf.AmfMessageSerializer;
import flex.messaging.io.amf.MessageBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServer implements HttpHandler {
    /** Best client version the login reply names; the client shows an update notice above 17. */
    static final int BEST_CLIENT_VERSION = 17;
    /** Clients older than this are told to update (code 5). */
    static final int MIN_CLIENT_VERSION = 17;
    static final int FIRST_UID = 10001;
    static final int FIRST_CUSTOM_PHOTO_ID = 9;
    /** Where BitmapManager downloads images from, under the base URL. */
    static final String RES = "/game/res/";

    private static GameServer _running;
    /** How far the server's clock runs ahead of this machine's (setClock). */
    static volatile long clockOffset;

    private final HttpServer _http;
    private final File _files;
    private final GameCalls _calls;
    private final Map<Integer, GameAccount> _accounts = new LinkedHashMap<Integer, GameAccount>();
    private final List<Object[]> _failures = new ArrayList<Object[]>();
    private int _nextUid = FIRST_UID;
    private int _nextSession = 1;
    private long _nextId = 1;
    /** Uploaded head icons get ids above the preset ones (1..8). */
    private int _nextPhotoId = FIRST_CUSTOM_PHOTO_ID;
    /** Address getAnnounceUrl hands out; none until announce() sets one. */
    String announceUrl;
    /** Best client version the login reply names; bestVersion() sets a newer one. */
    int bestVersion = BEST_CLIENT_VERSION;
    /** Free-crystal offers, as loadFreeCrystalList lists them: cid, icon file, package, text, action, crystals. */
    final List<Object[]> offers = new ArrayList<Object[]>();
    /** While set, file downloads wait (a slow link). */
    private boolean _holdDownloads;

    private GameServer(String dbPath, File files) throws IOException {
        _files = files;
        _calls = new GameCalls(this, new GameConfig(dbPath));
        _http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _http.createContext("/", this);
        _http.start();
    }

    // ---------------------------------------------------------------- start and test access

    /** Starts the server once (config from target/android/assets/mcity.db, files from src/main/assets). */
    public static synchronized String start() throws IOException {
        return start(System.getProperty("miraclecity.db", "target/android/assets/mcity.db"),
                new File(System.getProperty("miraclecity.files", "src/main/assets")));
    }

    public static synchronized String start(String dbPath, File files) throws IOException {
        if (_running == null) _running = new GameServer(dbPath, files);
        return url();
    }

    public static synchronized String url() {
        return _running.base();
    }

    String base() {
        return "http://127.0.0.1:" + _http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (_running != null) _running._http.stop(0);
        _running = null;
    }

    /** Forgets every account and pending failure. */
    public static void reset() {
        synchronized (_running) {
            _running._accounts.clear();
            _running._failures.clear();
        }
    }

    public static GameAccount account(String passport) {
        synchronized (_running) {
            return _running.byPassport(passport);
        }
    }

    /** Creates an account as registration does; the password is the one a player types. */
    public static GameAccount createAccount(String passport, String password, String name) {
        synchronized (_running) {
            GameAccount a = _running.newAccount(passport, GameCalls.md5(password));
            a.name = name;
            return a;
        }
    }

    public static void makeFriends(GameAccount a, GameAccount b) {
        synchronized (_running) {
            a.friends.add(b.uid);
            b.friends.add(a.uid);
        }
    }

    /** Makes the account a system account with this many Christmas gifts to give. */
    public static void systemAccount(GameAccount a, int christmasGifts) {
        synchronized (_running) {
            a.system = true;
            a.christmasGiftsLeft = christmasGifts;
        }
    }

    /** A request of the account made from another client (another player, or the same on another device): the payload. */
    public static Object[] call(GameAccount a, String function, Object... args) {
        synchronized (_running) {
            return _running._calls.call(a, function, args);
        }
    }

    /** The server hands the player a building: it goes to his warehouse, and his next reply says so. */
    public static void deliver(GameAccount a, int bid) {
        synchronized (_running) {
            _running._calls.deliver(a, bid);
        }
    }

    /** The announcement page getAnnounceUrl names after a login (null: none). */
    public static void announce(String url) {
        synchronized (_running) {
            _running.announceUrl = url;
        }
    }

    /** Sets the server's clock (ms since 1970, UTC) to read this now; it runs on from there. */
    public static void setClock(long now) {
        clockOffset = now - System.currentTimeMillis();
    }

    /** The best client version named at login from now on. */
    public static void bestVersion(int version) {
        synchronized (_running) {
            _running.bestVersion = version;
        }
    }

    /**
     * Adds a free-crystal offer (action 1: install the package, 2: rate the game) whose icon is
     * this file among the downloads; returns its id.
     */
    public static int addFreeCrystalOffer(int action, String packageName, String desc, int crystals, String icon) {
        synchronized (_running) {
            int cid = (int) _running.nextId();
            _running.offers.add(new Object[] {cid, icon, packageName, desc, action, crystals});
            return cid;
        }
    }

    /** Holds file downloads (they wait, and the server's other answers with them) until called with false. */
    public static void holdDownloads(boolean hold) {
        synchronized (_running) {
            _running._holdDownloads = hold;
            _running.notifyAll();
        }
    }

    /**
     * The next call of this function (a php function name, Login.processLogin /
     * BatchCommand.sendCommand for a whole login or batch, or Upload.php for the avatar upload,
     * which is then refused) answers with this error code; info
     * fills the error form's info and extra slots.
     */
    public static void failNext(String function, int code, Object... info) {
        synchronized (_running) {
            Object[] failure = new Object[info.length + 2];
            failure[0] = function;
            failure[1] = code;
            System.arraycopy(info, 0, failure, 2, info.length);
            _running._failures.add(failure);
        }
    }

    // ---------------------------------------------------------------- state used by the calls

    GameAccount account(int uid) {
        return _accounts.get(uid);
    }

    GameAccount byPassport(String passport) {
        for (GameAccount a : _accounts.values()) {
            if (a.passport.equals(passport)) return a;
        }
        return null;
    }

    Collection<GameAccount> accounts() {
        return _accounts.values();
    }

    long nextId() {
        return _nextId++;
    }

    private GameAccount newAccount(String passport, String md5Password) {
        int at = passport.indexOf('@');
        GameAccount a = new GameAccount(_nextUid++, passport, md5Password, at > 0 ? passport.substring(0, at) : passport);
        _calls.setUpNewAccount(a);
        _accounts.put(a.uid, a);
        return a;
    }

    private Object[] takeFailure(String function) {
        for (Iterator<Object[]> it = _failures.iterator(); it.hasNext(); ) {
            Object[] failure = it.next();
            if (failure[0].equals(function)) {
                it.remove();
                return failure;
            }
        }
        return null;
    }

    /** Error form: code, then `gap` unread slots, then info and extras. */
    private static Object[] errorForm(Object[] failure, int gap) {
        Object[] out = new Object[1 + gap + failure.length - 2];
        out[0] = failure[1];
        for (int i = 1; i <= gap; i++) out[i] = 0;
        System.arraycopy(failure, 2, out, 1 + gap, failure.length - 2);
        return out;
    }

    // ---------------------------------------------------------------- the three commands

    private Object[] login(Object[] x) {
        Object[] failure = takeFailure(ClientCommands.LOGIN);
        if (failure != null) return errorForm(failure, 0);
        int type = GameCalls.n(x[0]);
        String passport = (String) x[1];
        if (GameCalls.n(x[3]) < MIN_CLIENT_VERSION) return GameCalls.A(5);
        GameAccount a = byPassport(passport);
        if (type == 1) {
            if (passport == null || passport.trim().isEmpty()) return GameCalls.A(10002);
            if (a != null) return GameCalls.A(10003);
            a = newAccount(passport, (String) x[2]);
        } else {
            if (a == null) return GameCalls.A(0x2715);
            if (!a.password.equals(x[2])) return GameCalls.A(10001);
        }
        a.sessionId = _nextSession++;
        a.loaded = false;
        return GameCalls.A(0, a.uid, a.sessionId, bestVersion, x[4], (double) (GameCalls.now() / 1000));
    }

    private GameAccount session(Object[] x) {
        GameAccount a = _accounts.get(GameCalls.n(x[0]));
        return a != null && a.sessionId == GameCalls.n(x[1]) ? a : null;
    }

    private Object[] command(Object[] x) {
        GameAccount a = session(x);
        if (a == null) return GameCalls.A(3, 0, 0);
        String function = (String) x[5];
        Object[] failure = takeFailure(function);
        if (failure != null) return errorForm(failure, 2);
        Object payload;
        try {
            payload = _calls.call(a, function, Arrays.copyOfRange(x, 6, x.length));
        } catch (GameCalls.Refused r) {
            return GameCalls.A(r.code, 0, 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return GameCalls.A(1, 0, 0);
        }
        return GameCalls.A(0, 0, 0, payload, userFlag(a), newFlag(a, GameCalls.n(x[3])));
    }

    private Object[] batch(Object[] x) {
        GameAccount a = session(x);
        if (a == null) return GameCalls.A(3);
        Object[] failure = takeFailure(ClientCommands.BATCH);
        if (failure != null) return errorForm(failure, 0);
        Object[] calls = GameCalls.arr(x[5]);
        Object[] results = new Object[calls.length];
        boolean loginLoad = false;
        for (int i = 0; i < calls.length; i++) {
            Object[] call = GameCalls.arr(calls[i]);
            String function = (String) call[0];
            loginLoad |= function.equals("getUserInfo");
            failure = takeFailure(function);
            if (failure != null) {
                results[i] = GameCalls.A(function, failure[1], null);
                continue;
            }
            try {
                results[i] = GameCalls.A(function, 0, _calls.call(a, function, Arrays.copyOfRange(call, 1, call.length)));
            } catch (GameCalls.Refused r) {
                results[i] = GameCalls.A(function, r.code, null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                results[i] = GameCalls.A(function, 1, null);
            }
        }
        Object[] reply = GameCalls.A(0, results, userFlag(a), newFlag(a, GameCalls.n(x[3])));
        if (loginLoad) a.loaded = true;
        return reply;
    }

    /** [exp, coin, gold, level reached or -1, new missions, mission progress, delivered buildings]. */
    private static Object[] userFlag(GameAccount a) {
        if (!a.loaded) return GameCalls.A(a.exp, a.coin, a.gold, -1, new Object[0], new Object[0], new Object[0]);
        Object[] flag = GameCalls.A(a.exp, a.coin, a.gold, a.levelReached, a.newMissions.toArray(),
                a.missionsProgress.toArray(), a.deliverBuildings.toArray());
        a.levelReached = -1;
        a.newMissions.clear();
        a.missionsProgress.clear();
        a.deliverBuildings.clear();
        return flag;
    }

    /** News bits, given when the client asks (flag 1): 1 help rewards, 2 gifts, 4 messages. */
    private static int newFlag(GameAccount a, int requestFlag) {
        if (requestFlag != 1 || !a.loaded) return 0;
        int flag = a.helpRewards.isEmpty() ? 0 : 1;
        for (GameAccount.Gift g : a.gifts) {
            if (!g.delivered && !g.opened) flag |= 2;
        }
        for (GameAccount.Message m : a.messages) {
            if (!m.delivered) flag |= 4;
        }
        return flag;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = ex.getRequestMethod().equals("POST");
            if (post && path.endsWith("/gateway.php")) {
                amf(ex);
            } else if (post && path.endsWith("/Upload.php")) {
                upload(ex);
            } else {
                download(ex, path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void amf(HttpExchange ex) throws Exception {
        AmfMessageDeserializer in = new AmfMessageDeserializer();
        in.initialize(new SerializationContext(), ex.getRequestBody(), null);
        ActionMessage request = new ActionMessage();
        in.readMessage(request, new ActionContext());
        ActionMessage reply = new ActionMessage(3);
        for (int i = 0; i < request.getBodyCount(); i++) {
            MessageBody body = request.getBody(i);
            Object[] x = GameCalls.arr(GameCalls.arr(body.getData())[0]);
            String target = body.getTargetURI();
            Object[] result;
            synchronized (this) {
                result = target.equals(ClientCommands.LOGIN) ? login(x)
                        : target.equals(ClientCommands.BATCH) ? batch(x) : command(x);
            }
            reply.addBody(new MessageBody(body.getResponseURI() + "/onResult", "null", result));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AmfMessageSerializer out = new AmfMessageSerializer();
        out.initialize(new SerializationContext(), bytes, null);
        out.writeMessage(reply);
        send(ex, 200, "application/x-amf", bytes.toByteArray());
    }

    /**
     * POST /game/Upload.php, the multipart form ImageUploader sends (uid, sid, file): the image
     * becomes the player's head icon under a new photo id, which is the text of the answer.
     */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at >= 0) {
            for (String part : body.split("--" + Pattern.quote(type.substring(at + 9).replace("\"", "")))) {
                int headEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (headEnd < 0 || !name.find() || name.start() > headEnd) continue;
                String content = part.substring(headEnd + 4);
                fields.put(name.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
            }
        }
        String reply = null;
        synchronized (this) {
            try {
                GameAccount a = _accounts.get(Integer.parseInt(fields.get("uid").trim()));
                if (a != null && a.sessionId == Integer.parseInt(fields.get("sid").trim()) && fields.get("file") != null
                        && takeFailure("Upload.php") == null) {
                    a.image = fields.get("file").getBytes(StandardCharsets.ISO_8859_1);
                    a.photoId = _nextPhotoId++;
                    _calls.portraitChanged(a);
                    reply = String.valueOf(a.photoId);
                }
            } catch (RuntimeException e) {
                // a form without uid or sid
            }
        }
        if (reply == null) send(ex, 403, "text/plain", new byte[0]);
        else send(ex, 200, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** GET /game/res/<path>: an uploaded head icon (head/custom_<photoId>.png), else the file. */
    private void download(HttpExchange ex, String path) throws IOException, InterruptedException {
        synchronized (this) {
            while (_holdDownloads) wait();
        }
        String name = path.startsWith(RES) ? path.substring(RES.length()) : null;
        byte[] body = null;
        if (name != null && name.matches("head/custom_\\d+\\.png")) {
            int photoId = Integer.parseInt(name.replaceAll("\\D", ""));
            synchronized (this) {
                for (GameAccount a : _accounts.values()) {
                    if (a.photoId == photoId && a.image != null) body = a.image;
                }
            }
        } else if (name != null) {
            File file = new File(_files, name);
            if (file.getCanonicalPath().startsWith(_files.getCanonicalPath() + File.separator) && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (body == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "image/png", body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The AMF targets the client calls (RequestController's command names). */
    private static final class ClientCommands {
        static final String LOGIN = "Login.processLogin";
        static final String BATCH = "BatchCommand.sendCommand";
    }
}
