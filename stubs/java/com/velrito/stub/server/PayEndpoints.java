/*
 * Stand-in for the game's pay server endpoints, served by GameServerStub: the pay list, the
 * Google Play items, and the Google Play order, coin and supplement posts (AndroidHttpAccess,
 * the Base64 "authorization" field of colon-separated values). Orders are kept in
 * GameServerStub.orders. The pay-type logos are small PNGs from a second listener on port 8090
 * (GameServerStub answers text only); the logos keep no state, so a copy of this class loaded
 * later leaves an earlier copy's listener in place. It stands in for the game's servers and is
 * not a rebuild of them; it checks no signature.
 */
package com.velrito.stub.server;

import static com.velrito.stub.server.GameServerStub.array;
import static com.velrito.stub.server.GameServerStub.json;
import static com.velrito.stub.server.GameServerStub.raw;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PayEndpoints {

	/** The Google Play items: product id (SKU), item id, USD and HKD price. */
	public static final String[][] GOOGLE_ITEMS = {
			{ "com.velrito.naysq.coin60", "101", "0.99", "7.80" },
			{ "com.velrito.naysq.coin300", "102", "4.99", "38.80" },
			{ "com.velrito.naysq.coin600", "103", "9.99", "78.00" } };
	public static final String LOGO_URL = "http://pay.publisher.example:8090/logo/";

	private PayEndpoints() {
	}

	public static void register() {
		GameServerStub.register("getPayList", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				return payList(p.get("uid"), p.get("serverCode"));
			}
		});
		GameServerStub.register("getGoogleItems", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				List<String> items = new ArrayList<String>();
				for (String[] item : GOOGLE_ITEMS) {
					items.add(json("id", item[0], "sid", item[1], "usd", item[2], "hk", item[3]));
				}
				return "NAYSQ".equals(p.get("gameCode")) ? json("code", 1000, "items", raw(array(items))) : json("code", 1001);
			}
		});
		GameServerStub.register("googleOrder", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				return order(fields(p), p.get("param1"), p.get("rid"));
			}
		});
		GameServerStub.register("googleCoin", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				return coin(fields(p));
			}
		});
		GameServerStub.register("googleSupplement", new GameServerStub.Endpoint() {
			@Override
			public String handle(Map<String, String> p) {
				return supplement(fields(p));
			}
		});
		startLogos();
	}

	/** Web and partner pay entries; the partner's page gets the user and server in its URL. */
	private static String payList(String uid, String serverCode) {
		if (uid == null || uid.isEmpty()) {
			return json("code", "91001");
		}
		List<String> items = new ArrayList<String>();
		items.add(entry("card", "Game card", "", 0));
		items.add(entry("creditcard", "Credit card", "http://pay.publisher.example/webpay/creditcard.jsp", 0));
		items.add(entry("partner", "Partner wallet",
				"http://pay.publisher.example/webpay/partner.jsp?uid=" + uid + "&sc=" + serverCode, 1));
		return json("code", "91000", "payitem", raw(array(items)));
	}

	private static String entry(String goldCode, String name, String skipUrl, int type) {
		return json("areacode", "WWTW", "gold_code", goldCode, "goldname", name, "language", "en",
				"pic_url", LOGO_URL + goldCode + ".png", "skip_url", skipUrl, "type", type);
	}

	/** uid:gameCode:sv:time:sign:velrito. An item id that is not a Google item fails with 2001. */
	private static String order(String[] f, String itemId, String rid) {
		if (item(itemId) == null) {
			return json("code", "2001");
		}
		String oid = GameServerStub.nextId();
		Map<String, String> order = new HashMap<String, String>();
		order.put("uid", f[0]);
		order.put("gameCode", f[1]);
		order.put("sv", f[2]);
		order.put("item", itemId);
		order.put("rid", rid);
		order.put("state", "ordered");
		GameServerStub.orders.put(oid, order);
		return json("code", "2000", "oid", oid);
	}

	/**
	 * uid:googleOrderId:orderId:gameCode:sv:sku:name:isPurchase:price:time:sign:json:signature:velrito.
	 * Credits an open order of the same user once: 3000 with the amount as epoint, else 3002.
	 */
	private static String coin(String[] f) {
		synchronized (GameServerStub.class) {
			Map<String, String> order = GameServerStub.orders.get(f[2]);
			if (order == null || !"ordered".equals(order.get("state")) || !f[0].equals(order.get("uid")) || !"1".equals(f[7])) {
				return json("code", "3002");
			}
			credit(order, f[1], f[5], f[8]);
			return json("code", "3000", "epoint", f[8]);
		}
	}

	/**
	 * uid:googleOrderId:gameCode:sv:sku:sku:isPurchase:price:time:sign:json:signature:velrito.
	 * A Google order already credited answers 3001; else the paid purchase is credited (to the
	 * open order its payload names, or a new one) with 3000; an unpaid one gets 3002.
	 */
	private static String supplement(String[] f) {
		synchronized (GameServerStub.class) {
			for (Map<String, String> order : GameServerStub.orders.values()) {
				if (f[1].equals(order.get("googleOrderId"))) {
					return json("code", "3001");
				}
			}
			if (!"1".equals(f[6])) {
				return json("code", "3002");
			}
			Map<String, String> order = GameServerStub.orders.get(payloadOrderId(f[10]));
			if (order == null || !"ordered".equals(order.get("state"))) {
				order = new HashMap<String, String>();
				order.put("uid", f[0]);
				order.put("gameCode", f[2]);
				order.put("sv", f[3]);
				GameServerStub.orders.put(GameServerStub.nextId(), order);
			}
			credit(order, f[1], f[4], f[7]);
			return json("code", "3000");
		}
	}

	private static void credit(Map<String, String> order, String googleOrderId, String sku, String price) {
		order.put("state", "paid");
		order.put("googleOrderId", googleOrderId);
		order.put("sku", sku);
		order.put("price", price);
	}

	private static String[] item(String itemId) {
		for (String[] item : GOOGLE_ITEMS) {
			if (item[1].equals(itemId)) {
				return item;
			}
		}
		return null;
	}

	private static String[] fields(Map<String, String> p) {
		return decode(p.get("authorization")).split(":", -1);
	}

	/** The order id in the developer payload (Base64 of it) of the Base64 purchase JSON. */
	private static String payloadOrderId(String originalJson) {
		Matcher m = Pattern.compile("\"developerPayload\":\"([^\"]*)\"").matcher(decode(originalJson));
		return m.find() ? decode(m.group(1)) : "";
	}

	private static String decode(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private static void startLogos() {
		try {
			HttpServer logos = HttpServer.create(new InetSocketAddress(InetAddress.getByName("pay.publisher.example"), 8090), 0);
			logos.createContext("/logo/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					byte[] png = png(exchange.getRequestURI().getPath().hashCode() & 0xffffff);
					exchange.getResponseHeaders().set("Content-Type", "image/png");
					exchange.sendResponseHeaders(200, png.length);
					OutputStream out = exchange.getResponseBody();
					out.write(png);
					out.close();
				}
			});
			logos.start();
		} catch (IOException e) {
			// The port is taken by a copy of this class from an earlier Robolectric sandbox; its
			// logos are the same.
		}
	}

	/** A 16x16 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
