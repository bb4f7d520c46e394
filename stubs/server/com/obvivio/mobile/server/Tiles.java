// Stand-in for the word game's server (not the real server): letters, letter values, the tile bag
// and the board layouts, in the forms the client reads (Game.java, Tile.java, TileMap.java).
package com.obvivio.mobile.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class Tiles {
    public static final int SIZE = 15;
    public static final int CENTER = 7 * SIZE + 7;
    public static final int RACK = 7;

    /** res/values/arrays.xml "letters" (Swedish set; '.' is the blank). */
    public static final String LETTERS = "ABCDEFGHIJKLMNOPRSTUVXYZ\u00C5\u00C4\u00D6.";
    /** arrays.xml "letters_score". */
    private static final int[] SCORES = {1, 4, 8, 1, 1, 3, 2, 2, 1, 7, 2, 1, 2, 1, 2, 4, 1, 1, 1, 4, 3, 8, 7, 10, 4, 3, 4, 0};
    /** arrays.xml "board_alpha_count" (the bag: 98 letters) plus 2 blanks = 100 tiles. */
    private static final int[] COUNTS = {8, 2, 1, 5, 7, 2, 3, 2, 5, 1, 3, 5, 3, 6, 5, 2, 8, 8, 8, 3, 2, 1, 1, 1, 2, 2, 2, 2};
    public static final int BAG_SIZE = 100;
    /** strings.xml "board_blank_letters": what a blank may stand for (sent lower-case). */
    public static final String BLANK_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C5\u00C4\u00D6\u00C9";

    /**
     * Square types of Tile.java: '1' 2x word, '2' 3x word, '3' 2x letter, '4' 3x letter, '5' normal,
     * '6' start (counts as 2x word). Rows 0..7; rows 8..14 mirror rows 6..0.
     */
    private static final String[] NORMAL = {
            "255355525553552",
            "515554555455515",
            "551555353555155",
            "355155535551553",
            "555515555515555",
            "545554555455545",
            "553555353555355",
            "255355565553552"};
    private static final String[] SPECIAL = {
            "455525535525554",
            "535554555455535",
            "551555353555155",
            "555455515554555",
            "255515353515552",
            "545554555455545",
            "553535555535355",
            "355155565551553"};

    private Tiles() {
    }

    /** A letter's value; a lower-case letter (a played blank) and '.' are worth 0. */
    public static int score(char c) {
        int i = LETTERS.indexOf(c);
        return i < 0 ? 0 : SCORES[i];
    }

    /** True for a letter the client may send: a bag letter, or a lower-case blank letter. */
    public static boolean isPlayable(char c) {
        if (Character.isUpperCase(c)) return LETTERS.indexOf(c) >= 0;
        return Character.isLowerCase(c) && BLANK_LETTERS.indexOf(Character.toUpperCase(c)) >= 0;
    }

    /** The hand tile a board letter comes from: itself, or '.' for a blank. */
    public static char handTile(char c) {
        return Character.isUpperCase(c) ? c : '.';
    }

    public static List<Character> fullBag(Random random) {
        List<Character> bag = new ArrayList<>();
        for (int i = 0; i < LETTERS.length(); i++) {
            for (int n = 0; n < COUNTS[i]; n++) bag.add(LETTERS.charAt(i));
        }
        Collections.shuffle(bag, random);
        return bag;
    }

    /** board_data_org for board_type 1 (normal), 2 (special) or 3 (random, drawn with random). */
    public static String layout(int boardType, Random random) {
        char[] squares = new char[SIZE * SIZE];
        if (boardType == 3) {
            java.util.Arrays.fill(squares, '5');
            // Bonus squares in one quarter, mirrored to the other three.
            char[] kinds = {'2', '2', '1', '1', '1', '1', '4', '4', '4', '3', '3', '3', '3', '3', '3'};
            for (char kind : kinds) {
                int row, col;
                do {
                    row = random.nextInt(8);
                    col = random.nextInt(8);
                } while (squares[row * SIZE + col] != '5' || (row == 7 && col == 7));
                for (int r : new int[]{row, SIZE - 1 - row}) {
                    for (int c : new int[]{col, SIZE - 1 - col}) squares[r * SIZE + c] = kind;
                }
            }
            squares[CENTER] = '6';
        } else {
            String[] half = boardType == 2 ? SPECIAL : NORMAL;
            for (int row = 0; row < SIZE; row++) {
                String line = half[row < 8 ? row : SIZE - 1 - row];
                line.getChars(0, SIZE, squares, row * SIZE);
            }
        }
        return new String(squares);
    }
}
