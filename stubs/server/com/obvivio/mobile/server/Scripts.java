// Stand-in for the word game's server (not the real server): the answers of each <script>.php and
// the few web pages the client opens, computed from the State.
package com.obvivio.mobile.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns each script request into a JSON reply and each page path into HTML, reading and changing
 * the shared State under its lock so that replies never interleave. answer rejects unknown scripts
 * with null, then dispatch refuses everything during maintenance or when proto_ver is not "3"
 * (uploadpic.php excepted). The before-login scripts run without a session; all others first need
 * a matching userid and authkey, else they get "nologin". Matchmaking either pairs a queued random
 * request at once or queues it, and play and chat act on a Match the caller belongs to.
 */
final class Scripts {
    /** Scripts the client calls before it has a login (no authkey/userid). */
    private static final Set<String> OPEN = Set.of("login.php", "login_facebook.php", "register.php",
            "validate_email.php", "newpwd.php", "alert.php");
    private static final Set<String> SIGNED_IN = Set.of("matchmake.php", "play.php", "chat.php", "friends.php",
            "ignore.php", "user.php", "user_find.php", "website.php", "push_reg.php", "update_profile.php",
            "update_pwd_with_current.php", "uploadpic.php", "removepic.php");

    private Scripts() {
    }

    /**
     * The JSON text answering a script, or null for an unknown script. p holds the query (and
     * form) parameters; upload is the multipart file of uploadpic.php; base is "http://host:port/".
     */
    static String answer(State s, String script, Map<String, String> p, GameServer.Upload upload, String base) {
        if (!OPEN.contains(script) && !SIGNED_IN.contains(script)) return null;
        synchronized (s) {
            return Json.write(dispatch(s, script, p, upload, base));
        }
    }

    private static Object dispatch(State s, String script, Map<String, String> p, GameServer.Upload upload, String base) {
        // The screens before login read {"result":false,"code":...}; MyDataApplication.validate
        // reads a bare {"code":...} for the others. uploadpic.php carries no proto_ver.
        String refusal = s.maintenance ? "maint"
                : !"3".equals(p.get("proto_ver")) && !script.equals("uploadpic.php") ? "incompat_proto" : null;
        if (OPEN.contains(script)) {
            if (refusal != null) {
                return script.equals("alert.php") ? Json.obj("code", refusal) : Json.obj("result", false, "code", refusal);
            }
            switch (script) {
                case "login.php": return login(s, p);
                case "login_facebook.php": return facebook(s, p);
                case "register.php": return register(s, p);
                case "validate_email.php": return validateEmail(s, p);
                case "newpwd.php": return newPassword(s, p);
                default: return s.alertTitle == null ? Json.obj("result", false)
                        : Json.obj("alert", s.alertText, "title", s.alertTitle);
            }
        }
        if (refusal != null) return Json.obj("code", refusal);
        Account me = s.session(p.get("userid"), p.get("authkey"));
        if (me == null) return Json.obj("code", "nologin");
        switch (script) {
            case "matchmake.php": return matchmake(s, me, p, base);
            case "play.php": return play(s, me, p);
            case "chat.php": return chat(s, me, p);
            case "friends.php": return people(s, me, p, me.friends, "friendid", "get");
            case "ignore.php": return people(s, me, p, me.ignored, "ignoreid", "list");
            case "user.php": return users(s, me, p);
            case "user_find.php": return userFind(s, me, p);
            case "website.php": return website(p, base);
            case "push_reg.php":
                me.deviceId = p.getOrDefault("device_id", "");
                return Json.obj("result", true);
            case "update_profile.php": return updateProfile(s, me, p);
            case "update_pwd_with_current.php": return updatePassword(s, me, p);
            case "uploadpic.php": return uploadPicture(s, me, upload);
            default: // removepic.php
                s.avatars.remove(me.avatar);
                me.avatar = "";
                return Json.obj("result", true);
        }
    }

