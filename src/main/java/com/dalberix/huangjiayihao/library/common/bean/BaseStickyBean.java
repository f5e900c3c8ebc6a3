package com.dalberix.huangjiayihao.library.common.bean;

public interface BaseStickyBean {

    /**
     * The value the sticky header groups by; its first character is the header letter.
     */
    String getStickyItem();
}
