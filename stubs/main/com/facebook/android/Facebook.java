/*
 * Stand-in for the Facebook Android SDK's Facebook class (com.facebook.android), which is not
 * served here; it has only the members the app calls. Sign-in completes at once: authorize()
 * keeps a session that is still valid or gives the app a new one (a user id and a token) without
 * a dialog. Graph requests are answered in this process, computed from what they carry against a
 * small in-memory graph (each user's feed, likes and friend requests), in the Graph API's JSON
 * shapes, its error objects included.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;
	private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;
	/** node id + "/" + edge name -> what was posted to that edge, in order */
	private static final Map<String, List<String>> GRAPH = new HashMap<String, List<String>>();

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private int authActivityCode;
	private DialogListener authListener;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Signs in at once: the result goes through authorizeCallback as a login activity's would. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		authActivityCode = activityCode;
		authListener = listener;
		Intent result = new Intent();
		if (isSessionValid()) {
			result.putExtra("access_token", accessToken);
			result.putExtra("expires_in", String.valueOf((accessExpires - System.currentTimeMillis()) / 1000));
		} else {
			long user = 100000000000000L + (long) (Math.random() * 900000000000000L);
			result.putExtra("access_token", user + "|" + appId + "." + UUID.randomUUID().toString().replace("-", ""));
			result.putExtra("expires_in", String.valueOf(SESSION_SECONDS));
		}
		// The SDK starts a login activity or dialog and calls authorizeCallback only when its
		// result comes back. Here the listener has already run when authorize returns, and the
		// permissions are ignored.
		authorizeCallback(activityCode, Activity.RESULT_OK, result);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (authListener == null || requestCode != authActivityCode) {
			return;
		}
		DialogListener listener = authListener;
		authListener = null;
		if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
			listener.onCancel();
			return;
		}
		setAccessToken(data.getStringExtra("access_token"));
		setAccessExpires(System.currentTimeMillis() + Long.parseLong(data.getStringExtra("expires_in")) * 1000);
		listener.onComplete(data.getExtras());
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < accessExpires;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * GET me; POST me/feed (message and/or link), me/og.likes (object: a URL) and
	 * {user}/friendrequests. Anything else gets Graph's unknown path error.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (!isSessionValid()) {
			return error("An active access token must be used to query information about the current user.", 2500);
		}
		// The SDK sends any token as it is. Here the user ID is taken from the token up to '|', so
		// only tokens shaped like the ones authorize makes are understood.
		String me = accessToken.substring(0, accessToken.indexOf('|'));
		String[] path = graphPath.split("/");
		String node = path[0].equals("me") ? me : path[0];
		String edge = path.length > 1 ? path[1] : "";
		boolean post = "POST".equalsIgnoreCase(httpMethod);
		if (!node.matches("[A-Za-z0-9.]+")) {
			return error("(#803) Some of the aliases you requested do not exist: " + path[0], 803);
		}
		if (!post && edge.equals("") && node.equals(me)) {
			return "{\"id\":" + JSONObject.quote(me) + "}";
		}
		if (post && edge.equals("feed") && node.equals(me)) {
			String entry = value(parameters, "message") + "\n" + value(parameters, "link");
			List<String> feed = edge(me, "feed");
			if (entry.trim().length() == 0) {
				return error("(#100) Missing message or attachment", 100);
			}
			if (!feed.isEmpty() && feed.get(feed.size() - 1).equals(entry)) {
				return error("(#506) Duplicate status message", 506);
			}
			feed.add(entry);
			return "{\"id\":" + JSONObject.quote(me + "_" + feed.size()) + "}";
		}
		if (post && edge.equals("og.likes") && node.equals(me)) {
			String object = value(parameters, "object");
			List<String> likes = edge(me, "og.likes");
			if (!object.matches("https?://\\S+")) {
				return error("(#100) The parameter object is required and must be a URL", 100);
			}
			if (likes.contains(object)) {
				return error("(#3501) User is already associated to the object " + object + " on a unique action type Like", 3501);
			}
			likes.add(object);
			return "{\"id\":" + JSONObject.quote(me + "_" + likes.size()) + "}";
		}
		if (post && edge.equals("friendrequests")) {
			List<String> requests = edge(node, "friendrequests");
			if (node.equals(me)) {
				return error("(#100) You cannot send a friend request to yourself", 100);
			}
			if (requests.contains(me)) {
				return error("(#520) A friend request to " + node + " is already pending", 520);
			}
			requests.add(me);
			return "{\"success\":true}";
		}
		return error("(#803) Unknown path components: /" + graphPath, 803);
	}

	private static String value(Bundle parameters, String key) {
		String value = parameters.getString(key);
		return value == null ? "" : value;
	}

	private static List<String> edge(String node, String name) {
		synchronized (GRAPH) {
			List<String> list = GRAPH.get(node + "/" + name);
			if (list == null) {
				list = new ArrayList<String>();
				GRAPH.put(node + "/" + name, list);
			}
			return list;
		}
	}

	private static String error(String message, int code) {
		return "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":\"OAuthException\",\"code\":" + code + "}}";
	}
}
