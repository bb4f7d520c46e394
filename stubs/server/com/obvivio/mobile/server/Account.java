// Stand-in for the word game's server (not the real server): one player account.
package com.obvivio.mobile.server;

import java.util.LinkedHashSet;
import java.util.Set;

/** A player. Fields are public so that tests can read and adjust them (under the State lock). */
public final class Account {
    public final int id;
    public String handle, password, authKey;
    public String firstName = "", lastName = "", email = "";
    /** 0 unknown, 1 male, 2 female (User.GENDER_*). */
    public int gender;
    /** Year of birth: the client calls it "age" (SettingsPersonalActivity, RegisterMatchFragment). */
    public int age;
    /** County code of arrays.xml register_location_id; 0 = unknown. */
    public int location;
    public int rating = 1500;
    public int won, lost, droped, drawn, games, bingos;
    /** Avatar file name under /avatars/, "" for none. */
    public String avatar = "";
    public String deviceId = "";
    public boolean terminated;
    public final Set<Integer> friends = new LinkedHashSet<>();
    public final Set<Integer> ignored = new LinkedHashSet<>();

    Account(int id, String handle, String password, String authKey) {
        this.id = id;
        this.handle = handle;
        this.password = password;
        this.authKey = authKey;
    }

    /** arrays.xml register_location / register_location_id. */
    private static final String[] COUNTIES = ("|Stockholm||Uppsala|S\u00F6dermanland|\u00D6sterg\u00F6tland|J\u00F6nk\u00F6ping"
            + "|Kronoberg|Kalmar|Gotland|Blekinge||Sk\u00E5ne|Halland|V\u00E4stra G\u00F6taland|||V\u00E4rmland|\u00D6rebro"
            + "|V\u00E4stmanland|Dalarna|G\u00E4vleborg|V\u00E4sternorrland|J\u00E4mtland|V\u00E4sterbotten|Norrbotten").split("\\|");

    public static String locationText(int location) {
        String text = location > 0 && location < COUNTIES.length ? COUNTIES[location] : "";
        return text.isEmpty() ? "Sweden" : text;
    }

    /** The User object of User.parse; email only for the player himself. */
    public Json json(boolean self) {
        Json json = Json.obj("id", id, "handle", handle, "location_text", locationText(location),
                "location", location, "name_first", firstName, "name_last", lastName,
                "avatar_filename", avatar, "rating", rating, "gender", gender, "age", age,
                "won", won, "lost", lost, "droped", droped, "drawn", drawn, "games", games, "bingos", bingos);
        if (self) json.put("email", email);
        return json;
    }
}
