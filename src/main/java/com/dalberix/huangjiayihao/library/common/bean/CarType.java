/*
 * Enumerates three car classes, declared in the order Cozy, Business, Luxury.
 */
package com.dalberix.huangjiayihao.library.common.bean;

public enum CarType {
    Cozy, Business, Luxury
}
