/*
 * STAND-IN for the web server and its list script; it is not part of the applet.
 * Serves one folder on 127.0.0.1 at the given port. GET /<url>?page=P&c<j>=<n>...
 * answers the folder's list file P.txt with only the rows whose cell j is option n
 * (from 1) of column j's choices, the choices line marking the chosen option and
 * the row count recounted; any other path answers the file of that name.
 * It prints each request it answers.
 * Run: java stubs/ListServer.java stubs/lists 8123
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListServer {
    private final File folder;

    ListServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        ListServer server = new ListServer(new File(args[0]));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        http.createContext("/", server::answer);
        http.start();
        System.out.println("serving " + server.folder + " on 127.0.0.1:" + args[1]);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> args = new LinkedHashMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    args.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        File file = args.containsKey("page") ? new File(folder, args.get("page") + ".txt")
                : new File(folder, exchange.getRequestURI().getPath());
        byte[] body = null;
        int status = 404;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            status = 200;
            if (args.containsKey("page"))
                body = filter(new String(body, StandardCharsets.UTF_8), args).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(status + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        exchange.close();
    }

    /** Keeps the rows whose cell j is the chosen option of column j, for each c<j>=<n>. */
    static String filter(String list, Map<String, String> args) {
        String[] lines = list.split("\r?\n", -1);
        if (lines[0].isEmpty() || lines.length < 4)
            return list;
        String[] choices = lines[1].split(";", -1);
        Map<Integer, String> wanted = new LinkedHashMap<>();
        for (Map.Entry<String, String> arg : args.entrySet()) {
            if (!arg.getKey().matches("c\\d+"))
                continue;
            int column = Integer.parseInt(arg.getKey().substring(1));
            int option = Integer.parseInt(arg.getValue()) - 1;
            int comma = column < choices.length ? choices[column].indexOf(',') : -1;
            if (comma < 0)
                continue;
            String[] options = choices[column].substring(comma + 1).split("/");
            if (option < 0 || option >= options.length)
                continue;
            wanted.put(column, options[option]);
            choices[column] = option + choices[column].substring(comma);
        }
        List<String> rows = new ArrayList<>();
        for (int i = 4; i < lines.length && !lines[i].isEmpty(); i++) {
            int semi = lines[i].indexOf(';');
            String[] cells = (semi < 0 ? lines[i] : lines[i].substring(0, semi)).split("\\|");
            boolean keep = true;
            for (Map.Entry<Integer, String> w : wanted.entrySet())
                keep &= w.getKey() < cells.length && cells[w.getKey()].equals(w.getValue());
            if (keep)
                rows.add(lines[i]);
        }
        StringBuilder out = new StringBuilder(lines[0]).append('\n')
                .append(String.join(";", choices)).append('\n')
                .append(lines[2]).append('\n')
                .append(rows.size()).append('\n');
        for (String row : rows)
            out.append(row).append('\n');
        return out.toString();
    }
}
