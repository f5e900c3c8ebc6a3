/*
 * Implements the backend calls over HttpURLConnection. Each public call either builds a JSON body
 * with json() and hands it to post, or builds a form string and hands it to raw. Both queue a task
 * on mExecutor that opens a connection through open (timeouts plus a Bearer header), writes and
 * reads through send, and posts the outcome to mHandler so callbacks run on the main thread. post
 * unwraps the success/result/error envelope into onReceiveData or onReceiveError, while raw passes
 * the body through and judges only the HTTP status. The single instance shares its base URL, debug
 * flag and token with every thread.
 */
package com.dalberix.huangjiayihao.library.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalberix.huangjiayihao.library.common.bean.AuthToken;
import com.dalberix.huangjiayihao.library.common.bean.CarInfo;
import com.dalberix.huangjiayihao.library.common.bean.DriveOrderState;
import com.dalberix.huangjiayihao.library.common.bean.DriverOrderType;
import com.dalberix.huangjiayihao.library.common.bean.DriverStatus;
import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.dalberix.huangjiayihao.library.common.bean.PhoneValidCode;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each call is one HTTP request on a worker thread; its callback runs on the main thread. API calls
 * post JSON to baseUrl + method name and get {"success", "result", "error": {"message"}} back.
 */
public class YFHttpClientImpl implements YFHttpClient {

    private static final String TAG = "YFHttpClient";
    /**
     * One Gson instance is shared by all worker threads, which works because Gson instances are
     * thread-safe.
     */
    private static final Gson GSON = new Gson();
    private static YFHttpClientImpl sInstance;

    /**
     * A cached pool starts a new thread whenever none is idle, so requests run concurrently and
     * their callbacks may arrive in a different order from the calls.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper; every callback is posted here and never runs on a worker.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read on every call. Before init it is null, so a URL such as nullgetCarBranches fails to
     * parse and the call ends in its error callback.
     */
    private String mBaseUrl;
    private boolean mDebug;
    /**
     * volatile because the main thread sets it while worker threads read it in open.
     */
    private volatile AuthToken mAuthToken;

    public static synchronized YFHttpClientImpl getInstance() {
        if (sInstance == null) {
            sInstance = new YFHttpClientImpl();
        }
        return sInstance;
    }

    @Override
    public void init(Context context, String baseUrl, boolean debug) {
        // context is not kept. The base URL is joined directly to method names, so it must end
        // with its own separator.
        mBaseUrl = baseUrl;
        mDebug = debug;
    }

    @Override
    public AuthToken getAuthToken() {
        return mAuthToken;
    }

    @Override
    public void setAuthToken(AuthToken token) {
        mAuthToken = token;
    }

    @Override
    public void outhByPassword(String tokenUrl, String username, String password, RequestCallBack<String> cb) {
        // The body is form-encoded, with each value passed through encode; the token response
        // comes back as raw text for the caller to parse.
        raw(tokenUrl, "grant_type=password&username=" + encode(username) + "&password=" + encode(password), cb);
    }

    @Override
    public void outhByCode(String tokenUrl, String phone, String validCode, RequestCallBack<String> cb) {
        raw(tokenUrl, "grant_type=phone_code&phone=" + encode(phone) + "&code=" + encode(validCode), cb);
    }

    @Override
    public void refreshAuth(String tokenUrl, String refreshToken, RequestCallBack<String> cb) {
        raw(tokenUrl, "grant_type=refresh_token&refresh_token=" + encode(refreshToken), cb);
    }

    @Override
    public void getCarBranches(RequestCallBack<String> cb) {
        // A null form makes send skip the body, so this request goes out as a GET.
        raw(mBaseUrl + "getCarBranches", null, cb);
    }

    @Override
    public void getCurrentDriverLoginInformations(YFAjaxCallBack<DriverUserInfo> cb) {
        // json() with no pairs gives {}, so this is still a POST, with an empty object as its
        // body.
        post("getCurrentDriverLoginInformations", json(), cb);
    }