    private static int number(Map<String, String> p, String key, int otherwise) {
        String value = text(p, key);
        return value.matches("-?\\d{1,9}") ? Integer.parseInt(value) : otherwise;
    }

    private static String text(Map<String, String> p, String key) {
        return p.getOrDefault(key, "").trim();
    }

    private static Json fail(String code) {
        return Json.obj("result", false, "code", code);
    }

    // ---- before login ----

    /** AuthenticatorActivity.parseLogin shows "list" when there is no "code". */
    private static Json login(State s, Map<String, String> p) {
        Account a = s.account(text(p, "username"));
        if (a == null || a.terminated || !a.password.equals(p.get("password"))) {
            return Json.obj("result", false, "list", "Wrong handle or password.");
        }
        return Json.obj("result", true, "userid", a.id, "authkey", a.authKey);
    }

    /**
     * The token cannot be checked with Facebook here. Its profile is what a test set with
     * State.setFacebookProfile, else a made-up one; an account with that e-mail is logged in,
     * otherwise the client is asked to register (create_login).
     */
    private static Json facebook(State s, Map<String, String> p) {
        String token = text(p, "access_token");
        if (token.isEmpty()) return fail("invalid_token");
        String[] profile = s.facebookProfiles.getOrDefault(token, new String[]{"Facebook", "User",
                "fb" + Integer.toHexString(token.hashCode()) + "@facebook.example"});
        Account a = s.byEmail(profile[2]);
        if (a != null) return Json.obj("result", true, "userid", a.id, "authkey", a.authKey);
        return Json.obj("result", false, "code", "create_login", "first_name", profile[0],
                "last_name", profile[1], "email", profile[2]);
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && email.length() <= 50;
    }

    /** What is wrong with an e-mail address for this account (null for a new one), or null. */
    private static String emailProblem(State s, String email, Account me) {
        Account owner = s.byEmail(email);
        return !validEmail(email) ? "The e-mail address is not valid."
                : owner != null && owner != me ? "The e-mail address is already registered." : null;
    }

    /** RegisterLoginFragment joins "list" (an array) when there is no "code". */
    private static Json register(State s, Map<String, String> p) {
        String handle = text(p, "handle"), password = p.getOrDefault("password", ""), email = text(p, "email");
        List<String> errors = new ArrayList<>();
        if (handle.length() < 3 || handle.length() > 12) {
            errors.add("The handle must be 3 to 12 characters long.");
        } else if (s.account(handle) != null) {
            errors.add("The handle " + handle + " is taken.");
        }
        if (password.length() < 3 || password.length() > 50) errors.add("The password must be 3 to 50 characters long.");
        if (emailProblem(s, email, null) != null) errors.add(emailProblem(s, email, null));
        if (!errors.isEmpty()) return Json.obj("result", false, "list", errors);
        Account a = s.addAccount(handle, password);
        a.firstName = text(p, "firstname");
        a.lastName = text(p, "lastname");
        a.email = email;
        a.gender = number(p, "gender", 0);
        a.age = number(p, "age", 0);
        a.location = number(p, "location", 0);
        return Json.obj("result", true, "userid", a.id);
    }

    /** RegisterEmailFragment: result true, or code "invalid" / "exists". */
    private static Json validateEmail(State s, Map<String, String> p) {
        String email = text(p, "email");
        if (!validEmail(email)) return fail("invalid");
        if (s.byEmail(email) != null) return fail("exists");
        return Json.obj("result", true);
    }

    /** EmailPwdActivity shows "list" either way. The "mail" is kept in State.lastMail. */
    private static Json newPassword(State s, Map<String, String> p) {
        String email = text(p, "email");
        Account a = s.byEmail(email);
        if (a == null) return Json.obj("result", false, "list", "No account uses the e-mail address " + email + ".");
        a.password = Long.toString(s.random.nextInt(1 << 30), 36);
        a.authKey = s.newKey();
        s.lastMail = "To: " + a.email + "\nHello " + a.handle + ", your new password is: " + a.password;
        return Json.obj("result", true, "list", "A new password has been sent to " + a.email + ".");
    }

