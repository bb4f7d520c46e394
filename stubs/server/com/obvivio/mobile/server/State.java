// Stand-in for the word game's server (not the real server): all its in-memory state, the seed
// data, and the small API that tests use to prepare scenarios and check results.
package com.obvivio.mobile.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * The server's data. Public methods lock this object, as request handling does; a test that
 * changes Account or Match fields directly does it between requests or in synchronized (state).
 */
public final class State {
    /** A challenge (matchmake.php type=vsrequest) waiting for an answer; gameId becomes the game's id. */
    public record VsRequest(int gameId, int fromId, int toId, int boardType, int wordlist) { }

    /** A queued random-opponent request: rndgamer (a = dict, b = board type, level = rating_lvl)
     *  or rnddater (a = wanted gender, b = wanted county). */
    record Waiting(int userId, String type, int a, int b, int level) { }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Match> games = new LinkedHashMap<>();
    final Map<Integer, VsRequest> vsRequests = new LinkedHashMap<>();
    final List<Waiting> waiting = new ArrayList<>();
    final Map<String, String[]> facebookProfiles = new HashMap<>();
    /** Uploaded pictures by file name: {content type, bytes}. */
    final Map<String, Object[]> avatars = new HashMap<>();
    final Set<String> rejectedWords = new HashSet<>();
    /** Per script: the query string of its last request, and a test's answer for its next one. */
    final Map<String, String> queries = new HashMap<>(), nextAnswers = new HashMap<>();
    Random random;
    boolean maintenance, startMsgActive;
    int gameLimit, nextUserId, nextGameId, nextChatId, nextPicture, startMsgId;
    String startMsgText, alertTitle, alertText, lastMail;

    State() {
        reset();
    }

    long now() {
        return System.currentTimeMillis();
    }

