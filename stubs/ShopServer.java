/*
 * Stand-in for the shop's HTTP server, which can't be had here (see README.md).
 *
 * A small working replacement of the server that the app talks to through ToolModel: every call is a
 * form POST to ServerUrl + path and every answer is JSON {"code": true|false, "msg": "...", "data": ...}.
 * It keeps accounts, SMS codes, tokens, regions, the catalog, collections, carts, orders and profiles
 * in memory and does what the contract in PROJECT.md says. The SMS gateway is stood in for by printing
 * each code on this console. Picture addresses point at this server, which answers them with plain
 * placeholder pictures. It starts with a seeded catalog and the demo account 13800000000 / 123456.
 *
 * Run: java stubs/ShopServer.java [port]     (JDK alone; the app then uses -Djishibao.server=http://127.0.0.1:port/)
 */
package com.dravitec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

public class ShopServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** A refusal: the answer's code is false and its msg says why. */
    static class Refused extends Exception {
        Refused(String msg) {
            super(msg);
        }
    }

    static class User {
        String username, password, shopname, contact, district, address, early, late, promoter, cellphone;
        String balance = "0.00";
        String score = "0";
        final Map<String, Integer> cart = new LinkedHashMap<>();
        final Map<String, String> collects = new LinkedHashMap<>();
    }

    static class Product {
        String id, categoryid, varietyid, name, description, unit;
        long cents;
        boolean outOfStock;
    }

    static class Line {
        Product product;
        int amount;
    }

    static class Order {
        String id, orderno, username, orderTime, receiveTime, note = "", phone;
        int state, paymentMode;
        final List<Line> lines = new ArrayList<>();
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** The server's clock: order times, systime and the next day's receive_time are read from it. */
    private Clock clock = Clock.systemDefaultZone();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> regCodes = new HashMap<>();
    private final Map<String, String> pwdCodes = new HashMap<>();
    private final List<String[]> regions = new ArrayList<>();
    private final List<String[]> categories = new ArrayList<>();
    private final List<String[]> varieties = new ArrayList<>();
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();

    public ShopServer(int port) throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ShopServer on http://127.0.0.1:" + shop.port() + "/ (demo account 13800000000 / 123456)");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** The last code "sent" to the number, as printed on the console. */
    public synchronized String sentCode(String phone) {
        return pwdCodes.containsKey(phone) ? pwdCodes.get(phone) : regCodes.get(phone);
    }

    // ---- seed data ----

    private void seed() {
        regions.add(new String[] {"1", "0", "北京市", "0"});
        String[] districts = {"东城区", "西城区", "朝阳区", "海淀区", "丰台区"};
        for (int i = 0; i < districts.length; i++) {
            regions.add(new String[] {String.valueOf(101 + i), "1", districts[i], "1"});
        }
        String[][] catalog = {
            {"冷冻海鲜", "冻虾 冻鱼 海产", "冻品", "海产"},
            {"进口干货", "坚果 干果 菌菇", "坚果", "菌菇"},
            {"餐厨调品", "酱油 醋 调味", "酱料", "调味"},
            {"其他商品", "纸品 清洁 日用", "纸品", "清洁"},
            {"进口酒水", "红酒 啤酒 饮料", "红酒", "啤酒"},
            {"新鲜蔬菜", "叶菜 根茎 菌类", "叶菜", "根茎"},
            {"粮油米面", "大米 面粉 食用油", "米面", "食用油"},
            {"休闲零食", "饼干 糖果 膨化", "饼干", "糖果"},
        };
        String[][] goods = {
            {"冷冻大虾", "1kg/袋", "袋", "68.00"}, {"冷冻带鱼", "500g/袋", "袋", "32.50"}, {"鱿鱼圈", "1kg/袋", "袋", "45.00"},
            {"碧根果", "500g/罐", "罐", "58.00"}, {"香菇干", "250g/袋", "袋", "26.00"}, {"葡萄干", "500g/袋", "袋", "18.80"},
            {"生抽酱油", "1.9L/瓶", "瓶", "16.90"}, {"香醋", "500ml/瓶", "瓶", "8.50"}, {"鸡精", "454g/袋", "袋", "12.00"},
            {"抽纸", "10包/提", "提", "25.00"}, {"洗洁精", "1.5kg/瓶", "瓶", "13.90"}, {"垃圾袋", "100只/卷", "卷", "9.90"},
            {"干红葡萄酒", "750ml/瓶", "瓶", "88.00"}, {"黑啤", "500ml*12/箱", "箱", "96.00"}, {"气泡水", "330ml*24/箱", "箱", "72.00"},
            {"上海青", "500g/把", "把", "4.50"}, {"土豆", "5kg/袋", "袋", "15.00"}, {"金针菇", "200g/袋", "袋", "3.80"},
            {"东北大米", "10kg/袋", "袋", "59.90"}, {"高筋面粉", "5kg/袋", "袋", "27.50"}, {"花生油", "5L/桶", "桶", "79.00"},
            {"苏打饼干", "400g/盒", "盒", "14.50"}, {"水果硬糖", "500g/袋", "袋", "19.90"}, {"薯片", "150g*10/箱", "箱", "55.00"},
        };
        int variety = 1;
        for (int c = 0; c < catalog.length; c++) {
            String catid = String.valueOf(c + 1);
            categories.add(new String[] {catid, catalog[c][0], catalog[c][1]});
            String first = String.valueOf(variety++);
            String second = String.valueOf(variety++);
            varieties.add(new String[] {first, catid, catalog[c][2]});
            varieties.add(new String[] {second, catid, catalog[c][3]});
            for (int g = 0; g < 3; g++) {
                String[] row = goods[c * 3 + g];
                Product p = new Product();
                p.id = String.valueOf(products.size() + 1);
                p.categoryid = catid;
                p.varietyid = g == 2 ? second : first;
                p.name = row[0];
                p.description = row[1];
                p.unit = row[2];
                p.cents = Math.round(Double.parseDouble(row[3]) * 100);
                p.outOfStock = g == 2 && c % 2 == 1;
                products.put(p.id, p);
            }
        }
        User demo = new User();
        demo.username = "13800000000";
        demo.password = "123456";
        demo.shopname = "好邻居便利店";
        demo.contact = "王明";
        demo.district = "103";
        demo.address = "朝阳路88号";
        demo.early = "10:00";
        demo.late = "18:00";
        demo.promoter = "";
        demo.cellphone = demo.username;
        demo.balance = "200.00";
        demo.score = "120";
        users.put(demo.username, demo);
        seedOrder(demo, "2026-11-20 09:15:00", 4, 3, "13900000004", new String[] {"1", "4"}, new int[] {2, 1});
        seedOrder(demo, "2026-12-01 10:30:00", 3, 3, "13900000003", new String[] {"7", "19"}, new int[] {3, 1});
        seedOrder(demo, "2026-12-05 14:00:00", 5, 3, "13900000005", new String[] {"13"}, new int[] {1});
        seedOrder(demo, "2026-12-09 08:45:00", 2, 3, null, new String[] {"16", "17", "22"}, new int[] {4, 2, 2});
    }

    private void seedOrder(User user, String orderTime, int state, int payment, String phone, String[] ids, int[] amounts) {
        Order o = newOrder(user, LocalDateTime.parse(orderTime, TIME));
        o.state = state;
        o.paymentMode = payment;
        o.phone = phone;
        for (int i = 0; i < ids.length; i++) {
            Line line = new Line();
            line.product = products.get(ids[i]);
            line.amount = amounts[i];
            o.lines.add(line);
        }
    }

    private Order newOrder(User user, LocalDateTime time) {
        Order o = new Order();
        o.id = String.valueOf(orders.size() + 1);
        o.orderno = "JSB" + time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id;
        o.username = user.username;
        o.orderTime = time.format(TIME);
        o.receiveTime = time.toLocalDate().plusDays(1).format(DAY);
        orders.add(o);
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            if (path.startsWith("image/")) {
                send(exchange, 200, "image/png", picture(path));
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                parseForm(rawQuery).forEach(form::putIfAbsent);
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String body;
            synchronized (this) {
                body = answer(path, form, base);
            }
            send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** A plain square picture for image/&lt;name&gt;/w/&lt;size&gt;, its colour taken from the name. */
    private static byte[] picture(String path) throws IOException {
        String[] parts = path.split("/");
        int size = 60;
        for (int i = 0; i + 1 < parts.length; i++) {
            if (parts[i].equals("w") && parts[i + 1].matches("\\d{1,4}")) {
                size = Math.max(1, Math.min(600, Integer.parseInt(parts[i + 1])));
            }
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(Math.floorMod(parts.length > 1 ? parts[1].hashCode() * 47 : 0, 360) / 360f, 0.45f, 0.85f);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String answer(String path, Map<String, String> f, String base) {
        try {
            Object data = call(path, f, base);
            if (data instanceof Ok) {
                return json(reply(true, ((Ok) data).msg, ((Ok) data).data));
            }
            return json(reply(true, "成功", data));
        } catch (Refused e) {
            return json(reply(false, e.getMessage(), ""));
        }
    }

    /** An answer with its own msg. */
    static class Ok {
        final String msg;
        final Object data;

        Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    private static Map<String, Object> reply(boolean code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private Object call(String path, Map<String, String> f, String base) throws Refused {
        switch (path) {
            case "passport/getregion": {
                List<Object> list = new ArrayList<>();
                for (String[] r : regions) {
                    if (r[1].equals(f.get("parentid")) && r[3].equals(f.get("type"))) {
                        list.add(obj("id", r[0], "parentid", r[1], "name", r[2], "type", r[3]));
                    }
                }
                return list;
            }
            case "passport/checkuser":
                if (users.containsKey(f.get("username"))) {
                    return new Ok("该用户名已存在", "");
                }
                throw new Refused("该手机号可以注册");
            case "passport/sendPassCode":
                if (users.containsKey(f.get("phone"))) {
                    throw new Refused("该手机号已注册");
                }
                return new Ok("验证码已发送", sendCode(regCodes, f.get("phone")));
            case "passport/sendCode":
                if (!users.containsKey(f.get("phone"))) {
                    throw new Refused("该手机号未注册");
                }
                return new Ok("验证码已发送", sendCode(pwdCodes, f.get("phone")));
            case "passport/save":
                checkRegistration(f);
                return new Ok("信息填写正确", "");
            case "passport/saveUser": {
                checkRegistration(f);
                String username = f.get("username");
                if (!present(f, "code") || !f.get("code").equals(regCodes.get(username))) {
                    throw new Refused("验证码错误");
                }
                regCodes.remove(username);
                User user = new User();
                user.username = username;
                user.password = f.get("password");
                user.shopname = f.get("shopname");
                user.contact = f.get("contact");
                user.district = f.get("district");
                user.address = f.get("address");
                user.early = f.get("early");
                user.late = f.get("late");
                user.promoter = f.getOrDefault("promoter", "");
                user.cellphone = username;
                users.put(username, user);
                return new Ok("注册成功", "");
            }
            case "passport/updatepassword": {
                String phone = f.get("phone");
                if (!users.containsKey(phone)) {
                    throw new Refused("该手机号未注册");
                }
                if (!present(f, "code") || !f.get("code").equals(pwdCodes.get(phone))) {
                    throw new Refused("验证码错误");
                }
                if (!present(f, "password")) {
                    throw new Refused("请输入新密码");
                }
                pwdCodes.remove(phone);
                users.get(phone).password = f.get("password");
                return new Ok("密码修改成功", "");
            }
            case "passport/login": {
                User user = users.get(f.get("username"));
                if (user == null || !user.password.equals(f.get("password"))) {
                    throw new Refused("用户名或密码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user.username);
                return new Ok("登录成功", obj("token", token));
            }
            default:
                return userCall(path, f, base, user(f));
        }
    }

    private Object userCall(String path, Map<String, String> f, String base, User user) throws Refused {
        switch (path) {
            case "user/userinfo": {
                int num = 0;
                for (Order o : orders) {
                    if (o.username.equals(user.username)) {
                        num++;
                    }
                }
                return obj("balance", user.balance, "username", user.username, "num", String.valueOf(num),
                        "address", user.address, "cellphone", user.cellphone, "early_time", user.early,
                        "score", user.score, "late_time", user.late, "shopname", user.shopname, "contact", user.contact);
            }
            case "user/update":
                for (String key : new String[] {"shopname", "contact", "address", "cellphone"}) {
                    if (!present(f, key)) {
                        throw new Refused("资料不完整");
                    }
                }
                user.shopname = f.get("shopname");
                user.contact = f.get("contact");
                user.address = f.get("address");
                user.cellphone = f.get("cellphone");
                return new Ok("资料修改成功", "");
            case "user/savedate":
                if (!present(f, "early") || !present(f, "late")) {
                    throw new Refused("请选择收货时间");
                }
                user.early = f.get("early");
                user.late = f.get("late");
                return new Ok("收货时间修改成功", "");
            case "home/getCategories": {
                List<Object> list = new ArrayList<>();
                for (String[] c : categories) {
                    list.add(obj("id", c[0], "name", c[1], "description", c[2],
                            "pic2", base + "image/category" + c[0] + "/w/60", "pic3", base + "image/category" + c[0] + "/w/120"));
                }
                return list;
            }
            case "home/getVarieties": {
                List<Object> list = new ArrayList<>();
                for (String[] v : varieties) {
                    if (v[1].equals(f.get("categoryid"))) {
                        list.add(obj("id", v[0], "categoryid", v[1], "name", v[2]));
                    }
                }
                return list;
            }
            case "home/getProducts": {
                List<Product> found = new ArrayList<>();
                String catid = f.getOrDefault("catid", "0");
                String varid = f.getOrDefault("varid", "0");
                for (Product p : products.values()) {
                    if ((catid.equals("0") || p.categoryid.equals(catid)) && (varid.equals("0") || p.varietyid.equals(varid))) {
                        found.add(p);
                    }
                }
                return goods(page(found, f), user, base);
            }
            case "home/search": {
                List<Product> found = new ArrayList<>();
                String name = f.getOrDefault("name", "").trim();
                for (Product p : products.values()) {
                    if (!name.isEmpty() && p.name.contains(name)) {
                        found.add(p);
                    }
                }
                if (found.isEmpty()) {
                    throw new Refused("没有找到相关商品");
                }
                return goods(found, user, base);
            }
            case "home/oftenbuy": {
                Set<Product> bought = new LinkedHashSet<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    if (o.username.equals(user.username) && o.state != -1) {
                        for (Line line : o.lines) {
                            bought.add(line.product);
                        }
                    }
                }
                return goods(page(new ArrayList<>(bought), f), user, base);
            }
            case "home/getCollects": {
                List<Product> found = new ArrayList<>();
                for (String id : user.collects.keySet()) {
                    found.add(products.get(id));
                }
                return goods(page(found, f), user, base);
            }
            case "home/addtocollect": {
                Product p = product(f);
                if (user.collects.containsKey(p.id)) {
                    throw new Refused("您已收藏过该商品");
                }
                user.collects.put(p.id, now().format(TIME));
                return new Ok("收藏成功", "");
            }
            case "shoppingcart/addtocart": {
                Product p = product(f);
                int amount;
                try {
                    amount = Integer.parseInt(f.getOrDefault("amount", ""));
                } catch (NumberFormatException e) {
                    throw new Refused("数量不正确");
                }
                if (amount < 0) {
                    throw new Refused("数量不正确");
                }
                if (p.outOfStock) {
                    throw new Refused("该商品补货中");
                }
                if (amount == 0) {
                    user.cart.remove(p.id);
                } else {
                    user.cart.put(p.id, amount);
                }
                return new Ok("购物车已更新", money(cartTotal(user)));
            }
            case "shoppingcart/getshoppingcart": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Integer> e : user.cart.entrySet()) {
                    Product p = products.get(e.getKey());
                    list.add(obj("id", p.id, "amount", String.valueOf(e.getValue()), "unit", p.unit, "price", money(p.cents),
                            "productid", p.id, "description", p.description, "name", p.name, "image", image(base, p)));
                }
                return list;
            }
            case "shoppingcart/delete": {
                Product p = product(f);
                if (user.cart.remove(p.id) == null) {
                    throw new Refused("购物车中没有该商品");
                }
                return new Ok("已从购物车清除", money(cartTotal(user)));
            }
            case "order/index":
                return obj("shopname", user.shopname, "contact", user.contact, "address", user.address,
                        "cellphone", user.cellphone, "early", user.early, "late", user.late, "systime", now().format(TIME));
            case "order/androidsave":
                return saveOrder(user, null, "");
            case "order/save":
                return saveOrder(user, day(f.get("receive_time")), f.getOrDefault("note", ""));
            case "order/updateinfo": {
                Order o = order(f, user);
                if (o.state != 0 && o.state != 5) { // open: submitted, or delivered awaiting payment
                    throw new Refused("该订单已不能修改");
                }
                o.receiveTime = day(f.get("receive_time"));
                o.note = f.getOrDefault("note", "");
                return new Ok("订单已更新", "");
            }
            case "order/submitpay": {
                Order o = order(f, user);
                int payment;
                try {
                    payment = Integer.parseInt(f.getOrDefault("payment", ""));
                } catch (NumberFormatException e) {
                    throw new Refused("支付方式不正确");
                }
                if (o.state == -1) {
                    throw new Refused("订单已取消");
                }
                o.paymentMode = payment;
                for (Line line : o.lines) {
                    user.cart.remove(line.product.id);
                }
                if (o.state == 5) {
                    o.state = 1;
                }
                return new Ok("订单提交成功", "");
            }
            case "order/cancel": {
                Order o = order(f, user);
                if (o.state != 0) {
                    throw new Refused("该订单不能取消");
                }
                o.state = -1;
                return new Ok("订单已取消", "");
            }
            case "order/detail": {
                Order o = order(f, user);
                List<Object> details = new ArrayList<>();
                for (Line line : o.lines) {
                    Product p = line.product;
                    details.add(obj("id", p.id, "name", p.name, "image", image(base, p), "amount", String.valueOf(line.amount),
                            "price", money(p.cents), "unit", p.unit, "description", p.description));
                }
                return obj("order", orderInfo(o), "orderdetails", details);
            }
            case "order/myorder": {
                String state = f.getOrDefault("state", "-1");
                List<Object> list = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    if (o.username.equals(user.username) && (state.equals("-1") || state.equals(String.valueOf(o.state)))) {
                        list.add(obj("id", o.id, "orderno", o.orderno, "receive_time", o.receiveTime, "order_time", o.orderTime,
                                "payment_mode", String.valueOf(o.paymentMode), "state", String.valueOf(o.state),
                                "score", String.valueOf(total(o) / 100), "phone", o.phone));
                    }
                }
                return list;
            }
            default:
                throw new Refused("没有这个接口: " + path);
        }
    }

    // ---- rules ----

    private String sendCode(Map<String, String> codes, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码 " + code);
        return "";
    }

    /** The form's required fields, and the number still free. */
    private void checkRegistration(Map<String, String> f) throws Refused {
        if (!present(f, "username")) {
            throw new Refused("请输入手机号码");
        }
        if (users.containsKey(f.get("username"))) {
            throw new Refused("该用户名已存在");
        }
        String[][] required = {{"password", "请输入密码"}, {"shopname", "请输入店名"}, {"contact", "请输入联系人姓名"},
            {"district", "请选择区"}, {"address", "请输入地址"}, {"early", "请选择最早收货时间"}, {"late", "请选择最晚收货时间"}};
        for (String[] r : required) {
            if (!present(f, r[0])) {
                throw new Refused(r[1]);
            }
        }
    }

    private Object saveOrder(User user, String receiveTime, String note) throws Refused {
        if (user.cart.isEmpty()) {
            throw new Refused("购物车是空的");
        }
        LocalDateTime now = now();
        Order o = newOrder(user, now);
        if (receiveTime != null) {
            o.receiveTime = receiveTime;
        }
        o.note = note;
        for (Map.Entry<String, Integer> e : user.cart.entrySet()) {
            Line line = new Line();
            line.product = products.get(e.getKey());
            line.amount = e.getValue();
            o.lines.add(line);
        }
        return new Ok("订单已生成", obj("systime", now.format(TIME), "order", orderInfo(o)));
    }

    private User user(Map<String, String> f) throws Refused {
        String username = tokens.get(f.getOrDefault("token", ""));
        if (username == null) {
            throw new Refused("登录已失效，请重新登录");
        }
        return users.get(username);
    }

    private Product product(Map<String, String> f) throws Refused {
        Product p = products.get(f.getOrDefault("productid", ""));
        if (p == null) {
            throw new Refused("没有这个商品");
        }
        return p;
    }

    private Order order(Map<String, String> f, User user) throws Refused {
        for (Order o : orders) {
            if (o.id.equals(f.get("orderid")) && o.username.equals(user.username)) {
                return o;
            }
        }
        throw new Refused("没有这个订单");
    }

    private static String day(String text) throws Refused {
        try {
            return java.time.LocalDate.parse(text == null ? "" : text.trim(), DAY).format(DAY);
        } catch (java.time.format.DateTimeParseException e) {
            throw new Refused("收货日期不正确");
        }
    }

    private static boolean present(Map<String, String> f, String key) {
        return f.get(key) != null && !f.get(key).trim().isEmpty();
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    /** At most "page" goods, skipping "offset" of them. */
    private static List<Product> page(List<Product> all, Map<String, String> f) {
        int size = number(f.get("page"), 10);
        int offset = number(f.get("offset"), 0);
        return all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + size));
    }

    private static int number(String text, int fallback) {
        try {
            return Math.max(0, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private List<Object> goods(List<Product> list, User user, String base) {
        List<Object> out = new ArrayList<>();
        for (Product p : list) {
            out.add(obj("id", p.id, "name", p.name, "image", image(base, p), "description", p.description,
                    "price", money(p.cents), "unit", p.unit, "collect", user.collects.getOrDefault(p.id, "0"),
                    "amount", String.valueOf(user.cart.getOrDefault(p.id, 0)), "short", p.outOfStock ? "1" : "0"));
        }
        return out;
    }

    private static String image(String base, Product p) {
        return base + "image/goods" + p.id + "/w/60";
    }

    private long cartTotal(User user) {
        long cents = 0;
        for (Map.Entry<String, Integer> e : user.cart.entrySet()) {
            cents += products.get(e.getKey()).cents * e.getValue();
        }
        return cents;
    }

    private static long total(Order o) {
        long cents = 0;
        for (Line line : o.lines) {
            cents += line.product.cents * line.amount;
        }
        return cents;
    }

    private static Map<String, Object> orderInfo(Order o) {
        return obj("id", o.id, "orderno", o.orderno, "order_time", o.orderTime, "receive_time", o.receiveTime,
                "total", money(total(o)), "payment_mode", String.valueOf(o.paymentMode), "state", String.valueOf(o.state));
    }

    private static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    // ---- JSON, written by hand ----

    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Boolean || value instanceof Number) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
