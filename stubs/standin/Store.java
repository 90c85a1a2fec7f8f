// Stand-in of the game's log server and game-center API: the in-memory store (accounts, sessions, verify codes, orders).
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/** Everything the stand-in remembers; used only under StandInServer's lock. */
final class Store {

    /** A game-center account. */
    static final class User {
        final long id;
        String name;
        String pwd;
        /** 0 = normal account, 1 = guest. */
        int type;
        /** Bound phone, null when none. */
        String mobile;
        boolean authenticated;

        User(long id, String name, String pwd, int type, String mobile) {
            this.id = id;
            this.name = name;
            this.pwd = pwd;
            this.type = type;
            this.mobile = mobile;
        }
    }

    /** A verify code sent by "SMS" and the action it confirms. */
    static final class Pending {
        final String kind;
        final String phone;
        final String code;
        final User user;

        Pending(String kind, String phone, String code, User user) {
            this.kind = kind;
            this.phone = phone;
            this.code = code;
            this.user = user;
        }
    }

    /** A game-center order (sdk.order.php). */
    static final class Order {
        final String orderId;
        final Map<String, String> params;
        final User user;
        boolean paid;

        Order(String orderId, Map<String, String> params, User user) {
            this.orderId = orderId;
            this.params = params;
            this.user = user;
        }
    }

    /** A log-server user (api/login), keyed by the account it signs in. */
    static final class LogUser {
        final String userId;
        final String thirdId;
        String token;

        LogUser(String userId, String thirdId) {
            this.userId = userId;
            this.thirdId = thirdId;
        }
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    /** Game-center session tokens ("tokens") -> user. */
    final Map<String, User> sessions = new HashMap<>();
    /** verify_tokens -> pending verify code. */
    final Map<String, Pending> pending = new HashMap<>();
    /** Phone -> the last verify code sent to it. */
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** "gc:<user id>" or "test:<account>" -> log-server user. */
    final Map<String, LogUser> logUsers = new HashMap<>();
    /** Log-server transactions (api/order): transactionId -> the game's order fields. */
    final Map<String, Map<String, String>> transactions = new LinkedHashMap<>();
    final List<StandInServer.Request> requests = new ArrayList<>();

    private long nextUserId = 10001;
    private long nextLogUserId = 500001;
    private int seq;

    User addUser(String name, String pwd, int type, String mobile) {
        User u = new User(nextUserId++, name, pwd, type, mobile);
        users.put(u.id, u);
        return u;
    }

    /** Looks an account up by its name, else by its bound phone. */
    User findUser(String unameOrMobile) {
        for (User u : users.values()) {
            if (u.name.equals(unameOrMobile)) {
                return u;
            }
        }
        for (User u : users.values()) {
            if (unameOrMobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** A new guest: name "yk" + id, a random 8-character password. */
    User addGuest() {
        User u = addUser("", randomPwd(), 1, null);
        u.name = "yk" + u.id;
        return u;
    }

    String newSession(User u) {
        String token = hex();
        sessions.put(token, u);
        return token;
    }

    /** "Sends" a 6-digit verify code to the phone (printed to System.out) and returns its verify_tokens. */
    String sendCode(String kind, String phone, User user) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        String tokens = hex();
        pending.put(tokens, new Pending(kind, phone, code, user));
        lastCodes.put(phone, code);
        System.out.println("[standin] SMS to " + phone + ": verify code " + code + " (" + kind + ")");
        return tokens;
    }

    LogUser logUser(String key, String thirdId) {
        LogUser lu = logUsers.get(key);
        if (lu == null) {
            lu = new LogUser(String.valueOf(nextLogUserId++), thirdId);
            logUsers.put(key, lu);
        }
        return lu;
    }

    LogUser findLogUser(String userId) {
        for (LogUser lu : logUsers.values()) {
            if (lu.userId.equals(userId)) {
                return lu;
            }
        }
        return null;
    }

    /** prefix + yyyyMMddHHmmss + a 4-digit sequence number. */
    String nextId(String prefix) {
        seq = (seq + 1) % 10000;
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", seq);
    }

    static String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String randomPwd() {
        String letters = "abcdefghijkmnpqrstuvwxyz";
        String chars = letters + "23456789";
        StringBuilder sb = new StringBuilder();
        sb.append(letters.charAt(ThreadLocalRandom.current().nextInt(letters.length())));
        for (int i = 1; i < 8; i++) {
            sb.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        }
        return sb.toString();
    }
}
