// Stand-in for the game's level server, which is not rebuilt: a small HTTP server on port 80 of
// this machine that answers the game's requests from a copy of the plain files in
// stubs/levelserver/data (levelgroups.txt, levels.txt, level<N>.txt, waiting<N>.txt, codes.txt).
package levelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LevelServer {
	private final HttpServer server;
	public final File dir;

	private LevelServer(File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/iqube/", this::handle);
		server.start();
	}

	/** Serves a fresh copy of the shipped data folder, so that runs leave the shipped files as they are. */
	public static LevelServer start() throws IOException {
		Path copy = Files.createTempDirectory("levelserver");
		for (File f : new File("stubs/levelserver/data").listFiles()) {
			Files.copy(f.toPath(), copy.resolve(f.getName()));
		}
		return new LevelServer(copy.toFile());
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String page;
		try {
			page = answer(path.substring(path.lastIndexOf('/') + 1), q);
		} catch (IOException e) {
			// a data file that can't be read gets an error page, as a failing server script would
			status = 500;
			page = "<html><body>Internal Server Error</body></html>";
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	String answer(String page, Map<String, String> q) throws IOException {
		String level = q.get("level");
		switch (page) {
		case "getlevelgroups.php":
			return upToDate("levelgroups.txt", q.get("lastupdate"));
		case "getlevels.php":
			return upToDate("levels.txt", q.get("lastupdate"));
		case "getlevel.php":
			if ("1".equals(q.get("review"))) return read("waiting" + level + ".txt");
			if ("0".equals(level)) return "" + oldestWaiting();
			return read("level" + level + ".txt");
		case "submitidea.php":
			write("waiting" + nextId() + ".txt", now() + "," + q.get("idea"));
			return "1";
		case "deletelevel.php":
			return new File(dir, "waiting" + level + ".txt").delete() ? "1" : "0";
		case "approvelevel.php":
			return approve(level, q.get("group"));
		case "redeemcode.php":
			for (String line : Files.readAllLines(new File(dir, "codes.txt").toPath())) {
				String[] code = line.split(",", 2);
				if (code[0].equals(q.get("code"))) return code[1];
			}
			return "0";
		}
		return "0";
	}

	/** Moves a waiting level into the group's levels, with the next levelsubid and a new date. */
	private String approve(String level, String group) throws IOException {
		String waiting = read("waiting" + level + ".txt");
		if (waiting.equals("0")) return "0";
		String date = now();
		String levels = read("levels.txt");
		String[] f = levels.split(",", -1);
		int subId = 1;
		for (int i = 1; i + 2 < f.length; i += 5) {
			if (f[i + 2].equals(group)) subId = Math.max(subId, Integer.parseInt(f[i + 1]) + 1);
		}
		write("level" + level + ".txt", date + waiting.substring(waiting.indexOf(',')));
		write("levels.txt", date + levels.substring(levels.indexOf(',')) + "," + level + "," + subId + "," + group + ",," + date);
		new File(dir, "waiting" + level + ".txt").delete();
		return "1";
	}

	private String upToDate(String file, String lastUpdate) throws IOException {
		String line = read(file);
		return line.split(",")[0].equals(lastUpdate) ? "0" : line;
	}

	private int oldestWaiting() {
		int oldest = 0;
		for (String name : dir.list()) {
			if (name.startsWith("waiting")) {
				int id = Integer.parseInt(name.replaceAll("\\D", ""));
				if (oldest == 0 || id < oldest) oldest = id;
			}
		}
		return oldest;
	}

	/** One more than any level id in levels.txt or waiting. */
	private int nextId() throws IOException {
		String[] f = read("levels.txt").split(",", -1);
		int max = 0;
		for (int i = 1; i < f.length; i += 5) max = Math.max(max, Integer.parseInt(f[i]));
		for (String name : dir.list()) {
			if (name.startsWith("waiting")) max = Math.max(max, Integer.parseInt(name.replaceAll("\\D", "")));
		}
		return max + 1;
	}

	private String read(String name) throws IOException {
		File f = new File(dir, name);
		return f.exists() ? Files.readAllLines(f.toPath()).get(0) : "0";
	}

	private void write(String name, String line) throws IOException {
		Files.write(new File(dir, name).toPath(), line.getBytes(StandardCharsets.UTF_8));
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