    @Override
    public void generatePhoneNumberToken(String phone, String userType, YFAjaxCallBack<PhoneValidCode> cb) {
        post("generatePhoneNumberToken", json("phoneNumber", phone, "userType", userType), cb);
    }

    @Override
    public void registerByPhoneToken(String phone, String validCode, String userType, int source, YFAjaxCallBack<PhoneValidCode> cb) {
        post("registerByPhoneToken", json("phoneNumber", phone, "token", validCode, "userType", userType, "source", source), cb);
    }

    @Override
    public void verifyPhoneNumberToken(String phone, String validCode, YFAjaxCallBack<String> cb) {
        post("verifyPhoneNumberToken", json("phoneNumber", phone, "token", validCode), cb);
    }

    @Override
    public void changePasswordByPhoneToken(String phone, String validCode, String newPassword, YFAjaxCallBack<Object> cb) {
        post("changePasswordByPhoneToken", json("phoneNumber", phone, "token", validCode, "newPassword", newPassword), cb);
    }

    @Override
    public void changePasswordByOldPass(String oldPassword, String newPassword, YFAjaxCallBack<Boolean> cb) {
        post("changePasswordByOldPass", json("oldPassword", oldPassword, "newPassword", newPassword), cb);
    }

    @Override
    public void updateWorkStatus(DriverStatus status, YFAjaxCallBack<Object> cb) {
        post("updateWorkStatus", json("driverStatus", status), cb);
    }

    @Override
    public void updateUserCoordinates(double lng, double lat, String address, YFAjaxCallBack<?> cb) {
        post("updateUserCoordinates", json("longitude", lng, "latitude", lat, "address", address), cb);
    }

    @Override
    public void getDriverDrivingOrderList(int maxCount, DriverOrderType type, List<DriveOrderState> states, YFAjaxCallBack<?> cb) {
        post("getDriverDrivingOrderList", json("maxResultCount", maxCount, "orderType", type, "orderStatus", states), cb);
    }

    @Override
    public void getGrabDrivingOrderList(int maxCount, DriverOrderType type, YFAjaxCallBack<?> cb) {
        post("getGrabDrivingOrderList", json("maxResultCount", maxCount, "orderType", type), cb);
    }

    @Override
    public void grabDrivingOrder(String orderNo, YFAjaxCallBack<?> cb) {
        post("grabDrivingOrder", json("orderNo", orderNo), cb);
    }

    @Override
    public void getDrivingOrderDetail(String orderNo, YFAjaxCallBack<?> cb) {
        post("getDrivingOrderDetail", json("orderNo", orderNo), cb);
    }

    @Override
    public void beginOrEndDrivingOrder(String orderNo, int beginOrEnd, int distance, int lowSpeedTime, int amount, int integral, YFAjaxCallBack<Object> cb) {
        post("beginOrEndDrivingOrder", json("orderNo", orderNo, "beginOrEnd", beginOrEnd, "drivingDistance", distance,
                "lowSpeedTime", lowSpeedTime, "settlementAmount", amount, "integral", integral), cb);
    }

    @Override
    public void beginOrEndDrivingOrder2(String orderNo, int beginOrEnd, int distance, String address, double lng, double lat, int amount, int integral, YFAjaxCallBack<Object> cb) {
        post("beginOrEndDrivingOrder2", json("orderNo", orderNo, "beginOrEnd", beginOrEnd, "drivingDistance", distance, "address", address,
                "longitude", lng, "latitude", lat, "settlementAmount", amount, "integral", integral), cb);
    }

    @Override
    public void cancelDrivingOrder(String orderNo, String reason, YFAjaxCallBack<Object> cb) {
        post("cancelDrivingOrder", json("orderNo", orderNo, "cancelGrounds", reason), cb);
    }

    @Override
    public void getChauffeurDriveDenominatedDetails(String distance, String startDateTime, YFAjaxCallBack<?> cb) {
        post("getChauffeurDriveDenominatedDetails", json("drivingDistance", distance, "startDateTime", startDateTime), cb);
    }

