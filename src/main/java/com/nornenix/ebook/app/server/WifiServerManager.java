package com.nornenix.ebook.app.server;

import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server for Wi-Fi book transfer: GET serves an upload page, POST takes a
 * multipart form; each .txt file in it is saved to the upload folder, put on the shelf and
 * announced with an EventMessage "WIFI_TRANSFER_FILE_KEY" carrying its path.
 */
public class WifiServerManager {
    public static boolean running;
    private static ServerSocket serverSocket;

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>Wi-Fi transfer</title></head><body>"
            + "<h3>Send books to your phone</h3><p>%s</p>"
            + "<form method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"file\" accept=\".txt\" multiple>"
            + "<input type=\"submit\" value=\"Upload\"></form></body></html>";

    public static synchronized void start() {
        if (running) return;
        try {
            serverSocket = new ServerSocket(WifiServerConfig.getPort());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        running = true;
        final ServerSocket socket = serverSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "wifi-server").start();
    }

    /** Safe to call when the server never started. */
    public static synchronized void stop() {
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    private static void handle(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            String requestLine = readLine(in);
            String contentType = "";
            int length = 0;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                if (lower.startsWith("content-type:")) contentType = line.substring(13).trim();
            }
            String message = "";
            if (requestLine != null && requestLine.startsWith("POST")) {
                byte[] body = new byte[length];
                in.readFully(body);
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
                String saved = m.find() ? saveFiles(body, m.group(1)) : "";
                message = saved.isEmpty() ? "No .txt file received" : "Received: " + saved;
            }
            byte[] page = String.format(PAGE, message).getBytes("UTF-8");
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + page.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(page);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Saves the .txt parts of a multipart body; returns their names. */
    private static String saveFiles(byte[] body, String boundary) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes("UTF-8");
        StringBuilder names = new StringBuilder();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, "UTF-8");
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (m.find() && ResourceUtils.isTxtFile(m.group(1))) {
                // Only the last path segment of the name is kept.
                File file = new File(WifiServerConfig.getUploadDir(), new File(m.group(1)).getName());
                OutputStream out = new FileOutputStream(file);
                out.write(body, headerEnd + 4, next - 2 - (headerEnd + 4));
                out.close();
                DownloadService.addLocalBook(AppGlobals.getApplication(), file);
                EventMessage<String> message = new EventMessage<>();
                message.setKey("WIFI_TRANSFER_FILE_KEY");
                message.setData(file.getAbsolutePath());
                EventBus.getDefault().post(message);
                names.append(names.length() == 0 ? "" : ", ").append(file.getName());
            }
            start = next;
        }
        return names.toString();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }
}
