/*
 * Builds and launches the app's HTTP calls to the game server, one static method per server
 * action. Each method appends a PHP script name to the caller's serverUrl. It adds the protocol
 * version, session key, user id and action fields with OkHttp's builders, then hands the request
 * to HttpAsync with a request id, the caller's Bundle and the listener. Nothing waits for or reads
 * a reply here; any response is a matter for HttpAsync and the listener. Most calls are GETs with
 * query strings, the password and account calls are form POSTs, and the picture upload is a
 * multipart POST.
 */
package com.obvivio.mobile.lib;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import okio.Source;

/**
 * Has no fields, so its methods share no state and need no order among themselves.
 */
public class HttpRequest {

	/**
	 * Sends only proto_ver, with no authkey or userid, so it needs no session values.
	 */
	public static void alert(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl) {
		HttpUrl url = HttpUrl.parse(serverUrl + "alert.php");
		// HttpUrl is immutable, so the built copy replaces the parsed one; addQueryParameter
		// percent-encodes every name and value.
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.build();

		// The State constant is passed to HttpAsync as the request id; methods that take a
		// requestId argument pass the caller's value instead.
		HttpAsync.get(State.ALERT, bundle, url.toString(), listener);
	}

	/**
	 * Unlike chatRead and chatSet, the request id comes from the caller, so several chat fetches
	 * can be outstanding under distinct ids.
	 */
	public static void chatGet(int requestId, HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl,
							   String authkey, int userid, int gameId, long timestamp) {
		HttpUrl url = HttpUrl.parse(serverUrl + "chat.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userid))
				.addQueryParameter("type", "get")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.addQueryParameter("timestamp", String.valueOf(timestamp))
				.build();

		// timestamp is sent as its decimal string with no unit conversion here, so 42 becomes
		// timestamp=42.
		HttpAsync.get(requestId, bundle, url.toString(), listener);
	}

	/**
	 * Same script and fields as chatGet minus timestamp; type=read picks the action and the id is
	 * fixed to State.CHAT_READ.
	 */
	public static void chatRead(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl,
								String authkey, int userid, int gameId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "chat.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userid))
				.addQueryParameter("type", "read")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.build();

		HttpAsync.get(State.CHAT_READ, bundle, url.toString(), listener);
	}

	/**
	 * The message goes into the GET query string as msg. "hello world" becomes msg=hello%20world,
	 * and an & in the text becomes %26, so it cannot split off a new parameter. Longer text makes
	 * the URL longer by the same amount.
	 */
	public static void chatSet(
			HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
			int userid, int gameId, String message) {
		HttpUrl url = HttpUrl.parse(serverUrl + "chat.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userid))
				.addQueryParameter("type", "set")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.addQueryParameter("msg", message)
				.build();

		HttpAsync.get(State.CHAT_SET, bundle, url.toString(), listener);
	}

	/**
	 * Calls website.php with no section field, sending premium as its integer string. It shares
	 * State.WEB_LINK_OPEN with rules and toplist, so the request id alone does not tell these
	 * three apart.
	 */
	public static void community(
			HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
			int userId, int premium) {
		HttpUrl url = HttpUrl.parse(serverUrl + "website.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("premium", String.valueOf(premium))
				.build();

		HttpAsync.get(State.WEB_LINK_OPEN, bundle, url.toString(), listener);
	}

	/**
	 * Asks matchmake.php for a game of type rnddater, sending sexType under the name gender and
	 * location as an integer string.
	 */
	public static void daterGame(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
								 int userId, int sexType, int location) {
		HttpUrl url = HttpUrl.parse(serverUrl + "matchmake.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "rnddater")
				.addQueryParameter("gender", String.valueOf(sexType))
				.addQueryParameter("location", String.valueOf(location))
				.addQueryParameter("gender", String.valueOf(sexType))
				.build();

		HttpAsync.get(State.CREATE_DATER_GAME, bundle, url.toString(), listener);
	}

	/**
	 * friends.php serves add, get and remove, chosen by the action field; add and remove name the
	 * other user by friendid.
	 */
	public static void friendAdd(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
								 int userId, int friendId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "friends.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("action", "add")
				.addQueryParameter("friendid", String.valueOf(friendId))
				.build();

		HttpAsync.get(State.FRIEND_ADD, bundle, url.toString(), listener);
	}

	/**
	 * Sends action=get with no friendid.
	 */
	public static void friendList(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
								  int userId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "friends.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("action", "get")
				.build();

		HttpAsync.get(State.FRIEND_LIST, bundle, url.toString(), listener);
	}

	public static void friendRemove(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
									int userId, int friendId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "friends.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("action", "remove")
				.addQueryParameter("friendid", String.valueOf(friendId))
				.build();

		HttpAsync.get(State.FRIEND_DEL, bundle, url.toString(), listener);
	}

	/**
	 * Both gameId and userId are int and the signature puts gameId first, so swapped arguments
	 * still compile and send the wrong ids. The caller also supplies requestId.
	 */
	public static void gameData(int requestId, HttpAsync.HttpAsyncListener listener,
						Bundle bundle, String serverUrl, String authkey, int gameId, int userId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "play.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "gamedata")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.build();

		HttpAsync.get(requestId, bundle, url.toString(), listener);
	}

	/**
	 * Differs from gameData only in type=gamedata_userlist and has the same int argument order.
	 */
	public static void gameDataAndUserList(int requestId, HttpAsync.HttpAsyncListener listener,
								   Bundle bundle, String serverUrl, String authkey, int gameId, int userId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "play.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "gamedata_userlist")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.build();

		HttpAsync.get(requestId, bundle, url.toString(), listener);
	}

	/**
	 * Shares script, type and State.GAME_LIST_USER_LIST with the overload taking device fields;
	 * this one sends no device_type or device_id.
	 */
	public static void gameUserList(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl,
			String authkey, int userId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "matchmake.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "gameanduserlist")
				.build();

		HttpAsync.get(State.GAME_LIST_USER_LIST, bundle, url.toString(), listener);
	}

	/**
	 * ratingLevel, dict and boardType are sent unchanged as rating_lvl, dict and board_type; no
	 * range is checked here.
	 */
	public static void gamerGame(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
								 int userId, int ratingLevel, int dict, int boardType) {
		HttpUrl url = HttpUrl.parse(serverUrl + "matchmake.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "rndgamer")
				.addQueryParameter("rating_lvl", String.valueOf(ratingLevel))
				.addQueryParameter("dict", String.valueOf(dict))
				.addQueryParameter("board_type", String.valueOf(boardType))
				.build();

		HttpAsync.get(State.CREATE_GAMER_GAME, bundle, url.toString(), listener);
	}

	/**
	 * Reads the whole content behind uri into one in-memory ByteString, so a large file costs its
	 * full size in memory. try-with-resources closes the stream on every path. On an IOException,
	 * including FileNotFoundException from a provider that can't open the uri, it prints the trace
	 * and returns null; prefsPicture then sends nothing.
	 */
	private static ByteString getByteStringFromUri(Context context, Uri uri) {
		try (InputStream is = context.getContentResolver().openInputStream(uri)) {
			Source pic = Okio.source(is);
			BufferedSource bufferedPic = Okio.buffer(pic);
			// readByteString reads until the end of the stream.
			return bufferedPic.readByteString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the OkHttp MediaType for uri, or null when no type can be found.
	 */
	private static MediaType getMediaType(Context context, Uri uri) {

		// A content Uri's path need not end in an extension; its provider knows the type.
		String mimeType = context.getContentResolver().getType(uri);
		// The path's extension is consulted only when the resolver gives no type: a file path
		// ending in photo.png maps to image/png.
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
		if (mimeType == null && extension != null) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}

		if (mimeType != null) {
			// MediaType.parse returns null for a malformed type string, which also makes
			// prefsPicture return false.
			return MediaType.parse(mimeType);
		}

		return null;
	}

	/**
	 * ignore.php mirrors friends.php, with the target under ignoreid; the listing action here is
	 * list, where friends.php uses get.
	 */
	public static void ignoreAdd(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
								 int userId, int ignoreId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "ignore.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("action", "add")
				.addQueryParameter("ignoreid", String.valueOf(ignoreId))
				.build();

		HttpAsync.get(State.IGNORE_ADD, bundle, url.toString(), listener);
	}

	public static void ignoreList(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
								  int userId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "ignore.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("action", "list")
				.build();

		HttpAsync.get(State.IGNORE_LIST, bundle, url.toString(), listener);
	}

	public static void ignoreRemove(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
									int userId, int ignoreId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "ignore.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("action", "remove")
				.addQueryParameter("ignoreid", String.valueOf(ignoreId))
				.build();

		HttpAsync.get(State.IGNORE_DEL, bundle, url.toString(), listener);
	}

	/**
	 * pass, quit, swap and word all send a move to play.php with gameid and turn and differ in
	 * type plus swap's tiles and word's word. The signature order is gameId, turn, userId, all
	 * int, so mixed-up arguments compile.
	 */
	public static void pass(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
							int gameId, int turn, int userId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "play.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "pass")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.addQueryParameter("turn", String.valueOf(turn))
				.build();

		HttpAsync.get(State.BOARD_PASS, bundle, url.toString(), listener);
	}

	public static void prefsPasswordWithCurrent(
			HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey, int userId,
			String currentPassword, String newPassword, String repeatPassword) {
		// No query string is added to this URL; proto_ver, authkey and userid travel in the body
		// with the three passwords.
		HttpUrl url = HttpUrl.parse(serverUrl + "update_pwd_with_current.php");
		// The passwords go in a form body, out of the URL and its logs.
		FormBody body = new FormBody.Builder()
				.add("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.add("authkey", authkey)
				.add("userid", String.valueOf(userId))
				.add("current_password", currentPassword)
				.add("new_password", newPassword)
				.add("repeat_password", repeatPassword)
				.build();

		// HttpAsync.post takes the body before the URL, unlike get; a FormBody is sent as
		// application/x-www-form-urlencoded.
		HttpAsync.post(State.PREFERENCES_PASSWORD, bundle, body, url.toString(), listener);
	}

	/**
	 * Unlike the password calls, every profile field including email goes into a GET query string.
	 * age is passed as the caller's String without conversion, while sex (sent as gender) and
	 * location are ints.
	 */
	public static void prefsPersonal(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey, int userId,
									 String firstName, String lastName, int sex, String age, int location, String email) {
		HttpUrl url = HttpUrl.parse(serverUrl + "update_profile.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("firstname", firstName)
				.addQueryParameter("lastname", lastName)
				.addQueryParameter("gender", String.valueOf(sex))
				.addQueryParameter("age", age)
				.addQueryParameter("location", String.valueOf(location))
				.addQueryParameter("email", email)
				.build();


		HttpAsync.get(State.PREFERENCES_PERSONAL, bundle, url.toString(), listener);
	}

	/**
	 * Returns false, with no request made, when the content can't be read or has no known type.
	 * true only means the upload was handed to HttpAsync, not that it succeeded. The file is read
	 * on the calling thread before anything is queued.
	 */
	public static boolean prefsPicture(
			HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl,
			String authkey, int userId, Context context, Uri uri) {

		ByteString byteString = getByteStringFromUri(context, uri);
		if (byteString == null) {
			return false;
		}

		final MediaType mediaType = getMediaType(context, uri);
		if (mediaType == null) {
			return false;
		}

		// The picture part's file name is the Uri's encoded path, such as
		// /external/images/media/42 for a media store Uri. authkey and userid travel as fields of
		// the same multipart form, and no proto_ver field is added.
		final MultipartBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("picture", uri.getEncodedPath(), RequestBody.create(byteString, mediaType))
				.addFormDataPart("authkey", authkey)
				.addFormDataPart("userid", String.valueOf(userId))
				.build();

		HttpUrl url = HttpUrl.parse(serverUrl + "uploadpic.php");
		url = url.newBuilder().build();

		HttpAsync.post(State.PREFERENCES_PICTURE, bundle, requestBody, url.toString(), listener);

		return true;
	}

	/**
	 * Sends only the common three fields and names no particular picture.
	 */
	public static void prefsPictureRemove(
			HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl,
			String authkey, int userId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "removepic.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.build();

		HttpAsync.get(State.PREFERENCES_PICTURE_REMOVE, bundle, url.toString(), listener);
	}

	/**
	 * Sends the single password in a form POST body, like prefsPasswordWithCurrent, under its own
	 * request id State.PREFERENCES_TERMINATE.
	 */
	public static void prefsTerminate(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
									  int userId, String password) {
		HttpUrl url = HttpUrl.parse(serverUrl + "update_pwd_with_current.php");
		FormBody body = new FormBody.Builder()
				.add("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.add("authkey", authkey)
				.add("userid", String.valueOf(userId))
				.add("password", password)
				.build();

		HttpAsync.post(State.PREFERENCES_TERMINATE, bundle, body, url.toString(), listener);
	}

	/**
	 * Same fields as pass, with type=quit and State.BOARD_QUIT.
	 */
	public static void quit(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
							int gameId, int turn, int userId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "play.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "quit")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.addQueryParameter("turn", String.valueOf(turn))
				.build();

		HttpAsync.get(State.BOARD_QUIT, bundle, url.toString(), listener);
	}

	/**
	 * deviceType goes as an integer string and deviceId unchanged; the gameUserList overload at
	 * the end sends the same pair.
	 */
	public static void registerPushId(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
									  int userId, int deviceType, String deviceId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "push_reg.php");
		url = url.newBuilder()
			.addQueryParameter("proto_ver",String.valueOf(MyDataApplication.PROTOCOL_VERSION))
			.addQueryParameter("authkey", authkey)
			.addQueryParameter("userid", String.valueOf(userId))
			.addQueryParameter("device_type", String.valueOf(deviceType))
			.addQueryParameter("device_id", deviceId)
			.build();

		HttpAsync.get(State.REGISTER_DEVICE_ID, bundle, url.toString(), listener);
	}

	/**
	 * Equivalent to toplist with type "rules": same script, State and fields.
	 */
	public static void rules(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey, int userId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "website.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver",String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("section", "rules")
				.build();

		HttpAsync.get(State.WEB_LINK_OPEN, bundle, url.toString(), listener);
	}

	public static void swap(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
							int gameId, int turn, int userId, String tile) {
		HttpUrl url = HttpUrl.parse(serverUrl + "play.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "swap")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.addQueryParameter("turn", String.valueOf(turn))
				.addQueryParameter("tiles", tile)
				.build();

		HttpAsync.get(State.BOARD_SWAP, bundle, url.toString(), listener);
	}

	/**
	 * type is sent unchanged as section, so the caller picks the website.php section.
	 */
	public static void toplist(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey, int userId,
							   String type) {
		HttpUrl url = HttpUrl.parse(serverUrl + "website.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("section", type)
				.build();

		HttpAsync.get(State.WEB_LINK_OPEN, bundle, url.toString(), listener);
	}

	/**
	 * Looks a user up by handle through user_find.php; the handle is percent-encoded into the
	 * query.
	 */
	public static void userFind(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey, int userId, String handle) {

		HttpUrl url = HttpUrl.parse(serverUrl + "user_find.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("handle", handle)
				.build();

		HttpAsync.get(State.USER_FIND, bundle, url.toString(), listener);
	}

	/**
	 * what is sent as the get field to pick the list, and the caller's requestId lets replies for
	 * different lists be told apart.
	 */
	public static void userList(
			int requestId, HttpAsync.HttpAsyncListener listener, Bundle bundle,
			String serverUrl, String authkey, int userId, String what) {
		HttpUrl url = HttpUrl.parse(serverUrl + "user.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("get", what)
				.build();

		HttpAsync.get(requestId, bundle, url.toString(), listener);
	}

	/**
	 * Sends a vsrequest naming reqUserId. The signature orders dict before boardType and both are
	 * int, so swapped arguments compile.
	 */
	public static void vsGame(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
							  int userId, int reqUserId, int dict, int boardType) {
		HttpUrl url = HttpUrl.parse(serverUrl + "matchmake.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "vsrequest")
				.addQueryParameter("req_userid", String.valueOf(reqUserId))
				.addQueryParameter("board_type", String.valueOf(boardType))
				.addQueryParameter("dict", String.valueOf(dict))
				.build();

		HttpAsync.get(State.CREATE_VERSUS_REQUEST, bundle, url.toString(), listener);
	}

	/**
	 * Accept and reject answer a pending request by gameid and differ only in type and request id.
	 */
	public static void vsGameAccept(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey, int userId, int gameId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "matchmake.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "vsaccept")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.build();

		HttpAsync.get(State.CREATE_VERSUS_REQUEST_ACCEPT, bundle, url.toString(), listener);
	}

	/**
	 * Sends type=vsfind with no further selector.
	 */
	public static void vsGameFind(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey, int userId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "matchmake.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "vsfind")
				.build();

		HttpAsync.get(State.CREATE_VERSUS_FIND, bundle, url.toString(), listener);
	}

	public static void vsGameReject(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey, int userId, int gameId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "matchmake.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "vsreject")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.build();

		HttpAsync.get(State.CREATE_VERSUS_REQUEST_REJECT, bundle, url.toString(), listener);
	}

	/**
	 * word is percent-encoded into the query the same way as chat text.
	 */
	public static void word(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
							int gameId, int turn, int userId, String word) {
		HttpUrl url = HttpUrl.parse(serverUrl + "play.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "word")
				.addQueryParameter("gameid", String.valueOf(gameId))
				.addQueryParameter("turn", String.valueOf(turn))
				.addQueryParameter("word", word)
				.build();

		HttpAsync.get(State.BOARD_WORD, bundle, url.toString(), listener);
	}

	/**
	 * Overload of gameUserList that also sends device_type and device_id, the pair registerPushId
	 * sends. Its reply is flagged with the same State.GAME_LIST_USER_LIST.
	 */
	public static void gameUserList(HttpAsync.HttpAsyncListener listener, Bundle bundle, String serverUrl, String authkey,
									int userId, int deviceType, String deviceId) {
		HttpUrl url = HttpUrl.parse(serverUrl + "matchmake.php");
		url = url.newBuilder()
				.addQueryParameter("proto_ver", String.valueOf(MyDataApplication.PROTOCOL_VERSION))
				.addQueryParameter("authkey", authkey)
				.addQueryParameter("userid", String.valueOf(userId))
				.addQueryParameter("type", "gameanduserlist")
				.addQueryParameter("device_type", String.valueOf(deviceType))
				.addQueryParameter("device_id", deviceId)
				.build();

		HttpAsync.get(State.GAME_LIST_USER_LIST, bundle, url.toString(), listener);
	}
}