    @Override
    public void getSpecialTrainDenominatedDetails(String carType, String distance, String lowSpeedTime, String startDateTime, YFAjaxCallBack<?> cb) {
        post("getSpecialTrainDenominatedDetails", json("carType", carType, "drivingDistance", distance,
                "lowSpeedTime", lowSpeedTime, "startDateTime", startDateTime), cb);
    }

    @Override
    public void getBalanceRecordPagedList(int maxCount, int skipCount, int type, String startDateTime, String endDateTime, YFAjaxCallBack<?> cb) {
        post("getBalanceRecordPagedList", json("maxResultCount", maxCount, "skipCount", skipCount, "balanceRecordType", type,
                "startDateTime", startDateTime, "endDateTime", endDateTime), cb);
    }

    @Override
    public void withDrawApplyDetail(YFAjaxCallBack<?> cb) {
        post("withDrawApplyDetail", json(), cb);
    }

    @Override
    public void applyWithDraw(String accountName, String bankCardNo, int amount, String withdrawPassword, YFAjaxCallBack<Boolean> cb) {
        post("applyWithDraw", json("accountName", accountName, "bankCardNo", bankCardNo, "amount", amount,
                "withdrawPassword", withdrawPassword), cb);
    }

    @Override
    public void uploadFile(String localPath, final OnFileUploadListner listener) {
        // The file goes through post as raw bytes and its result is read as a String. onUpload
        // receives the result and onError the message, so listener must not be null.
        post("uploadFile", new File(localPath), new YFAjaxCallBack<String>() {
            @Override
            public Class<?> getResultClass() {
                return String.class;
            }

            @Override
            public void onReceiveData(String data, String msg) {
                listener.onUpload(data);
            }

            @Override
            public void onReceiveError(String data, String msg) {
                listener.onError(msg);
            }
        });
    }

    @Override
    public void changeHeadPhoto(String uploadedPath, YFAjaxCallBack<Object> cb) {
        post("changeHeadPhoto", json("headPortraitImg", uploadedPath), cb);
    }

    @Override
    public void submitAudit(String name, String idCard, String city, int kind, CarInfo carInfo, String driveCardPath, String roadCardPath, YFAjaxCallBack<Object> cb) {
        post("submitAudit", json("name", name, "idCard", idCard, "city", city, "driverType", kind, "carInfo", carInfo,
                "driveCardImg", driveCardPath, "roadCardImg", roadCardPath), cb);
    }

    @Override
    public void addFeedBack(int type, String orderNo, String content, YFAjaxCallBack<Object> cb) {
        post("addFeedBack", json("type", type, "orderNo", orderNo, "content", content), cb);
    }