    // ---- games and matchmaking ----

    /** {"code":"start","game":...,"user":[...]} as MyDataApplication.parseCreateGame / parseVsGameAccept read it. */
    private static Json started(State s, Match m, Account me) {
        return Json.obj("code", "start", "game", m.json(s, me.id), "user", players(s, m, me));
    }

    private static List<Json> players(State s, Match m, Account me) {
        List<Json> list = new ArrayList<>();
        for (int id : m.players) list.add(s.account(id).json(id == me.id));
        return list;
    }

    private static Object matchmake(State s, Account me, Map<String, String> p, String base) {
        String type = text(p, "type");
        int board = Math.max(1, Math.min(3, number(p, "board_type", 1)));
        int dict = Math.max(1, Math.min(2, number(p, "dict", 1)));
        switch (type) {
            case "gameanduserlist": {
                if (p.containsKey("device_id")) me.deviceId = p.get("device_id");
                List<Json> games = new ArrayList<>();
                Map<Integer, Json> users = new LinkedHashMap<>();
                users.put(me.id, me.json(true));
                for (Match m : s.gamesOf(me.id)) {
                    games.add(m.json(s, me.id));
                    // A closed account's user is left out; the list shows its game without the opponent.
                    for (int id : m.players) if (!s.account(id).terminated) users.putIfAbsent(id, s.account(id).json(false));
                }
                return Json.obj("games", games, "users", new ArrayList<>(users.values()),
                        "start_msg", Json.obj("id", s.startMsgId, "active", s.startMsgActive, "url", base + "start_msg.html"),
                        "time", (int) (s.now() / 1000));
            }
            case "vsfind": {
                // DialogVsRequest reads the challenger's data plus the game settings.
                List<Json> list = new ArrayList<>();
                for (State.VsRequest r : s.vsRequests.values()) {
                    if (r.toId() != me.id) continue;
                    Account from = s.account(r.fromId());
                    list.add(Json.obj("gameid", r.gameId(), "userid", from.id, "handle", from.handle,
                            "avatar_filename", from.avatar, "gender", from.gender,
                            "location_text", Account.locationText(from.location), "rating", from.rating,
                            "wordlist", r.wordlist(), "board_type", r.boardType()));
                }
                return list;
            }
            case "vsrequest": {
                Account other = s.account(number(p, "req_userid", 0));
                if (other == null || other.terminated || other.id == me.id) return fail("no_user");
                if (s.load(me.id) >= s.gameLimit) return fail("game_limit_reached");
                if (s.load(other.id) >= s.gameLimit) return fail("game_limit_reached_opponent");
                for (State.VsRequest r : s.vsRequests.values()) {
                    if (r.fromId() == me.id && r.toId() == other.id) return fail("multiple_reqs");
                }
                return Json.obj("result", true, "gameid", s.addVsRequest(me.id, other.id, board, dict).gameId());
            }
            case "vsaccept": {
                State.VsRequest r = s.vsRequests.get(number(p, "gameid", 0));
                if (r == null || r.toId() != me.id) return Json.obj("code", "no_request");
                if (s.load(me.id) >= s.gameLimit) return Json.obj("code", "game_limit_reached");
                s.vsRequests.remove(r.gameId());
                Match m = new Match(s, r.gameId(), r.fromId(), r.toId(), r.boardType(), r.wordlist(), null, null);
                s.games.put(m.id, m);
                return started(s, m, me);
            }
            case "vsreject": {
                State.VsRequest r = s.vsRequests.get(number(p, "gameid", 0));
                if (r == null || (r.toId() != me.id && r.fromId() != me.id)) return fail("no_request");
                s.vsRequests.remove(r.gameId());
                return Json.obj("result", true);
            }
            case "rndgamer":
            case "rnddater": {
                // Start at once against a matching queued request of someone else, or queue this one.
                boolean dater = type.equals("rnddater");
                State.Waiting mine = dater
                        ? new State.Waiting(me.id, type, number(p, "gender", 0), number(p, "location", 0), 0)
                        : new State.Waiting(me.id, type, dict, board, number(p, "rating_lvl", 0));
                s.waiting.removeIf(w -> w.userId() == me.id && w.type().equals(type));
                if (s.load(me.id) >= s.gameLimit) return Json.obj("code", "game_limit_reached");
                for (State.Waiting w : s.waiting) {
                    Account other = s.account(w.userId());
                    if (!w.type().equals(type) || w.userId() == me.id || other.ignored.contains(me.id)
                            || me.ignored.contains(other.id)) continue;
                    boolean fits = dater ? wants(mine, other) && wants(w, me)
                            : w.a() == mine.a() && w.b() == mine.b() && ratingFits(me, other, mine.level()) && ratingFits(other, me, w.level());
                    if (!fits) continue;
                    s.waiting.remove(w);
                    Match m = s.createGame(other.id, me.id, dater ? 1 : board, dater ? 1 : dict, null, null);
                    return started(s, m, me);
                }
                s.waiting.add(mine);
                return Json.obj("code", "created");
            }
            default:
                return fail("unknown_type");
        }
    }

