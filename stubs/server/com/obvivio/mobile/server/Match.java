// Stand-in for the word game's server (not the real server): one game between two players, its
// board, hands, tile bag, moves and chat, and the Game JSON that the client's Game.parse reads.
package com.obvivio.mobile.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public final class Match {
    public static final int STARTED = 1, ENDED = 2;
    /** Game.ACTIVITY_*: what happened last. */
    public static final int START = 2, WORD = 3, SWAP = 4, PASS = 5, QUIT = 6;
    /** Passes in a row that end the game (GameFragment warns "If you pass now, the game ends" at 2). */
    public static final int MAX_FAILS = 3;

    /** A chat line; msg is kept as the client sent it (JSON-escaped by ChatActivity). */
    public record Chat(int id, int gameId, int userId, String msg, long created) { }

    /** A refused move; code is what GameFragment.parseWord / parseSwap switch on. */
    public static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        public final String code, wordsFailed;

        Refused(String code, String wordsFailed) {
            super(code);
            this.code = code;
            this.wordsFailed = wordsFailed;
        }

        Refused(String code) {
            this(code, null);
        }
    }

    public final int id, boardType, wordlist;
    /** Account ids; the index is the player's place in user_list, which "active" points at. */
    public final int[] players;
    /** board_data_org: one square type per square, row by row. */
    public final String layout;
    /** Placed letters, 0 for an empty square; a played blank is lower-case. */
    public final char[] board = new char[Tiles.SIZE * Tiles.SIZE];
    public final String[] hands = {"", ""};
    public final List<Character> bag;
    public final int[] scores = new int[2], dr = new int[2];
    public final boolean[] unreadChat = new boolean[2];
    /** Squares of the last word, highlighted by the client. */
    public final List<Integer> marks = new ArrayList<>();
    public final List<Chat> chats = new ArrayList<>();
    public int active, activity = START, status = STARTED, turn = 1, fails, swapCount;
    public boolean bingo;
    public String words = "", wordsFirst = "";
    public long startMillis, activityMillis, endMillis;

    Match(State s, int id, int player0, int player1, int boardType, int wordlist, String hand0, String hand1) {
        this.id = id;
        this.players = new int[]{player0, player1};
        this.boardType = boardType;
        this.wordlist = wordlist;
        this.layout = Tiles.layout(boardType, s.random);
        this.bag = Tiles.fullBag(s.random);
        startMillis = activityMillis = s.now();
        hands[0] = hand0 == null ? draw(Tiles.RACK) : take(hand0);
        hands[1] = hand1 == null ? draw(Tiles.RACK) : take(hand1);
    }

    public int index(int accountId) {
        return players[0] == accountId ? 0 : players[1] == accountId ? 1 : -1;
    }

    /** Takes up to n tiles from the bag. */
    String draw(int n) {
        StringBuilder drawn = new StringBuilder();
        while (drawn.length() < n && !bag.isEmpty()) drawn.append(bag.remove(bag.size() - 1));
        return drawn.toString();
    }

    /** Takes the given tiles out of the bag (for a hand or board a test sets). */
    String take(String tiles) {
        for (char c : tiles.toCharArray()) bag.remove(Character.valueOf(Tiles.handTile(c)));
        return tiles;
    }

    /** The hand without the given tiles (a lower-case letter uses a blank '.'). */
    private String without(String hand, String tiles) throws Refused {
        StringBuilder rest = new StringBuilder(hand);
        for (char c : tiles.toCharArray()) {
            int at = rest.indexOf(String.valueOf(Tiles.handTile(c)));
            if (at < 0) throw new Refused("tiles_not_in_hand");
            rest.deleteCharAt(at);
        }
        return rest.toString();
    }

    private void checkTurn(int player, int turn) throws Refused {
        if (status != STARTED) throw new Refused("game_ended");
        if (player != active || turn != this.turn) throw new Refused("not_users_turn");
    }

    /** After a move: the other player's turn. */
    private void next(State s, int activity) {
        this.activity = activity;
        turn++;
        active = 1 - active;
        activityMillis = s.now();
    }

    /** The letter at a square (0 for none or off the board), with the new tiles if placed is given. */
    private char at(TreeMap<Integer, Character> placed, int row, int col) {
        if (row < 0 || col < 0 || row >= Tiles.SIZE || col >= Tiles.SIZE) return 0;
        char onBoard = board[row * Tiles.SIZE + col];
        return placed == null ? onBoard : placed.getOrDefault(row * Tiles.SIZE + col, onBoard);
    }

    /**
     * Plays a word sent as "L,col,row,L,col,row..." (GameFragment.buildWord); returns the tiles
     * drawn. There is no word list: only words in State.rejectedWords fail.
     */
    String word(State s, int player, int turn, String spec) throws Refused {
        checkTurn(player, turn);
        String[] parts = spec == null || spec.isEmpty() ? new String[0] : spec.split(",", -1);
        if (parts.length == 0 || parts.length % 3 != 0) throw new Refused("invalid_move");
        TreeMap<Integer, Character> placed = new TreeMap<>();
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < parts.length; i += 3) {
            char letter = parts[i].length() == 1 ? parts[i].charAt(0) : '?';
            int col = parts[i + 1].matches("\\d{1,2}") ? Integer.parseInt(parts[i + 1]) : -1;
            int row = parts[i + 2].matches("\\d{1,2}") ? Integer.parseInt(parts[i + 2]) : -1;
            if (!Tiles.isPlayable(letter) || col < 0 || row < 0 || col >= Tiles.SIZE || row >= Tiles.SIZE) {
                throw new Refused("invalid_move");
            }
            if (at(placed, row, col) != 0) throw new Refused("occupied_square");
            placed.put(row * Tiles.SIZE + col, letter);
            letters.append(letter);
        }
        String rest = without(hands[player], letters.toString());

        // Placement rules, in the order of the client's own checks (GameFragment.calcWordScore).
        int first = placed.firstKey(), last = placed.lastKey();
        boolean sameRow = placed.keySet().stream().allMatch(q -> q / Tiles.SIZE == first / Tiles.SIZE);
        boolean sameCol = placed.keySet().stream().allMatch(q -> q % Tiles.SIZE == first % Tiles.SIZE);
        if (!sameRow && !sameCol) throw new Refused("not_in_line");
        boolean across = sameRow;
        for (int q = first; q <= last; q += across ? 1 : Tiles.SIZE) {
            if (board[q] == 0 && !placed.containsKey(q)) throw new Refused("not_consecutive");
        }
        boolean emptyBoard = new String(board).chars().allMatch(c -> c == 0);
        if (emptyBoard && !placed.containsKey(Tiles.CENTER)) throw new Refused("start_in_center");
        if (emptyBoard && placed.size() < 2) throw new Refused("one_letter_word");
        boolean attached = false;
        for (int q : placed.keySet()) {
            int row = q / Tiles.SIZE, col = q % Tiles.SIZE;
            attached |= at(null, row, col - 1) != 0 || at(null, row, col + 1) != 0
                    || at(null, row - 1, col) != 0 || at(null, row + 1, col) != 0;
        }
        if (!emptyBoard && !attached) throw new Refused("tile_not_attached");

        // The main word along the line, then the cross word through each new tile.
        List<String> found = new ArrayList<>();
        List<Integer> points = new ArrayList<>();
        collect(placed, first, across ? 0 : 1, across ? 1 : 0, found, points);
        for (int q : placed.keySet()) collect(placed, q, across ? 1 : 0, across ? 0 : 1, found, points);
        if (found.isEmpty()) throw new Refused("one_letter_word");
        List<String> failed = new ArrayList<>(found);
        failed.retainAll(s.rejectedWords);
        if (!failed.isEmpty()) throw new Refused("word_failed", String.join(",", failed));

        // Play it.
        int total = 0;
        List<String> scored = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            total += points.get(i);
            scored.add(found.get(i) + " " + points.get(i));
        }
        bingo = placed.size() == Tiles.RACK;
        if (bingo) {
            total += 50;
            scored.add("bingo 50");
            s.account(players[player]).bingos++;
        }
        placed.forEach((q, c) -> board[q] = c);
        marks.clear();
        marks.addAll(placed.keySet());
        scores[player] += total;
        String drawn = draw(placed.size());
        hands[player] = rest + drawn;
        words = String.join(", ", scored) + " = " + total;
        wordsFirst = found.get(0) + " (" + total + ")";
        fails = 0;
        next(s, WORD);
        if (hands[player].isEmpty() && bag.isEmpty()) end(s, player, -1);
        return drawn;
    }

    /** Adds the word through square q along (dRow, dCol) and its score, if it has two letters or more. */
    private void collect(TreeMap<Integer, Character> placed, int q, int dRow, int dCol, List<String> found, List<Integer> points) {
        int row = q / Tiles.SIZE, col = q % Tiles.SIZE;
        while (at(placed, row - dRow, col - dCol) != 0) {
            row -= dRow;
            col -= dCol;
        }
        StringBuilder word = new StringBuilder();
        int sum = 0, factor = 1;
        for (char c; (c = at(placed, row, col)) != 0; row += dRow, col += dCol) {
            int value = Tiles.score(c);
            // Bonus squares count only under new tiles (as in GameFragment.getWordScore).
            char square = placed.containsKey(row * Tiles.SIZE + col) ? layout.charAt(row * Tiles.SIZE + col) : '5';
            factor *= square == '1' || square == '6' ? 2 : square == '2' ? 3 : 1;
            sum += value * (square == '3' ? 2 : square == '4' ? 3 : 1);
            word.append(Character.toUpperCase(c));
        }
        if (word.length() >= 2) {
            found.add(word.toString());
            points.add(sum * factor);
        }
    }

    /** Swaps the tiles sent as one string (GameFragment.buildSwap); returns the tiles drawn. */
    String swap(State s, int player, int turn, String tiles) throws Refused {
        checkTurn(player, turn);
        if (tiles == null || tiles.isEmpty() || tiles.length() > Tiles.RACK) throw new Refused("invalid_move");
        if (bag.size() < Tiles.RACK) throw new Refused("too_few_tiles");
        String rest = without(hands[player], tiles);
        String drawn = draw(tiles.length());
        for (char c : tiles.toCharArray()) bag.add(Tiles.handTile(c));
        Collections.shuffle(bag, s.random);
        hands[player] = rest + drawn;
        swapCount = tiles.length();
        fails = 0;
        next(s, SWAP);
        return drawn;
    }

    void pass(State s, int player, int turn) throws Refused {
        checkTurn(player, turn);
        fails++;
        next(s, PASS);
        if (fails >= MAX_FAILS) end(s, -1, -1);
    }

    /** Gives up (at any time while the game runs). */
    void quit(State s, int player) {
        next(s, QUIT);
        // Game.getActivityStoppedText: "active" names the player who gave up.
        active = player;
        end(s, -1, player);
    }

    /**
     * Ends the game: hands left count against their holders (and for the player who went out),
     * ratings move by a plain Elo step (K = 32), and the players' statistics count the game.
     */
    void end(State s, int wentOut, int quitter) {
        int[] left = new int[2];
        for (int i = 0; i < 2 && quitter < 0; i++) {
            for (char c : hands[i].toCharArray()) left[i] += Tiles.score(c);
            scores[i] -= left[i];
        }
        if (wentOut >= 0) scores[wentOut] += left[1 - wentOut];
        status = ENDED;
        endMillis = s.now();
        Account a = s.account(players[0]), b = s.account(players[1]);
        double result = quitter >= 0 ? (quitter == 0 ? 0 : 1) : scores[0] > scores[1] ? 1 : scores[0] < scores[1] ? 0 : 0.5;
        dr[0] = (int) Math.round(32 * (result - 1 / (1 + Math.pow(10, (b.rating - a.rating) / 400.0))));
        dr[1] = -dr[0];
        a.rating += dr[0];
        b.rating += dr[1];
        a.games++;
        b.games++;
        if (result == 0.5) {
            a.drawn++;
            b.drawn++;
        } else {
            (result == 1 ? a : b).won++;
            if (quitter >= 0) (result == 1 ? b : a).droped++;
            else (result == 1 ? b : a).lost++;
        }
    }

    /** The Game object of Game.parse as the given player sees it (only his own hand). */
    public Json json(State s, int viewerId) {
        List<Json> users = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            users.add(Json.obj("userid", players[i], "score", scores[i], "dr", dr[i],
                    "rating", s.account(players[i]).rating, "chat", unreadChat[i] ? 1 : 0));
            if (players[i] == viewerId) users.get(i).put("hand", hands[i]);
        }
        StringBuilder data = new StringBuilder();
        for (int q = 0; q < board.length; q++) data.append(board[q] == 0 ? layout.charAt(q) : board[q]);
        long lastChat = chats.isEmpty() ? startMillis : chats.get(chats.size() - 1).created();
        return Json.obj("gameid", id, "start_time", State.cet(startMillis), "board_type", boardType,
                "wordlist", wordlist, "active", active, "activity", activity,
                "activity_time", State.cet(activityMillis), "last_chat_time", State.cet(lastChat),
                "status", status, "tiles_left", bag.size(),
                "tiles_percent", (Tiles.BAG_SIZE - bag.size()) * 100 / Tiles.BAG_SIZE,
                "fails", fails, "swap_count", swapCount, "words", words, "words_first", wordsFirst,
                "bingo", bingo, "turn", turn, "user_list", users, "mark", new ArrayList<>(marks),
                "board_data", data.toString(), "board_data_org", layout);
    }
}
