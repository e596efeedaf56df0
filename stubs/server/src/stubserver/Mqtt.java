// Stand-in for the ride-hailing backend (not available): its MQTT publish, on the JDK alone (MQTT 3.1.1: CONNECT,
// PUBLISH at QoS 0, DISCONNECT), to the push broker at push.broker.example:1883 (127.0.0.1 where that name is unknown).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

final class Mqtt {
	private Mqtt() {
	}

	/** Publishes payload on topic through the broker. */
	static void publish(String topic, String payload) throws IOException {
		InetAddress broker;
		try {
			broker = InetAddress.getByName("push.broker.example");
		} catch (UnknownHostException e) {
			broker = InetAddress.getLoopbackAddress();
		}
		try (Socket socket = new Socket(broker, 1883)) {
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream connect = new ByteArrayOutputStream();
			string(connect, "MQTT");
			connect.write(new byte[] { 4, 2, 0, 60 });   // level 3.1.1, clean session, keep-alive 60 s
			string(connect, "stub-server-" + System.nanoTime() % 100000);
			packet(out, 0x10, connect);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] connack = new byte[4];
			in.readFully(connack);
			if (connack[0] != 0x20 || connack[3] != 0) throw new IOException("broker refused the connection: " + connack[3]);
			ByteArrayOutputStream publish = new ByteArrayOutputStream();
			string(publish, topic);
			publish.write(payload.getBytes(StandardCharsets.UTF_8));
			packet(out, 0x30, publish);
			packet(out, 0xE0, new ByteArrayOutputStream());
		}
	}

	private static void string(ByteArrayOutputStream b, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		b.write(bytes.length >> 8);
		b.write(bytes.length & 0xFF);
		b.write(bytes, 0, bytes.length);
	}

	/** A packet: its type byte, the remaining length (7 bits a byte, low first), the body. */
	private static void packet(OutputStream out, int type, ByteArrayOutputStream body) throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(type);
		int n = body.size();
		do {
			p.write((n & 0x7F) | (n > 0x7F ? 0x80 : 0));
			n >>= 7;
		} while (n > 0);
		body.writeTo(p);
		out.write(p.toByteArray());
		out.flush();
	}
}