    /** rnddater: the wanted gender (0 anyone) and county (0 all of Sweden). */
    private static boolean wants(State.Waiting w, Account other) {
        return (w.a() == 0 || other.gender == w.a()) && (w.b() == 0 || other.location == w.b());
    }

    /** rndgamer rating_lvl: 0 any, 1 lower, 2 similar (within 200), 3 higher than one's own. */
    private static boolean ratingFits(Account me, Account other, int level) {
        return level == 1 ? other.rating < me.rating : level == 2 ? Math.abs(other.rating - me.rating) <= 200
                : level != 3 || other.rating > me.rating;
    }

    private static Object play(State s, Account me, Map<String, String> p) {
        Match m = s.games.get(number(p, "gameid", 0));
        int who = m == null ? -1 : m.index(me.id);
        if (who < 0) return fail("no_game");
        String type = text(p, "type");
        int turn = number(p, "turn", -1);
        String drawn = null;
        try {
            switch (type) {
                case "gamedata": return m.json(s, me.id);
                case "gamedata_userlist": return Json.obj("game", m.json(s, me.id), "user", players(s, m, me));
                case "word": drawn = m.word(s, who, turn, p.get("word")); break;
                case "swap": drawn = m.swap(s, who, turn, p.get("tiles")); break;
                case "pass": m.pass(s, who, turn); break;
                case "quit":
                    if (m.status != Match.STARTED) return fail("game_ended");
                    m.quit(s, who);
                    break;
                default: return fail("unknown_type");
            }
        } catch (Match.Refused r) {
            Json reply = fail(r.code);
            if (r.wordsFailed != null) reply.put("words_failed", r.wordsFailed);
            return reply;
        }
        // MyDataApplication.parseGameMove: the whole game plus result, code and the drawn "tiles".
        Json reply = m.json(s, me.id).put("result", true).put("code", type);
        if (drawn != null) reply.put("tiles", drawn);
        return reply;
    }

    private static Object chat(State s, Account me, Map<String, String> p) {
        Match m = s.games.get(number(p, "gameid", 0));
        int who = m == null ? -1 : m.index(me.id);
        if (who < 0) return fail("no_game");
        switch (text(p, "type")) {
            case "get": {
                // timestamp is in milliseconds (ChatList.getLastTimeStamp); 0 gives the whole chat.
                long since = text(p, "timestamp").matches("\\d{1,18}") ? Long.parseLong(text(p, "timestamp")) : 0;
                List<Json> list = new ArrayList<>();
                for (Match.Chat c : m.chats) {
                    if (c.created() >= since) list.add(chatJson(c, me));
                }
                return list;
            }
            case "set": {
                String msg = p.getOrDefault("msg", "");
                if (msg.trim().isEmpty()) return fail("empty_message");
                return chatJson(s.addChat(m.id, me.id, msg), me);
            }
            case "read":
                m.unreadChat[who] = false;
                return Json.obj("result", true);
            default:
                return fail("unknown_type");
        }
    }