    /** Keys and values in turn; values go through gson, so enums become their names. */
    private static JsonObject json(Object... keyValues) {
        JsonObject object = new JsonObject();
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
        // the caller's thread, and every key must be a String. A repeated key keeps only its last
        // value. Example: json("orderNo", "A1", "beginOrEnd", 1) gives
        // {"orderNo":"A1","beginOrEnd":1}.
        for (int i = 0; i < keyValues.length; i += 2) {
            object.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return object;
    }

    /** Posts body (a JsonObject, or a File sent as raw bytes) to baseUrl + method and answers cb from the envelope. */
    private void post(String method, final Object body, final YFAjaxCallBack<?> cb) {
        // The URL is fixed here on the calling thread, so a later init does not change a request
        // already queued.
        final String url = mBaseUrl + method;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // success and data keep these defaults unless the envelope reports success, so
                // every other outcome takes the error path.
                boolean success = false;
                Object data = null;
                String msg;
                try {
                    HttpURLConnection connection = open(url);
                    String reply;
                    if (body instanceof File) {
                        // An upload carries the file name in the X-File-Name header and sends the
                        // whole file, read into memory, as the body.
                        connection.setRequestProperty("X-File-Name", ((File) body).getName());
                        reply = send(connection, "application/octet-stream", readAll(new FileInputStream((File) body)));
                    } else {
                        reply = send(connection, "application/json; charset=utf-8", GSON.toJson((JsonElement) body).getBytes("UTF-8"));
                    }
                    // A reply that is not a JSON object, or one without success, throws here or at
                    // the success check. It is caught below and reported through onReceiveError
                    // with the exception text.
                    JsonObject envelope = JsonParser.parseString(reply).getAsJsonObject();
                    JsonElement error = envelope.get("error");
                    // msg is error.message when error is an object and empty otherwise; it is
                    // passed along even on success.
                    msg = error != null && error.isJsonObject() ? error.getAsJsonObject().get("message").getAsString() : "";
                    if (envelope.get("success").getAsBoolean()) {
                        if (cb != null) {
                            // getResultClass runs here on the worker thread. A missing or null
                            // result gives null data, not an error.
                            data = GSON.fromJson(envelope.get("result"), cb.getResultClass());
                        }
                        success = true;
                    }
                } catch (Exception e) {
                    msg = e.toString();
                }
                // With a null cb the request is still sent, but no one is told the outcome.
                if (cb != null) {
                    deliver(cb, success, data, msg);
                }
            }
        });
    }

    /**
     * The unchecked cast holds only when getResultClass matches the callback's T. Otherwise the
     * mismatch surfaces as a ClassCastException inside onReceiveData on the main thread.
     */
    private void deliver(final YFAjaxCallBack<?> cb, final boolean success, final Object data, final String msg) {
        mHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (success) {
                    ((YFAjaxCallBack<Object>) cb).onReceiveData(data, msg);
                } else {
                    // The message fills both arguments, so the data parameter of onReceiveError
                    // never carries a result body.
                    cb.onReceiveError(msg, msg);
                }
            }
        });
    }

    /** A form POST (or a GET when form is null) whose raw body goes to onSuccess on HTTP 200. */
    private void raw(final String url, final String form, final RequestCallBack<String> cb) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                HttpException error;
                try {
                    HttpURLConnection connection = open(url);
                    reply = send(connection, "application/x-www-form-urlencoded", form == null ? null : form.getBytes("UTF-8"));
                    // Only status 200 counts as success, so a 201 or a 401 fails with the reply
                    // body as the exception message. The status is cached from send, so this does
                    // not make a second request.
                    error = connection.getResponseCode() == 200 ? null : new HttpException(reply);
                } catch (IOException e) {
                    // Only IOException is caught; it becomes the failure whose message onFailure
                    // receives.
                    error = new HttpException(e);
                }
                // Copied into final locals so that the main-thread Runnable can capture them.
                final String result = reply;
                final HttpException failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            cb.onSuccess(new ResponseInfo<String>(result));
                        } else {
                            cb.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Every request gets 15-second connect and read timeouts. When one runs out, the resulting
     * IOException takes the caller's error path.
     */
    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // The volatile field is read once, so the null check and the header use the same token
        // even if it changes in between. Example: access token abc sends "Authorization: Bearer
        // abc".
        AuthToken token = mAuthToken;
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token.getAccess_token());
        }
        return connection;
    }

    /** Sends body as a POST (none: a GET) and returns the reply, error replies included. */
    private String send(HttpURLConnection connection, String contentType, byte[] body) throws IOException {
        // Without a body no method is set, so HttpURLConnection uses its default, GET.
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = connection.getResponseCode();
        // Statuses of 400 and above are read from the error stream so the server's error body
        // reaches the caller; a missing error stream gives an empty reply.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String reply = in == null ? "" : new String(readAll(in), "UTF-8");
        // Debug logging prints the URL, the status and the full reply, token responses included.
        if (mDebug) {
            Log.d(TAG, connection.getURL() + " " + code + " " + reply);
        }
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Closes the stream it reads, so callers pass only streams they no longer need.
        in.close();
        return out.toByteArray();
    }

    private static String encode(String value) {
        try {
            // Every JVM must support UTF-8, so the catch only satisfies the checked exception. A
            // null value throws from URLEncoder. Example: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
