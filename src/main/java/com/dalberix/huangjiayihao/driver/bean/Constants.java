/*
 * Builds the OAuth token and app API addresses from one base host, and defines a low-speed
 * threshold.
 */
package com.dalberix.huangjiayihao.driver.bean;

public interface Constants {
    String SERVEL_URL_IMAGE = "http://driver-api.example:13327";
    String OUTH_URL = SERVEL_URL_IMAGE + "/OAuth/Token";
    String SERVER_URL = SERVEL_URL_IMAGE + "/api/services/app/";

    int LOW_SPEED = 12;
}
