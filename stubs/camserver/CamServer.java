/*
 * Stand-in for the vendor's CamServer, which cannot be reached here. Under /camserver it answers
 * ?lang=... with the camera list of cameras.txt beside this file (lines serverId;parentId;name;image
 * file, no image file for a folder) as records of int serverId, int parentId, UTF name, boolean
 * leaf, and ?id=N with the image file of camera N, or 404 for an id it does not know.
 * Started from the project's root: java stubs/camserver/CamServer.java PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CamServer {

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get("stubs", "camserver");
        List<String[]> cameras = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve("cameras.txt"))) {
            if (!line.isEmpty()) cameras.add(line.split(";", -1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/camserver", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            byte[] body = null;
            if (query.startsWith("lang=")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                for (String[] camera : cameras) {
                    out.writeInt(Integer.parseInt(camera[0]));
                    out.writeInt(Integer.parseInt(camera[1]));
                    out.writeUTF(camera[2]);
                    out.writeBoolean(!camera[3].isEmpty());
                }
                body = bytes.toByteArray();
            } else if (query.startsWith("id=")) {
                for (String[] camera : cameras) {
                    if (camera[0].equals(query.substring(3)) && !camera[3].isEmpty()) {
                        body = Files.readAllBytes(dir.resolve(camera[3]));
                    }
                }
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("CamServer stand-in at http://localhost:" + args[0] + "/camserver");
    }
}
