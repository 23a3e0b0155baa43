/*
 * Stand-in for the app's HTTP backend (Config.config = http://messaging-host.example/hie/), the SMS / voice-call
 * gateway behind it, and Google's static map renderer (Config.mapurl). JDK only, run with the source launcher:
 *     java stubs/webservice/Webservice.java [port=80] [dir=target/servers] [prosody config=stubs/prosody.cfg.lua]
 * Users, codes, contacts and groups live in memory; uploaded images are stored in <dir>/uploads and served at
 * http://messaging-host.example/hie/uploads/<file>. Registration creates the user's XMPP account on prosody
 * (prosodyctl register). The gateway only logs what it would send, one line each on stdout:
 *     SMS to <phone>: code <code> (message_id <id>)   /   Voice call to <phone>: code <code>
 * Every answer is HTTP 200 with {"<key>":[{...}]}, values as strings (block, mute, time: numbers) as the app reads them.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;

public class Webservice {
    static final String HOST = "messaging-host.example";
    static final String BASE = "http://" + HOST + "/hie/";
    static final SecureRandom RANDOM = new SecureRandom();

    static Path dir, uploads;
    static String prosodyConfig;
    static int nextId = 1;
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final Map<String, String> smsSent = new HashMap<>(); // message id -> phone it was delivered to
    static final Map<String, Function<Req, Object>> endpoints = new HashMap<>();

    static class User {
        String id, email, username = "", password, xmppPass, phone = "", country = "", countryCode = "";
        String image = "", thumb = "", date = stamp(), code, pendingPhone, deviceToken = "";
        final Map<String, Contact> contacts = new LinkedHashMap<>();
    }

    static class Contact { int block, mute; String addBy = "contact"; }

    static class Group {
        String id, jid, name = "", image = "", thumb = "", date, admin;
        final Set<String> members = new LinkedHashSet<>();
    }

    /** A request's fields (query, url-encoded or multipart form) and its uploaded file, if any. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String get(String k) { return p.getOrDefault(k, "").trim(); }
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        dir = Paths.get(args.length > 1 ? args[1] : "target/servers").toAbsolutePath();
        prosodyConfig = args.length > 2 ? args[2] : "stubs/prosody.cfg.lua";
        uploads = Files.createDirectories(dir.resolve("uploads"));
        registerEndpoints();
        ServerSocket server = new ServerSocket(port, 50);
        ExecutorService pool = Executors.newCachedThreadPool();
        log("Webservice listening on port " + port + ", data in " + dir);
        while (true) {
            Socket s = server.accept();
            pool.execute(() -> serve(s));
        }
    }

    static void handle(Exchange ex) throws IOException {
        try {
            String path = ex.path;
            if (path.equals("/hie/") || path.equals("/hie")) {
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.US_ASCII));
            } else if (path.startsWith("/hie/uploads/")) {
                Path f = uploads.resolve(path.substring("/hie/uploads/".length())).normalize();
                if (f.startsWith(uploads) && Files.isRegularFile(f)) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            } else if (path.equals("/maps/api/staticmap")) {
                send(ex, 200, "image/png", staticMap(parse(ex).get("size")));
            } else if (path.startsWith("/hie/webservice/") && endpoints.containsKey(path.substring(16))) {
                Req req = parse(ex);
                Object answer;
                synchronized (users) {
                    answer = endpoints.get(path.substring(16)).apply(req);
                }
                log(path.substring(16) + " " + req.p + " -> " + json(answer));
                send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void registerEndpoints() {
        // phone registration: the dial code text and national digits arrive under "email"; the id is the digits
        endpoints.put("registration_new.php", r -> {
            String e = r.get("email").replaceAll("[^0-9]", "");
            if (e.isEmpty()) return answer("registration", fail("Invalid phone number"));
            User u = users.computeIfAbsent(e, k -> newUser(k));
            u.country = r.get("isd_code");
            if (!prosodyRegister(e, e)) return answer("registration", fail("Could not create the chat account"));
            u.code = newCode();
            String messageId = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            // The id is kept only so that checkrecipt.php can later answer "reciept" and "report"
            // as yes for it. No SMS is actually sent, so that answer is fixed rather than a
            // delivery report. Ids issued before a restart are unknown and get the "no" answer.
            smsSent.put(messageId, e);
            log("SMS to " + e + ": code " + u.code + " (message_id " + messageId + ")");
            return answer("registration", row("status", "true", "screencode", "000", "email", e, "message_id", messageId,
                    "message", "Verification code sent"));
        });
        // delivery receipt of the gateway's SMS
        endpoints.put("checkrecipt.php", r -> smsSent.containsKey(r.get("messageid"))
                ? answer("reciepts", row("status", "true", "reciept", "yes", "report", "yes"))
                : answer("reciepts", row("status", "false", "reciept", "no", "report", "no", "message", "Unknown message")));
        endpoints.put("voicecall.php", r -> {
            User u = users.get(r.get("email"));
            if (u == null) return answer("registration", fail("Unknown number"));
            u.code = newCode();
            log("Voice call to " + u.email + ": code " + u.code);
            return answer("registration", row("status", "true", "message", "Calling " + u.email));
        });
        endpoints.put("verification.php", r -> {
            User u = users.get(r.get("email"));
            if (u == null || u.code == null || !u.code.equals(r.get("verification_code")))
                return answer("verification", fail("Wrong verification code"));
            u.code = null;
            u.phone = u.email;
            u.date = stamp();
            return answer("verification", row("status", "true", "message", "Your number is verified"));
        });
        // e-mail registration and login; the XMPP account is <email with '@' as '$'> / openfirepass
        endpoints.put("registration.php", r -> {
            String email = r.get("email");
            if (email.isEmpty() || r.get("password").isEmpty()) return answer("registration", fail("Enter e-mail and password"));
            if (users.containsKey(email)) return answer("registration", fail("This e-mail is already registered"));
            String pass = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            if (!prosodyRegister(email.replace("@", "$"), pass)) return answer("registration", fail("Could not create the chat account"));
            User u = newUser(email);
            users.put(email, u);
            u.username = r.get("username");
            u.password = r.get("password");
            u.xmppPass = pass;
            return answer("registration", row("status", "true", "message", "Registered", "user_id", u.id,
                    "username", u.username, "openfirepass", pass));
        });
        endpoints.put("login.php", r -> {
            User u = users.get(r.get("email"));
            if (u == null || u.password == null || !u.password.equals(r.get("password")))
                return answer("login", fail("Wrong e-mail or password"));
            return answer("login", row("status", "true", "message", "Welcome", "user_id", u.id, "username", u.username,
                    "phone", u.phone, "openfirepass", u.xmppPass, "profile_image", u.image, "thumb", u.thumb,
                    "phone_status", u.phone.isEmpty() ? "no" : "yes", "country_name", u.country, "country_code", u.countryCode));
        });
        endpoints.put("forgotpassword.php", r -> {
            User u = users.get(r.get("email"));
            if (u == null || u.password == null) return answer("forgotpass", fail("No account with this e-mail"));
            u.password = Long.toHexString(RANDOM.nextLong() & 0xffffffL);
            // The new password goes only to stdout and no mail leaves this process, although the
            // answer tells the app that one was sent.
            log("Mail to " + u.email + ": new password " + u.password);
            return answer("forgotpass", row("status", "true", "message", "A new password was sent to " + u.email));
        });
        endpoints.put("changepassword.php", r -> { // the app password only, never the XMPP one
            User u = users.get(r.get("email"));
            if (u == null || u.password == null || !u.password.equals(r.get("old_passsword")))
                return answer("changepassword", fail("The old password is wrong"));
            u.password = r.get("new_passsword");
            return answer("changepassword", row("status", "true", "message", "Password changed"));
        });
        endpoints.put("devicetoken.php", r -> withUser(r, "devicetoken_register", u -> {
            u.deviceToken = r.get("devicetoken");
            return row("status", "true", "message", "Device registered");
        }));
        endpoints.put("deletedevicetoken.php", r -> withUser(r, "delete_devicetoken", u -> {
            if (u.deviceToken.equals(r.get("devicetoken"))) u.deviceToken = "";
            return row("status", "true", "message", "Device removed");
        }));
        endpoints.put("updateusername.php", r -> withUser(r, "updateusername", u -> {
            u.username = r.get("username");
            u.date = stamp();
            return row("status", "true", "message", "User name saved");
        }));
        endpoints.put("profile_image.php", r -> withUser(r, "profile_image", u -> {
            if (r.file == null) return fail("No image received");
            String[] urls = store(u.email.replaceAll("[^A-Za-z0-9]", "_"), r.file);
            u.image = urls[0];
            u.thumb = urls[1];
            u.date = stamp();
            return row("status", "true", "message", "Profile image saved", "profile_image", u.image, "thumb", u.thumb);
        }));
        // phone-book matching: the numbers that belong to registered users become the requester's contacts
        endpoints.put("userdetails.php", r -> withUser(r, "userdetails", me -> {
            List<Object> rows = new ArrayList<>();
            for (String n : new LinkedHashSet<>(Arrays.asList(r.get("phone").replaceAll("[^0-9,]", "").split(",")))) {
                for (User u : users.values()) {
                    if (!n.isEmpty() && u != me && n.equals(u.phone)) {
                        Map<String, Object> row = userRow(u, me.contacts.computeIfAbsent(u.email, k -> new Contact()));
                        row.put("contact", "true");
                        row.put("message", "");
                        rows.add(row);
                    }
                }
            }
            return rows.isEmpty() ? row("status", "true", "contact", "false", "message", "") : rows;
        }));
        endpoints.put("contactlist.php", r -> {
            User me = find(r.get("email"));
            List<Object> rows = new ArrayList<>();
            if (me != null) me.contacts.forEach((id, c) -> rows.add(userRow(users.get(id), c)));
            return answer("contactlist", rows.isEmpty() ? row("status", "false", "count", "0", "message", "No contacts") : rows);
        });
        // search by user name (code 111: a list to choose from) or add the user named by to_email
        endpoints.put("adduser.php", r -> withUser(r, "adduser", me -> {
            if (r.p.containsKey("to_email")) {
                User u = find(r.get("to_email"));
                if (u == null || u == me) return fail("No such user");
                Map<String, Object> row = userRow(u, me.contacts.computeIfAbsent(u.email, k -> {
                    Contact c = new Contact();
                    c.addBy = r.get("add_by");
                    return c;
                }));
                row.put("code", "000");
                row.put("message", u.username + " was added to your contacts");
                return row;
            }
            String name = r.get("username").toLowerCase();
            List<Object> rows = new ArrayList<>();
            for (User u : users.values()) {
                if (u != me && !name.isEmpty() && u.username.toLowerCase().contains(name)) {
                    Map<String, Object> row = userRow(u, me.contacts.getOrDefault(u.email, new Contact()));
                    row.put("code", "111");
                    row.put("message", "");
                    rows.add(row);
                }
            }
            return rows.isEmpty() ? fail("No user found") : rows;
        }));
        endpoints.put("deletecontact.php", r -> withContact(r, "contactdelete", "to_useremail", (me, c) -> {
            me.contacts.values().remove(c);
            return "Contact deleted";
        }));
        endpoints.put("user_block.php", r -> withContact(r, "user_block", "to_useremail", (me, c) -> {
            c.block = 1;
            return "Blocked";
        }));
        endpoints.put("user_unblock.php", r -> withContact(r, "user_unblock", "to_useremail", (me, c) -> {
            c.block = 0;
            return "Unblocked";
        }));
        endpoints.put("usermute.php", r -> withContact(r, "usermute", "to_userid", (me, c) -> {
            c.mute = r.get("type").equals("1") ? 1 : 0;
            return c.mute == 1 ? "Muted" : "Unmuted";
        }));
        // attach a phone number to an e-mail user: a code by SMS, then its check
        endpoints.put("updatephone.php", r -> withUser(r, "updatephone", u -> {
            String phone = r.get("phone").replaceAll("[^0-9]", "");
            if (phone.isEmpty()) return fail("Invalid phone number");
            if (phone.equals(u.phone)) return row("status", "true", "contact", "false", "code", "", "message", "This number is already yours");
            u.pendingPhone = phone;
            u.country = r.get("country");
            u.countryCode = r.get("country_code");
            u.code = newCode();
            log("SMS to " + phone + ": code " + u.code);
            return row("status", "true", "contact", "true", "code", "", "message", "Verification code sent");
        }));
        endpoints.put("verificationphone.php", r -> withUser(r, "verificationphone", u -> {
            String phone = r.get("phone").replaceAll("[^0-9]", "");
            if (u.code == null || !u.code.equals(r.get("code")) || !phone.equals(u.pendingPhone)) return fail("Wrong verification code");
            u.phone = phone;
            u.code = u.pendingPhone = null;
            u.date = stamp();
            return row("status", "true", "message", "Your number is verified");
        }));
        endpoints.put("report.php", r -> {
            User me = find(r.get("email")), peer = find(r.get("phone"));
            if (me == null || peer == null) return answer("report", fail("Unknown user"));
            log("Report: " + me.email + " reported " + peer.email);
            return answer("report", row("status", "true", "message", "Reported"));
        });
        endpoints.put("time.php", r -> answer("time", row("time", System.currentTimeMillis())));
        // groups: the room itself is made by the app on the MUC component; here only its record and members
        endpoints.put("addgroup.php", r -> withUser(r, "addgroup", me -> {
            String jid = r.get("group_jid");
            if (jid.isEmpty() || groups.containsKey(jid)) return fail("This group already exists");
            Group g = new Group();
            g.id = String.valueOf(nextId++);
            g.jid = jid;
            g.name = r.get("group_name");
            g.admin = me.email;
            g.members.add(me.email);
            addMembers(g, r.get("userlist"));
            if (r.file != null) setImage(g, r.file);
            g.date = utc();
            groups.put(jid, g);
            return groupRow(g, "Group created");
        }));
        endpoints.put("joingroup.php", r -> withGroup(r, "joingroup", (me, g) -> {
            addMembers(g, r.get("userlist"));
            return row("status", "true", "message", "Members added");
        }));
        endpoints.put("removemember.php", r -> withGroup(r, "removemember", (me, g) -> {
            String gone = r.get("useremail").replace("$", "@"), admin = r.get("newadmin").replace("$", "@");
            if (!g.admin.equals(me.email) && !gone.equals(me.email)) return fail("Only the admin can remove members");
            if (!g.members.remove(gone)) return fail("Not a member of this group");
            if (!admin.isEmpty() && g.members.contains(admin)) g.admin = admin;
            if (g.members.isEmpty()) groups.remove(g.jid);
            User owner = find(g.admin);
            return row("status", "true", "message", "Member removed", "group_jid", g.jid,
                    "newgroupownerid", owner == null ? "" : owner.id, "newowneremail", g.admin);
        }));
        endpoints.put("updategroup.php", r -> withGroup(r, "addgroup", (me, g) -> {
            if (r.file != null) setImage(g, r.file);
            else if (r.get("removeimage").equals("yes")) g.image = g.thumb = "";
            else if (!r.get("group_name").isEmpty()) g.name = r.get("group_name");
            else return fail("Nothing to change");
            return groupRow(g, "Group updated");
        }));
        endpoints.put("user_group_detail.php", r -> {
            User me = find(r.get("email"));
            List<Object> rows = new ArrayList<>();
            for (Group g : groups.values()) {
                if (me == null || !g.members.contains(me.email)) continue;
                List<Object> members = new ArrayList<>();
                for (String m : g.members) {
                    User u = find(m);
                    members.add(row("status", "true", "userid", u == null ? "" : u.id, "name", u == null ? m : u.username,
                            "email", m, "group_admin", m.equals(g.admin) ? "yes" : "no",
                            "profil_image", u == null ? "" : u.image, "profil_thumb", u == null ? "" : u.thumb));
                }
                rows.add(row("status", "true", "group_id", g.id, "group_name", g.name, "group_jid", g.jid,
                        "group_image", g.image, "group_thumb", g.thumb, "date", g.date, "memberlist", members));
            }
            return answer("addgroup", rows.isEmpty() ? row("status", "false", "count", "0") : rows);
        });
    }

    // ---- helpers shared by the endpoints

    static User newUser(String email) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.email = email;
        return u;
    }

    /** Looks a user up by the id the app sends; peers' ids may carry '$' for '@'. */
    static User find(String id) {
        User u = users.get(id);
        return u != null ? u : users.get(id.replace("$", "@"));
    }

    static Map<String, Object> withUser(Req r, String key, Function<User, Object> f) {
        User u = find(r.get("email"));
        return answer(key, u == null ? fail("Unknown user") : f.apply(u));
    }

    interface ContactAction { String apply(User me, Contact c); }

    static Map<String, Object> withContact(Req r, String key, String field, ContactAction f) {
        return withUser(r, key, me -> {
            User peer = find(r.get(field));
            Contact c = peer == null ? null : me.contacts.get(peer.email);
            return c == null ? fail("Not in your contacts") : row("status", "true", "message", f.apply(me, c));
        });
    }

    interface GroupAction { Object apply(User me, Group g); }

    static Map<String, Object> withGroup(Req r, String key, GroupAction f) {
        return withUser(r, key, me -> {
            Group g = groups.get(r.get("group_jid"));
            return g == null || !g.members.contains(me.email) ? fail("Not a member of this group") : f.apply(me, g);
        });
    }

    static void addMembers(Group g, String list) {
        for (String m : list.split(",")) if (!m.trim().isEmpty()) g.members.add(m.trim().replace("$", "@"));
    }

    static void setImage(Group g, byte[] file) {
        String[] urls = store("group_" + g.jid.replaceAll("[^A-Za-z0-9]", "_"), file);
        g.image = urls[0];
        g.thumb = urls[1];
    }

    static Map<String, Object> groupRow(Group g, String message) {
        return row("status", "true", "message", message, "group_id", g.id, "group_jid", g.jid, "groupname", g.name,
                "group_name", g.name, "group_image", g.image, "thumb", g.thumb, "group_thumb", g.thumb);
    }

    static Map<String, Object> userRow(User u, Contact c) {
        return row("status", "true", "user_id", u.id, "username", u.username, "email", u.email, "phone", u.phone,
                "profile_image", u.image, "thumb", u.thumb, "date", u.date, "block", c.block, "mute", c.mute, "add_by", c.addBy);
    }

    static Map<String, Object> fail(String message) {
        return row("status", "false", "message", message);
    }

    static Map<String, Object> answer(String key, Object rows) {
        return row(key, rows instanceof List ? rows : List.of(rows));
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String newCode() {
        return String.format("%04d", RANDOM.nextInt(10000));
    }

    static String stamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    static String utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** Creates or resets the XMPP account node@HOST on prosody. */
    static boolean prosodyRegister(String node, String password) {
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", prosodyConfig, "register", node, HOST, password)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            int rc = p.waitFor();
            log("prosodyctl register " + node + ": " + (rc == 0 ? "ok" : "failed " + rc + " " + out));
            return rc == 0;
        } catch (IOException | InterruptedException e) {
            log("prosodyctl register " + node + ": " + e);
            return false;
        }
    }

    /** Saves an uploaded image and a thumbnail of it; returns their URLs (no commas: they travel in invites). */
    static String[] store(String name, byte[] file) {
        try {
            String base = name + "_" + System.currentTimeMillis();
            Files.createDirectories(uploads);
            Files.write(uploads.resolve(base + ".png"), file);
            byte[] thumb = file;
            BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(file));
            if (img != null) {
                int w = Math.min(150, img.getWidth()), h = Math.max(1, img.getHeight() * w / img.getWidth());
                BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = t.createGraphics();
                g.drawImage(img.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(t, "png", out);
                thumb = out.toByteArray();
            }
            Files.write(uploads.resolve(base + "_thumb.png"), thumb);
            return new String[] {BASE + "uploads/" + base + ".png", BASE + "uploads/" + base + "_thumb.png"};
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The map renderer's stand-in: a plain image of the asked size ("600x400|..."). */
    static byte[] staticMap(String size) throws IOException {
        // Only the first "WxH" in size is read, clamped to 1 to 1280 pixels per side, with 600x400
        // when none is found. Centre, zoom, markers and every other parameter are ignored, and the
        // image is one flat colour, whereas the static map service draws a map of the requested
        // place.
        int w = 600, h = 400;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)x(\\d+)").matcher(size);
        if (m.find()) {
            w = Math.max(1, Math.min(1280, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(1280, Integer.parseInt(m.group(2))));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xCFE3C8));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP plumbing: a minimal HTTP/1.1 server (one request per connection; unlike the JDK's HttpServer it
    // takes the raw '|' of the map URLs), form / multipart parsing and a minimal JSON writer

    static class Exchange {
        String path, query = "", type;
        byte[] body;
        OutputStream out;
    }

    static void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            if (request.length < 2) return;
            Map<String, String> head = new HashMap<>();
            for (String l = line(in); !l.isEmpty(); l = line(in)) {
                int i = l.indexOf(':');
                if (i > 0) head.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
            }
            Exchange ex = new Exchange();
            ex.out = new BufferedOutputStream(s.getOutputStream());
            if ("100-continue".equalsIgnoreCase(head.get("expect"))) {
                ex.out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                ex.out.flush();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(head.get("transfer-encoding"))) {
                for (int n; (n = Integer.parseInt(line(in).replaceAll(";.*", "").trim(), 16)) > 0; line(in)) body.write(in.readNBytes(n));
                while (!line(in).isEmpty()) { }
            } else {
                body.write(in.readNBytes(Integer.parseInt(head.getOrDefault("content-length", "0"))));
            }
            ex.body = body.toByteArray();
            ex.type = head.getOrDefault("content-type", "");
            int q = request[1].indexOf('?');
            ex.path = q < 0 ? request[1] : request[1].substring(0, q);
            if (q >= 0) ex.query = request[1].substring(q + 1);
            handle(ex);
            ex.out.flush();
        } catch (IOException | RuntimeException e) {
            log("connection: " + e);
        }
    }

    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) if (c != '\r') b.append((char) c);
        return b.toString();
    }

    static Req parse(Exchange ex) {
        Req r = new Req();
        form(r, ex.query);
        if (ex.type.startsWith("multipart/")) multipart(r, ex.body, ex.type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        else if (ex.body.length > 0) form(r, new String(ex.body, StandardCharsets.ISO_8859_1));
        return r;
    }

    static void form(Req r, String s) {
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.ISO_8859_1),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.ISO_8859_1));
        }
    }

    /** Fields become parameters; the (first) part with a file name becomes the uploaded file. */
    static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (head.contains("filename=")) {
                    if (r.file == null && data.length > 0) r.file = data;
                } else if (name.find()) {
                    r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((List<?>) o).forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (o instanceof Number) return o.toString();
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(o == null ? "" : o).toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
        return s.append('"').toString();
    }

    static void send(Exchange ex, int code, String type, byte[] body) throws IOException {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Internal Server Error";
        ex.out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        ex.out.write(body);
    }

    static void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + line);
    }
}
