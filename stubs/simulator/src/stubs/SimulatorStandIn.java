/*
 * Stand-in for the simulator service, which is the maker's and can't be had here. Not part of
 * the SDK: a small socket.io server that pairs apps with the product configurations it is given,
 * prints what they send, and sends them the controller data typed on its input.
 *
 *   SimulatorStandIn <port> <configuration.json>...   (a file's name less .json is the project
 *                                                       version id it serves)
 *   typed lines: "<controller> <name>=<value> ..." sends appMessage; "disconnect" drops the apps.
 */
package stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SimulatorStandIn {
    private final SocketIOServer mServer;
    /** Product configurations by project version id. */
    private final Map<String, Map<String, Object>> mConfigurations = new HashMap<>();
    /** Paired apps, each with the configuration it was paired with. */
    private final Map<SocketIOClient, Map<String, Object>> mPaired = new ConcurrentHashMap<>();
    private final BlockingQueue<Map<String, Object>> mSimMessages = new LinkedBlockingQueue<>();

    @SuppressWarnings("unchecked")
    public SimulatorStandIn(int port, List<Path> configurationFiles) throws IOException {
        for (Path file : configurationFiles) {
            String id = file.getFileName().toString().replaceFirst("\\.json$", "");
            mConfigurations.put(id, new ObjectMapper().readValue(file.toFile(), Map.class));
        }
        Configuration configuration = new Configuration();
        configuration.setHostname("localhost");
        configuration.setPort(port);
        mServer = new SocketIOServer(configuration);
        mServer.addEventListener("appIdentifyMessage", Map.class, (client, data, ack) -> identify(client, data));
        mServer.addEventListener("simMessage", Map.class, (client, data, ack) -> {
            System.out.println("simMessage " + data.get("controller") + " " + data.get("attributes"));
            mSimMessages.add(data);
        });
        mServer.addDisconnectListener(mPaired::remove);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop();
    }

    /**
     * The next simMessage an app sent ({controller, attributes}), or null after the timeout.
     */
    public Map<String, Object> nextSimMessage(long timeoutSeconds) throws InterruptedException {
        return mSimMessages.poll(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Does what a typed line says: "disconnect", or "<controller> <name>=<value> ...".
     */
    public void handleLine(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("disconnect")) {
            for (SocketIOClient client : new ArrayList<>(mPaired.keySet())) {
                client.disconnect();
            }
            return;
        }
        if (mPaired.isEmpty()) {
            System.out.println("no app is paired");
        }
        for (Map.Entry<SocketIOClient, Map<String, Object>> paired : mPaired.entrySet()) {
            Map<String, Object> message = appMessage(paired.getValue(), words);
            if (message != null) {
                paired.getKey().sendEvent("appMessage", message);
            }
        }
    }

    private void identify(SocketIOClient client, Map<?, ?> data) {
        String id = String.valueOf(data.get("projectVersionId"));
        Map<String, Object> configuration = mConfigurations.get(id);
        Map<String, Object> response = new HashMap<>();
        response.put("isPaired", configuration != null);
        if (configuration != null) {
            response.put("productConfig", configuration);
            mPaired.put(client, configuration);
            System.out.println("paired " + data.get("clientId") + " (" + data.get("sdkVersion") + ") with " + id);
        } else {
            response.put("error", "unknown project version " + id);
            System.out.println("refused " + data.get("clientId") + ": unknown project version " + id);
        }
        client.sendEvent("pairedResponse", response);
    }

    /**
     * {controller, attributes: {type: {name: value}}}, each value under its attribute's type in
     * the controller's configuration; null, after printing why, for an unknown controller or
     * attribute or a value that is not a number.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> appMessage(Map<String, Object> configuration, String[] words) {
        Map<String, String> types = null;
        for (Map<String, Object> controller : (List<Map<String, Object>>) configuration.get("controllers")) {
            if (words[0].equals(controller.get("name"))) {
                types = new HashMap<>();
                for (Map<String, String> attribute : (List<Map<String, String>>) controller.get("attributes")) {
                    types.put(attribute.get("name"), attribute.get("type"));
                }
            }
        }
        if (types == null) {
            System.out.println("unknown controller " + words[0]);
            return null;
        }
        Map<String, Map<String, Object>> attributes = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            String[] nameValue = words[i].split("=", 2);
            String type = types.get(nameValue[0]);
            if (type == null || nameValue.length < 2) {
                System.out.println("unknown attribute " + words[i] + " of " + words[0]);
                return null;
            }
            try {
                Object value = type.equals("float") ? (Object) Float.parseFloat(nameValue[1]) : (Object) Long.parseLong(nameValue[1]);
                attributes.computeIfAbsent(type, t -> new HashMap<>()).put(nameValue[0], value);
            } catch (NumberFormatException e) {
                System.out.println("not a number: " + words[i]);
                return null;
            }
        }
        Map<String, Object> message = new HashMap<>();
        message.put("controller", words[0]);
        message.put("attributes", attributes);
        return message;
    }

    public static void main(String[] args) throws IOException {
        List<Path> files = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            files.add(Paths.get(args[i]));
        }
        SimulatorStandIn standIn = new SimulatorStandIn(Integer.parseInt(args[0]), files);
        standIn.start();
        System.out.println("simulator stand-in on port " + args[0] + ", serving " + standIn.mConfigurations.keySet());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            standIn.handleLine(line);
        }
        standIn.stop();
    }
}