    private static Json chatJson(Match.Chat c, Account me) {
        return Json.obj("id", c.id(), "created", State.cet(c.created()), "userid", c.userId(), "msg", c.msg(),
                "ignored", me.ignored.contains(c.userId()) ? 1 : 0);
    }

    // ---- people ----

    private static List<Json> userList(State s, Iterable<Integer> ids, Account me) {
        List<Json> list = new ArrayList<>();
        for (int id : ids) {
            Account a = s.account(id);
            if (a != null) list.add(a.json(a == me));
        }
        return list;
    }

    /** friends.php and ignore.php: list, add (result + exist) and remove; a closed account is no_user. */
    private static Object people(State s, Account me, Map<String, String> p, Set<Integer> set, String idKey, String listAction) {
        String action = text(p, "action");
        if (action.equals(listAction)) return userList(s, set, me);
        Account other = s.account(number(p, idKey, 0));
        if (other == null || other.terminated || other == me) return fail("no_user");
        if (action.equals("add")) return Json.obj("result", true, "exist", !set.add(other.id));
        if (action.equals("remove")) return Json.obj("result", set.remove(other.id));
        return fail("unknown_action");
    }

    /** user.php get=<id>,<id>: an array of users. */
    private static List<Json> users(State s, Account me, Map<String, String> p) {
        List<Integer> ids = new ArrayList<>();
        for (String id : text(p, "get").split(",")) {
            if (id.trim().matches("\\d{1,9}")) ids.add(Integer.parseInt(id.trim()));
        }
        return userList(s, ids, me);
    }

    /** CreateVsActivity shows a failure's "code" as it is, so it is a sentence. */
    private static Json userFind(State s, Account me, Map<String, String> p) {
        String handle = text(p, "handle");
        Account a = s.account(handle);
        if (a == null || a.terminated) return fail("No player is called " + handle + ".");
        return a.json(a == me);
    }

    private static Json website(Map<String, String> p, String base) {
        String section = p.get("section");
        String page = section == null ? (p.containsKey("premium") ? "community.html" : null)
                : section.equals("rules") ? "rules.html"
                : section.matches("toplist/(highscore|gamescore|rocket)") ? section + ".html" : null;
        return page == null ? Json.obj("result", false) : Json.obj("result", true, "url", base + page);
    }

    private static Json updateProfile(State s, Account me, Map<String, String> p) {
        String first = text(p, "firstname"), last = text(p, "lastname"), email = text(p, "email");
        int gender = number(p, "gender", -1), age = number(p, "age", -1), location = number(p, "location", -1);
        List<String> errors = new ArrayList<>();
        if (first.isEmpty() || first.length() > 20) errors.add("The first name must be 1 to 20 characters long.");
        if (last.isEmpty() || last.length() > 20) errors.add("The last name must be 1 to 20 characters long.");
        if (emailProblem(s, email, me) != null) errors.add(emailProblem(s, email, me));
        if (gender < 0 || gender > 2) errors.add("Unknown gender.");
        if (age != 0 && (age < 1900 || age > 2100)) errors.add("Unknown year of birth.");
        if (location < 0) errors.add("Unknown county.");
        if (!errors.isEmpty()) return Json.obj("result", false, "list", errors);
        me.firstName = first;
        me.lastName = last;
        me.email = email;
        me.gender = gender;
        me.age = age;
        me.location = location;
        return Json.obj("result", true);
    }

