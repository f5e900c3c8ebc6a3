/*
 * Result with a single public flag, isRegistered.
 */
package com.dalberix.huangjiayihao.library.common.bean;

public class PhoneValidCode {

    public boolean isRegistered;
}