    /** start_time, activity_time, last_chat_time and chat "created": all in CET, as the app reads them. */
    static String cet(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("CET"));
        return format.format(new Date(millis));
    }

    String newKey() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE) + Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }

    // ---- test API ----

    /** Back to the seeded state: 3 accounts, 2 games, 1 pending challenge (same keys and bags each time). */
    public synchronized void reset() {
        for (Map<?, ?> map : List.of(accounts, games, vsRequests, facebookProfiles, avatars, queries, nextAnswers)) map.clear();
        waiting.clear();
        rejectedWords.clear();
        random = new Random(8089);
        maintenance = startMsgActive = false;
        gameLimit = 30;
        nextUserId = nextGameId = nextChatId = nextPicture = startMsgId = 1;
        startMsgText = "<p>Welcome to the word game!</p>";
        alertTitle = alertText = lastMail = null;

        Account anna = profile(addAccount("anna", "anna123"), "Anna", "Andersson", 2, 1985, 1, 1520);
        Account bertil = profile(addAccount("bertil", "bertil123"), "Bertil", "Berg", 1, 1979, 3, 1480);
        Account cecilia = profile(addAccount("cecilia", "cecilia123"), "Cecilia", "Carlsson", 2, 1992, 12, 1610);
        anna.friends.add(bertil.id);
        try {
            // Game 1, normal board: anna played HEJ, bertil JA; anna's turn; an unread chat line for anna.
            Match one = createGame(anna.id, bertil.id, 1, 1, "HEJSANK", "DALTOPR");
            one.startMillis -= 26 * 3600_000L;
            one.word(this, 0, one.turn, "H,7,7,E,8,7,J,9,7");
            one.word(this, 1, one.turn, "A,9,8");
            addChat(one.id, anna.id, "Hej Bertil!");
            addChat(one.id, bertil.id, "Lycka till!");
            // Game 2, special board, word list 2: cecilia played SOL, anna passed; cecilia's turn.
            Match two = createGame(cecilia.id, anna.id, 2, 2, "SOLKART", "M\u00D6RKLAD");
            two.word(this, 0, two.turn, "S,6,7,O,7,7,L,8,7");
            two.pass(this, 1, two.turn);
        } catch (Match.Refused e) {
            throw new IllegalStateException("seed move refused: " + e.code);
        }
        // bertil challenges cecilia: she sees it when her game list loads.
        addVsRequest(bertil.id, cecilia.id, 1, 1);
    }

    private static Account profile(Account a, String first, String last, int gender, int age, int location, int rating) {
        a.firstName = first;
        a.lastName = last;
        a.gender = gender;
        a.age = age;
        a.location = location;
        a.rating = rating;
        return a;
    }

    /** A new account (e-mail handle@example.com, other fields at their defaults). */
    public synchronized Account addAccount(String handle, String password) {
        Account a = new Account(nextUserId++, handle, password, newKey());
        a.email = handle + "@example.com";
        accounts.put(a.id, a);
        return a;
    }

    public synchronized Account account(int id) {
        return accounts.get(id);
    }

    /** The account with this handle (any case), terminated ones included; null if none. */
    public synchronized Account account(String handle) {
        return accounts.values().stream().filter(a -> a.handle.equalsIgnoreCase(handle)).findFirst().orElse(null);
    }

    synchronized Account byEmail(String email) {
        return accounts.values().stream().filter(a -> !a.terminated && a.email.equalsIgnoreCase(email))
                .findFirst().orElse(null);
    }

    /** A new running game; player 0 moves first. A null hand is drawn, a given one (upper case, '.'
     *  for a blank) is taken out of the bag. */
    public synchronized Match createGame(int userId0, int userId1, int boardType, int wordlist, String hand0, String hand1) {
        Match m = new Match(this, nextGameId++, userId0, userId1, boardType, wordlist, hand0, hand1);
        games.put(m.id, m);
        return m;
    }

    /** Lays letters on a game's board: 225 characters row by row, a letter per tile (lower case =
     *  played blank), anything else empty. The letters leave the bag. */
    public synchronized void setBoard(int gameId, String squares) {
        Match m = games.get(gameId);
        for (int i = 0; i < m.board.length && i < squares.length(); i++) {
            char c = squares.charAt(i);
            m.board[i] = Character.isLetter(c) ? m.take(String.valueOf(c)).charAt(0) : 0;
        }
    }

    public synchronized Match game(int id) {
        return games.get(id);
    }

    public synchronized List<Match> gamesOf(int userId) {
        return games.values().stream().filter(m -> m.index(userId) >= 0).collect(Collectors.toList());
    }

    /** A challenge; the receiver gets it from matchmake.php type=vsfind. */
    public synchronized VsRequest addVsRequest(int fromId, int toId, int boardType, int wordlist) {
        VsRequest r = new VsRequest(nextGameId++, fromId, toId, boardType, wordlist);
        vsRequests.put(r.gameId(), r);
        return r;
    }

    public synchronized List<VsRequest> vsRequests() {
        return new ArrayList<>(vsRequests.values());
    }

    /** A chat line as if the user had sent it (the client sends it JSON-escaped); the other player
     *  gets the unread flag. */
    public synchronized Match.Chat addChat(int gameId, int userId, String msg) {
        Match m = games.get(gameId);
        Match.Chat chat = new Match.Chat(nextChatId++, gameId, userId, msg, now());
        m.chats.add(chat);
        m.unreadChat[1 - m.index(userId)] = true;
        return chat;
    }

    /** The newest chat line of a game, or null. */
    public synchronized Match.Chat lastChat(int gameId) {
        List<Match.Chat> chats = games.get(gameId).chats;
        return chats.isEmpty() ? null : chats.get(chats.size() - 1);
    }

    /** Turns the start message on (with a new id, so clients show it once) or off; html may be null. */
    public synchronized void setStartMessage(boolean active, String html) {
        if (active) startMsgId++;
        startMsgActive = active;
        if (html != null) startMsgText = html;
    }

    /** Maintenance mode: every script answers the "maint" code. */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** The alert that alert.php hands out; a null title clears it. */
    public synchronized void setAlert(String title, String text) {
        alertTitle = title;
        alertText = text;
    }

    /** What Facebook would tell about an access token (no Facebook server here). */
    public synchronized void setFacebookProfile(String accessToken, String firstName, String lastName, String email) {
        facebookProfiles.put(accessToken, new String[]{firstName, lastName, email});
    }

    /** Running games, queued and sent requests a player may have before game_limit_reached (30). */
    public synchronized void setGameLimit(int limit) {
        gameLimit = limit;
    }

    /** Makes a word fail with word_failed (no word list here: every other word is accepted). */
    public synchronized void rejectWord(String word) {
        rejectedWords.add(word.toUpperCase());
    }

    /** The last mail newpwd.php would have sent (with the new password), or null. */
    public synchronized String lastMail() {
        return lastMail;
    }

    /** The query string of the last request to script ("null" when it had none), or null. */
    public synchronized String lastQuery(String script) {
        return queries.get(script);
    }

    /** The next request to script gets this answer (one the real server can give) instead. */
    public synchronized void answerNext(String script, String json) {
        nextAnswers.put(script, json);
    }

    // ---- for the scripts ----

    /** An uploaded picture {content type, bytes}, or null. */
    synchronized Object[] avatar(String name) {
        return avatars.get(name);
    }

    /** The account a request's userid and authkey name, or null. */
    Account session(String userId, String authKey) {
        Account a = userId != null && userId.matches("\\d{1,9}") ? accounts.get(Integer.parseInt(userId)) : null;
        return a != null && !a.terminated && a.authKey.equals(authKey) ? a : null;
    }

    /** Running games, queued requests and sent challenges of a player. */
    int load(int userId) {
        return (int) (games.values().stream().filter(m -> m.status == Match.STARTED && m.index(userId) >= 0).count()
                + waiting.stream().filter(w -> w.userId() == userId).count()
                + vsRequests.values().stream().filter(r -> r.fromId() == userId).count());
    }

    /** Closes an account: its running games count as given up, its requests go away. */
    void terminate(Account a) {
        a.terminated = true;
        a.authKey = newKey();
        for (Match m : gamesOf(a.id)) {
            if (m.status == Match.STARTED) m.quit(this, m.index(a.id));
        }
        waiting.removeIf(w -> w.userId() == a.id);
        vsRequests.values().removeIf(r -> r.fromId() == a.id || r.toId() == a.id);
    }
}
