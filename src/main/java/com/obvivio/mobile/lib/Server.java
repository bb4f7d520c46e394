/*
 * Holds string constants for requests to a server: the script names of its endpoints and short
 * action keywords grouped by name prefix. The values are plain relative names with no scheme or
 * host.
 */
package com.obvivio.mobile.lib;

public class Server {
    /**
     * Endpoint names only; none carries a base address, so one must be put in front of them to
     * form a full URL.
     */
    public static final String EmailPwdUrl = "newpwd.php";
    public static final String UserFindUrl = "user_find.php";
    public static final String UserUrl = "user.php";
    public static final String LoginUrl = "login.php";
    public static final String LoginFacebookUrl = "login_facebook.php";
    public static final String WebsiteUrl = "website.php";
    public static final String RegisterUrl = "register.php";
    public static final String UpdateProfileUrl = "update_profile.php";
    public static final String UploadPictureUrl = "uploadpic.php";
    public static final String RemovePictureUrl = "removepic.php";
    public static final String PlayUrl = "play.php";
    public static final String MatchmakeUrl = "matchmake.php";
    public static final String AlertUrl = "alert.php";
    public static final String FriendUrl = "friends.php";
    public static final String IgnoreUrl = "ignore.php";
    public static final String ChatUrl = "chat.php";
    public static final String PushRegUrl = "push_reg.php";
    public static final String UpdatePwdWithCurrentUrl = "update_pwd_with_current.php";

    /**
     * Action keywords. The same text, such as "add", "remove" or "get", appears in more than one
     * group, so the constant's group tells which feature it belongs to, not its value.
     */
    public static final String FRIENDS_GET = "get";
    public static final String FRIENDS_ADD = "add";
    public static final String FRIENDS_REMOVE = "remove";

    public static final String IGNORE_ADD = "add";
    public static final String IGNORE_REMOVE = "remove";
    public static final String IGNORE_LIST = "list";

    public static final String CHAT_GET = "get";
    public static final String CHAT_SET = "set";
    public static final String CHAT_READ = "read";

    /**
     * Both creation keywords differ only in their suffix, so they must be sent exactly as written.
     */
    public static final  String CREATE_DATER_GAME = "rnddater";
    public static final  String CREATE_GAMER_GAME = "rndgamer";

    public static final String CREATE_VS_FIND = "vsfind";
    public static final String CREATE_VS_REQUEST = "vsrequest";
    public static final String CREATE_VS_ACCEPT = "vsaccept";
    public static final String CREATE_VS_REJECT = "vsreject";

    public static final String GAME_USER_LIST = "gameanduserlist";
    public static final String GAME_DATA_USER_LIST = "gamedata_userlist";

    public static final String QUIT = "quit";
    public static final String SWAP = "swap";

    public static final String START = "start";
    public static final String GAME_DATA = "gamedata";
    public static final String PASS = "pass";
    public static final String WORD = "word";
}
