/*
 * Serves the framed protocol on loopback port 8300, started at most once per JVM as guarded by a
 * system property. An accept thread hands each socket to a daemon session thread. That thread
 * keeps its own connected flag and current entity, and updates the shared POINTS and ENDED state
 * under the class lock, which points, open and ended also take to read it.
 */
package stub.trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the trip-trace gateway (gateway.yingyan.baidu.com:8300, mapped to this machine by stubs/server/hosts)
 * that com.baidu.trace.LBSTraceClient talks to. Same framing as com.baidu.trace.PacketCodec: 1 type byte (0 CONNECT, 1 ENTER,
 * 2 LOCATION, 3 EXIT), 4-byte big-endian length, UTF-8 body key=value&... with URL-encoded values. Answers CONNECT,
 * ENTER and EXIT with status=0&message=..; keeps per entity (the order id) its points and whether its trip ended.
 */
public final class TraceGateway {

	private static final int CONNECT = 0, ENTER = 1, LOCATION = 2, EXIT = 3;
	private static final String STARTED = "stub.trace.started";

	/** Points per entity as {latitude, longitude, time in s}; an entity is here from its first ENTER. */
	private static final Map<String, List<double[]>> POINTS = new HashMap<>();
	private static final Set<String> ENDED = new HashSet<>();
	private static boolean started;

	public static synchronized void start() {
		if (started || System.getProperty(STARTED) != null) {
			return;
		}
		try {
			ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8300));
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						Socket socket = server.accept();
						Thread session = new Thread(() -> serve(socket), "trace-gateway-session");
						session.setDaemon(true);
						session.start();
					} catch (IOException e) {
						return;
					}
				}
			}, "trace-gateway");
			accept.setDaemon(true);
			accept.start();
		} catch (IOException e) {
			throw new IllegalStateException("trace gateway: " + e, e);
		}
		started = true;
		System.setProperty(STARTED, "true");
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	public static synchronized List<double[]> points(String entity) {
		List<double[]> points = POINTS.get(entity);
		return points == null ? new ArrayList<>() : new ArrayList<>(points);
	}

	/** True between an ENTER and the EXIT of the entity's trip. */
	public static synchronized boolean open(String entity) {
		return POINTS.containsKey(entity) && !ENDED.contains(entity);
	}

	public static synchronized boolean ended(String entity) {
		return ENDED.contains(entity);
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			boolean connected = false;
			String entity = null;
			while (true) {
				int type;
				try {
					type = in.readUnsignedByte();
				} catch (EOFException e) {
					return;
				}
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				Map<String, String> fields = parse(new String(body, StandardCharsets.UTF_8));
				String name = fields.getOrDefault("entity_name", "");
				switch (type) {
				case CONNECT:
					connected = true;
					reply(out, type, 0, "连接成功");
					break;
				case ENTER:
					if (!connected) {
						reply(out, type, 1, "未连接");
					} else if (name.isEmpty()) {
						reply(out, type, 2, "entity_name为空");
					} else {
						entity = name;
						synchronized (TraceGateway.class) {
							POINTS.computeIfAbsent(name, k -> new ArrayList<>());
							ENDED.remove(name);
						}
						reply(out, type, 0, "服务开启成功");
					}
					break;
				case LOCATION:
					if (name.equals(entity)) {
						synchronized (TraceGateway.class) {
							for (String point : fields.getOrDefault("points", "").split(";")) {
								String[] v = point.split(",");
								if (v.length == 3) {
									POINTS.get(name).add(new double[] { Double.parseDouble(v[0]),
											Double.parseDouble(v[1]), Double.parseDouble(v[2]) });
								}
							}
						}
					}
					break;
				case EXIT:
					if (name.equals(entity)) {
						synchronized (TraceGateway.class) {
							ENDED.add(name);
						}
						entity = null;
						reply(out, type, 0, "服务停止成功");
					} else {
						reply(out, type, 3, "服务未开启");
					}
					break;
				default:
					return;
				}
			}
		} catch (IOException | RuntimeException e) {
			// the link dropped or sent a bad packet: the session ends, the trip stays as it was
		}
	}

	private static void reply(DataOutputStream out, int type, int status, String message) throws IOException {
		byte[] body = ("status=" + status + "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8))
				.getBytes(StandardCharsets.UTF_8);
		out.writeByte(type);
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				fields.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}
}
