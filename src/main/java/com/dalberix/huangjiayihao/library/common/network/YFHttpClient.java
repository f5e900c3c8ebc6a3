/*
 * Declares every backend call the driver app makes. The token calls and getCarBranches hand the
 * raw response text to an xUtils RequestCallBack. All other calls answer through a YFAjaxCallBack
 * typed by the call's result. init must run first so that calls have a base URL, and the token
 * stored by setAuthToken is what YFHttpClientImpl attaches to later requests. uploadFile reports
 * through its own listener, and the path it delivers is what changeHeadPhoto and submitAudit take
 * as image paths.
 */
package com.dalberix.huangjiayihao.library.common.network;

import android.content.Context;

import com.dalberix.huangjiayihao.library.common.bean.AuthToken;
import com.dalberix.huangjiayihao.library.common.bean.CarInfo;
import com.dalberix.huangjiayihao.library.common.bean.DriveOrderState;
import com.dalberix.huangjiayihao.library.common.bean.DriverOrderType;
import com.dalberix.huangjiayihao.library.common.bean.DriverStatus;
import com.dalberix.huangjiayihao.library.common.bean.DriverUserInfo;
import com.dalberix.huangjiayihao.library.common.bean.PhoneValidCode;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/**
 * The backend calls. Callbacks whose result type belongs to the app are declared YFAjaxCallBack<?>,
 * since the library does not see the app's beans.
 */
public interface YFHttpClient {

    /**
     * onUpload receives the result string the server returns for the file; onError receives the
     * failure message.
     */
    interface OnFileUploadListner {
        void onUpload(String uploadedPath);

        void onError(String error);
    }

    void init(Context context, String baseUrl, boolean debug);

    AuthToken getAuthToken();

    void setAuthToken(AuthToken token);

    /**
     * tokenUrl is used whole, apart from the base URL given to init, so token requests may go to a
     * different host.
     */
    void outhByPassword(String tokenUrl, String username, String password, RequestCallBack<String> cb);

    void outhByCode(String tokenUrl, String phone, String validCode, RequestCallBack<String> cb);

    void refreshAuth(String tokenUrl, String refreshToken, RequestCallBack<String> cb);

    void getCurrentDriverLoginInformations(YFAjaxCallBack<DriverUserInfo> cb);

    void generatePhoneNumberToken(String phone, String userType, YFAjaxCallBack<PhoneValidCode> cb);

    void registerByPhoneToken(String phone, String validCode, String userType, int source, YFAjaxCallBack<PhoneValidCode> cb);

    void verifyPhoneNumberToken(String phone, String validCode, YFAjaxCallBack<String> cb);

    void changePasswordByPhoneToken(String phone, String validCode, String newPassword, YFAjaxCallBack<Object> cb);

    void changePasswordByOldPass(String oldPassword, String newPassword, YFAjaxCallBack<Boolean> cb);

    void updateWorkStatus(DriverStatus status, YFAjaxCallBack<Object> cb);

    void updateUserCoordinates(double lng, double lat, String address, YFAjaxCallBack<?> cb);

    /**
     * In YFHttpClientImpl the order type goes out as its enum name and states as a JSON array,
     * because json() passes values through gson.
     */
    void getDriverDrivingOrderList(int maxCount, DriverOrderType type, List<DriveOrderState> states, YFAjaxCallBack<?> cb);

    void getGrabDrivingOrderList(int maxCount, DriverOrderType type, YFAjaxCallBack<?> cb);

    void grabDrivingOrder(String orderNo, YFAjaxCallBack<?> cb);

    void getDrivingOrderDetail(String orderNo, YFAjaxCallBack<?> cb);

    void beginOrEndDrivingOrder(String orderNo, int beginOrEnd, int distance, int lowSpeedTime, int amount, int integral, YFAjaxCallBack<Object> cb);

    /**
     * Differs from beginOrEndDrivingOrder by sending an address and coordinates in place of
     * lowSpeedTime.
     */
    void beginOrEndDrivingOrder2(String orderNo, int beginOrEnd, int distance, String address, double lng, double lat, int amount, int integral, YFAjaxCallBack<Object> cb);

    void cancelDrivingOrder(String orderNo, String reason, YFAjaxCallBack<Object> cb);

    void getChauffeurDriveDenominatedDetails(String distance, String startDateTime, YFAjaxCallBack<?> cb);

    void getSpecialTrainDenominatedDetails(String carType, String distance, String lowSpeedTime, String startDateTime, YFAjaxCallBack<?> cb);

    void getBalanceRecordPagedList(int maxCount, int skipCount, int type, String startDateTime, String endDateTime, YFAjaxCallBack<?> cb);

    void withDrawApplyDetail(YFAjaxCallBack<?> cb);

    void applyWithDraw(String accountName, String bankCardNo, int amount, String withdrawPassword, YFAjaxCallBack<Boolean> cb);

    void uploadFile(String localPath, OnFileUploadListner listener);

    void changeHeadPhoto(String uploadedPath, YFAjaxCallBack<Object> cb);

    /**
     * Takes the same items RegManager collects (name, ID card, city, car), plus a driver kind and
     * two uploaded image paths.
     */
    void submitAudit(String name, String idCard, String city, int kind, CarInfo carInfo, String driveCardPath, String roadCardPath, YFAjaxCallBack<Object> cb);

    void addFeedBack(int type, String orderNo, String content, YFAjaxCallBack<Object> cb);

    /**
     * Has no parameters beyond the callback; in YFHttpClientImpl it goes out as a GET with no
     * body.
     */
    void getCarBranches(RequestCallBack<String> cb);
}
