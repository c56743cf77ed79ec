/*
 * Stand-in for the call server (ws://127.0.0.1:5907). It is not the real server: it answers
 * the phone from what it was given at start and from a CSV file of numbers, prints every message
 * it receives, and sends each line typed on its standard input to the phone as a command.
 *
 * Start: mvn test-compile exec:java -Dexec.args="CSV AGENTCODE RECORDSEC REJECTYN NAME1 .. NAME5"
 * Commands: call PHONE DATAID | hangup | sendsms PHONE TEXT | sendlms PHONE TEXT | close
 */
package callserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class CallServer extends WebSocketServer {

    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    public final CountDownLatch started = new CountDownLatch(1);
    private final String agentCode;
    private final String recordSec;
    private final String rejectYN;
    private final String[] names;
    private final Iterator<String> rows;
    private WebSocket phone;

    public CallServer(String csv, String agentCode, String recordSec, String rejectYN, String... names) throws Exception {
        super(new InetSocketAddress("127.0.0.1", 5907));
        setReuseAddr(true);
        this.agentCode = agentCode;
        this.recordSec = recordSec;
        this.rejectYN = rejectYN;
        this.names = names;
        this.rows = Files.readAllLines(Paths.get(csv)).iterator();
    }

    public static void main(String[] args) throws Exception {
        String[] names = new String[5];
        for (int i = 0; i < 5; i++) {
            names[i] = i + 4 < args.length ? args[i + 4] : "";
        }
        CallServer server = new CallServer(args[0], args[1], args[2], args[3], names);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            server.command(line.trim());
        }
        server.stop();
    }

    // One typed line: call PHONE DATAID | hangup | sendsms PHONE TEXT | sendlms PHONE TEXT | close
    public void command(String line) {
        String[] w = line.split(" ", 3);
        if (phone == null || !phone.isOpen()) {
            System.out.println("no phone connected");
        } else if (w[0].equals("close")) {
            phone.close();
        } else if (w[0].equals("call") || w[0].equals("hangup") || w[0].equals("sendsms") || w[0].equals("sendlms")) {
            send(w[0], w.length > 1 ? w[1] : "", w.length > 2 ? w[2] : "", "", "", "");
        } else {
            System.out.println("unknown command: " + line);
        }
    }

    private void send(String cmd, String... v) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            for (int i = 0; i < v.length; i++) {
                json.put("v" + (i + 1), v[i]);
            }
            System.out.println("sent: " + json);
            phone.send(json.toString());
            // the selector can miss the wake-up for a write: ask again until the message is out
            while (phone.isOpen() && phone.hasBufferedData()) {
                onWriteDemand(phone);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        phone = conn;
        System.out.println("phone connected");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("received: " + message);
        try {
            JSONObject json = new JSONObject(message);
            received.add(json);
            String cmd = json.getString("cmd");
            if (cmd.equals("login")) {
                if (json.optString("v1").isEmpty()) {
                    send("login", "0", "", "", "", "");
                } else {
                    send("login", "1", agentCode, recordSec, rejectYN, "");
                }
            } else if (cmd.equals("reqresult")) {
                send("reqresult", names);
            } else if (cmd.equals("reqdata")) {
                if (rows.hasNext()) {
                    String[] row = rows.next().split(",", 4);
                    send("reqdata", row[0], row[1], row[2], row[3], "");
                } else {
                    System.out.println("no more numbers");
                }
            }
        } catch (Exception e) {
            System.out.println("bad message: " + e);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("phone disconnected");
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.out.println("error: " + e);
    }

    @Override
    public void onStart() {
        System.out.println("call server on " + getAddress());
        started.countDown();
    }
}