    /**
     * Changes the password (current_password, new_password, repeat_password) and hands out a new
     * auth key. With only "password" it is the account termination (SettingsTeminateActivity).
     */
    private static Json updatePassword(State s, Account me, Map<String, String> p) {
        if (p.containsKey("password") && !p.containsKey("new_password")) {
            if (!me.password.equals(p.get("password"))) return fail("invalid_current_password");
            s.terminate(me);
            return Json.obj("result", true);
        }
        if (!me.password.equals(p.get("current_password"))) return fail("invalid_current_password");
        String password = p.getOrDefault("new_password", "");
        List<String> errors = new ArrayList<>();
        if (password.length() < 3 || password.length() > 50) errors.add("The password must be 3 to 50 characters long.");
        if (!password.equals(p.get("repeat_password"))) errors.add("The new passwords differ.");
        if (!errors.isEmpty()) return Json.obj("result", false, "code", "invalid_password", "list", errors);
        me.password = password;
        me.authKey = s.newKey();
        return Json.obj("result", true, "authkey", me.authKey);
    }

    /** The picture is served back at /avatars/<name> (R.string.url_avatar + avatar_filename). */
    private static Json uploadPicture(State s, Account me, GameServer.Upload upload) {
        if (upload == null || upload.data().length == 0 || !upload.type().startsWith("image/")) return fail("no_picture");
        String kind = upload.type().substring(6).replace("jpeg", "jpg").replaceAll("[^a-z0-9]", "");
        String name = me.id + "_" + s.nextPicture++ + "." + kind;
        s.avatars.remove(me.avatar);
        s.avatars.put(name, new Object[]{upload.type(), upload.data()});
        me.avatar = name;
        return Json.obj("result", true, "avatar_filename", name);
    }

    // ---- web pages ----

    /** The HTML of a page the client opens (website.php links, start_msg.url, url_facebook), or null. */
    static String page(State s, String path) {
        synchronized (s) {
            switch (path) {
                case "rules.html": {
                    StringBuilder body = new StringBuilder("<p>Lay words on the board like a crossword. The first word"
                            + " covers the centre square, later words touch letters already there. Using all seven tiles"
                            + " gives 50 points more; three passes in a row end the game.</p><p>Letter values:");
                    for (char c : Tiles.LETTERS.toCharArray()) body.append(' ').append(c).append('=').append(Tiles.score(c));
                    return html("Rules", body.append(" (. is the blank)</p>").toString());
                }
                case "community.html":
                    return html("Community", "<p>" + s.accounts.size() + " players, " + s.games.size() + " games.</p>");
                case "toplist/highscore.html":
                    return topList(s, "Top rating", a -> a.rating);
                case "toplist/gamescore.html":
                    return topList(s, "Most games", a -> a.games);
                case "toplist/rocket.html": {
                    // Rating won in games that ended during the last seven days.
                    Map<Integer, Integer> week = new LinkedHashMap<>();
                    for (Match m : s.games.values()) {
                        if (m.status != Match.ENDED || m.endMillis < s.now() - 7 * 86400_000L) continue;
                        for (int i = 0; i < 2; i++) week.merge(m.players[i], m.dr[i], Integer::sum);
                    }
                    return topList(s, "Weekly rating", a -> week.getOrDefault(a.id, 0));
                }
                case "start_msg.html":
                    return html("News", s.startMsgText);
                case "facebook.html":
                    return html("Facebook", "<p>The game's Facebook page is not on this machine.</p>");
                default:
                    return null;
            }
        }
    }

    private static String topList(State s, String title, java.util.function.ToIntFunction<Account> value) {
        StringBuilder body = new StringBuilder("<ol>");
        s.accounts.values().stream().filter(a -> !a.terminated).sorted(Comparator.comparingInt(value).reversed())
                .forEach(a -> body.append("<li>").append(a.handle.replace("&", "&amp;").replace("<", "&lt;"))
                        .append(": ").append(value.applyAsInt(a)).append("</li>"));
        return html(title, body.append("</ol>").toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
