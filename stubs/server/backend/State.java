// Stand-in for the driver backend: its in-memory data, seeded from stubs/server/data.json, and its fare rules.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class State {
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] CAR_TYPES = {"Cozy", "Business", "Luxury"};

    public int tokenExpiresIn;
    public int withdrawWeekday;      // 1 Monday .. 7 Sunday
    public int withdrawDailyLimit;   // cents
    public Tariff tariff;
    public List<Driver> drivers;
    public List<Order> orders;
    public List<Record> balanceRecords;
    public JsonArray carBrands;
    public List<JsonObject> feedbacks = new ArrayList<>();

    public static class Driver {
        public int id;
        public String phoneNumber, password, withdrawPassword, name, idCard, city, headPortraitImg;
        public String driverType, driverStatus, auditStatus;   // DriverType, DriverStatus, AuditStatus names
        public CarInfo carInfo;
        public int balance;                                     // cents
        public ServiceScore serviceScore = new ServiceScore();
        public double longitude, latitude;
        public String address, driveCardImg, roadCardImg;
    }

    public static class CarInfo {
        public String carModel, carNo, carType;                 // carType "0".."2"
    }

    public static class ServiceScore {
        public int totalScoreCount;
        public double totalScoreValue;
    }

    public static class Order {
        public int id;
        public String orderNo, orderType, orderStatus, carType; // DriverOrderType, DriveOrderState, CarType names
        public String driverType;                               // the kind of driver that serves it
        public Integer driverId;
        public String customerName, customerPhoneNumber, remark, payBy, cancelGrounds;
        public boolean customerIsUser;
        public int userId;
        public String startAddress, endAddress;
        public double startLongitude, startDimension, endLongitude, endDimension;
        public String reservationDataTime, grabTime, startDateTime, endDateTime;
        public String drivingDistance, lowSpeedTime;            // metres, minutes
        public String estimateAmount, settlementAmount;         // yuan
        public int integral;
    }

    public static class Record {
        public int id, driverId;
        public String creationTime;
        public int balanceRecordType;                           // 0 income, 1 expense
        public int balanceSources;                              // 0 order income, 1 withdrawal, 2 reward, 3 recharge
        public int changeValue, currentBalance, changedBalance; // cents: change, balance before, balance after
    }

    public static class Tariff {
        public Map<String, SpecialCar> specialCar;
        public List<String[]> rushHours;                        // ["HH:mm", "HH:mm"]
        public Chauffeur chauffeur;
        public double integralPerYuan;
    }

    public static class SpecialCar {
        public double startPrice, startKm, unitKmPrice, lowSpeedUnitMinutePrice, rushHourIncrease;
    }

    public static class Chauffeur {
        public double startKm, unitKmPrice;
        public List<Period> periods;
    }

    public static class Period {
        public String from, to;                                 // "HH:mm", to may be "24:00"
        public double startPrice;
    }

    static State load(Path file) throws IOException {
        State s = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), State.class);
        for (Order o : s.orders) {
            o.reservationDataTime = resolve(o.reservationDataTime);
            o.grabTime = resolve(o.grabTime);
            o.startDateTime = resolve(o.startDateTime);
            o.endDateTime = resolve(o.endDateTime);
            if (o.estimateAmount == null) {
                o.estimateAmount = s.estimate(o);
            }
        }
        for (Record r : s.balanceRecords) {
            r.creationTime = resolve(r.creationTime);
        }
        s.balanceRecords.sort(Comparator.comparing((Record r) -> r.creationTime).reversed());
        for (Driver d : s.drivers) {
            // walk back from the driver's balance, newest record first
            int after = d.balance;
            for (Record r : s.balanceRecords) {
                if (r.driverId == d.id) {
                    r.changedBalance = after;
                    r.currentBalance = after - r.changeValue;
                    after = r.currentBalance;
                }
            }
        }
        return s;
    }

    /** Seed times are written relative to the start: "now", "now+90m", "now-2d", "now-3h". */
    static String resolve(String t) {
        if (t == null || !t.startsWith("now")) {
            return t;
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        if (t.length() > 3) {
            long n = Long.parseLong(t.substring(3, t.length() - 1));
            char unit = t.charAt(t.length() - 1);
            now = unit == 'd' ? now.plusDays(n) : unit == 'h' ? now.plusHours(n) : now.plusMinutes(n);
        }
        return now.format(FMT);
    }

    static LocalDateTime time(String t) {
        if (t == null || t.isEmpty()) {
            return LocalDateTime.now();
        }
        try {
            return LocalDateTime.parse(t.replace('T', ' ').substring(0, Math.min(19, t.length())), FMT);
        } catch (RuntimeException e) {
            throw new BackendServer.Fail("时间格式错误");
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Special-car fare: start price covering startKm, then per km, low-speed per minute, rush-hour increase. */
    JsonObject specialFare(String carType, double metres, double lowMinutes, String start) {
        String name = carType != null && carType.matches("\\d") && Integer.parseInt(carType) < CAR_TYPES.length
                ? CAR_TYPES[Integer.parseInt(carType)] : carType;
        SpecialCar t = name == null ? null : tariff.specialCar.get(name);
        if (t == null) {
            throw new BackendServer.Fail("未知车型");
        }
        String hm = time(start).toLocalTime().toString().substring(0, 5);
        boolean rush = false;
        for (String[] h : tariff.rushHours) {
            rush |= hm.compareTo(h[0]) >= 0 && hm.compareTo(h[1]) < 0;
        }
        double km = metres / 1000;
        double increase = rush ? t.rushHourIncrease : 0;
        double total = t.startPrice + Math.max(0, km - t.startKm) * t.unitKmPrice + lowMinutes * t.lowSpeedUnitMinutePrice + increase;
        return price(km, rush, lowMinutes, t.lowSpeedUnitMinutePrice, increase, t.startPrice, total, t.unitKmPrice);
    }

    /** Chauffeur fare: the start price of the period the trip starts in covers startKm, then per km. */
    JsonObject chauffeurFare(double metres, String start) {
        Chauffeur c = tariff.chauffeur;
        String hm = time(start).toLocalTime().toString().substring(0, 5);
        double startPrice = 0;
        for (Period p : c.periods) {
            if (hm.compareTo(p.from) >= 0 && hm.compareTo(p.to) < 0) {
                startPrice = p.startPrice;
            }
        }
        double km = metres / 1000;
        double total = startPrice + Math.max(0, km - c.startKm) * c.unitKmPrice;
        return price(km, false, 0, 0, 0, startPrice, total, c.unitKmPrice);
    }

    private JsonObject price(double km, boolean rush, double low, double lowPrice, double increase, double start, double total, double unit) {
        JsonObject r = new JsonObject();
        r.addProperty("drivingDistanceKm", round2(km));
        r.addProperty("isWorkRushHourTime", rush);
        r.addProperty("lowSpeedTime", low);
        r.addProperty("lowSpeedUnitMinutePrice", lowPrice);
        r.addProperty("startIncreasePrice", increase);
        r.addProperty("startPrice", start);
        r.addProperty("totalIntegral", Math.floor(round2(total) * tariff.integralPerYuan));
        r.addProperty("totalPrice", round2(total));
        r.addProperty("unitKmPrice", unit);
        return r;
    }

    /** The fare for the straight line from start to end, at the reservation time or now. */
    String estimate(Order o) {
        double metres = distance(o.startDimension, o.startLongitude, o.endDimension, o.endLongitude);
        JsonObject p = "ChauffeurDrive".equals(o.driverType) ? chauffeurFare(metres, o.reservationDataTime)
                : specialFare(o.carType, metres, 0, o.reservationDataTime);
        return String.format("%.2f", p.get("totalPrice").getAsDouble());
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
