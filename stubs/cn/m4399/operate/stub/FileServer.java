/*
 * Stand-in for the SDK's server (the game's server), which is not part of this project: a small
 * HTTP server that serves the files of a folder. API answers are JSON files named after the
 * request path, so each run or test brings its own data. GET and HEAD, with Content-Length and
 * Range (206); 404 for a missing file.
 *
 * Command line: java -cp target/classes cn.m4399.operate.stub.FileServer <dir> <port>
 */
package cn.m4399.operate.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class FileServer implements HttpHandler {
    private final File dir;

    private FileServer(File dir) {
        this.dir = dir;
    }

    /**
     * Serves the folder on this machine's loopback address; stop it with {@code stop(0)}.
     */
    public static HttpServer start(File dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new FileServer(dir));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on port " + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(dir, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            byte[] body = "Not found".getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) end = Math.min(end, Long.parseLong(bounds[1]));
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[16 * 1024];
            for (int read; count > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, count))) != -1; count -= read) {
                out.write(buffer, 0, read);
            }
        }
    }
}
