// Stand-in for the lanbebex SDK server, which can't be had here: a small working replacement on the JDK's HTTP server
// for login and order creation, users and orders in memory. The example and the tests start it on a free loopback port
// and point the game's server_url meta-data at it.
package com.lanbebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SdkServer {
	public static final int RET_OK = 0;
	public static final int RET_EMPTY = -201;

	private final HttpServer server;
	private final Map<String, String> users = new HashMap<>(); // name or Huawei user_id -> user id
	private final Map<String, Map<String, String>> orders = new HashMap<>(); // order id -> its fields
	private int nextUserId = 10001;
	private int nextOrderId = 1;

	public SdkServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/user/login", exchange -> answer(exchange, true));
		server.createContext("/order/create", exchange -> answer(exchange, false));
		server.start();
	}

	/** What the game's server_url meta-data gives. */
	public String url() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Map<String, String> getOrder(String orderId) {
		return orders.get(orderId);
	}

	/** By name (name, token, uuid) or by the Huawei player's user_id; a key not seen before is registered. */
	synchronized JSONObject login(Map<String, String> params) throws JSONException {
		String name = params.getOrDefault("name", "");
		String hwUserId = params.getOrDefault("user_id", "");
		if(name.isEmpty() && hwUserId.isEmpty()) {
			return result(RET_EMPTY, "empty input", null);
		}
		String key = name.isEmpty() ? "user_id:" + hwUserId : "name:" + name;
		String userId = users.computeIfAbsent(key, k -> String.valueOf(nextUserId++));
		return result(RET_OK, "ok", new JSONObject().put("user_id", userId).put("session_id", UUID.randomUUID().toString())
				.put("user_name", name).put("user_phone", "").put("is_bindphone", 0).put("is_idauth", 0));
	}

	synchronized JSONObject createOrder(Map<String, String> params) throws JSONException {
		if(params.getOrDefault("user_id", "").isEmpty() || params.getOrDefault("money", "").isEmpty()) {
			return result(RET_EMPTY, "empty input", null);
		}
		String orderId = String.format("LB%08d", nextOrderId++);
		orders.put(orderId, params);
		return result(RET_OK, "ok", new JSONObject().put("order_id", orderId));
	}

	private static JSONObject result(int ret, String msg, JSONObject data) throws JSONException {
		return new JSONObject().put("ret", ret).put("msg", msg).putOpt("data", data);
	}

	private void answer(HttpExchange exchange, boolean isLogin) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for(String pair : query == null ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
		}
		int status = 200;
		byte[] body;
		try {
			body = (isLogin ? login(params) : createOrder(params)).toString().getBytes(StandardCharsets.UTF_8);
		} catch(JSONException e) {
			status = 500;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
