/*
 * Carries the one position value for opening customer service, and prints it as position:N for
 * logs.
 */
package com.dorrivan.integrate.bean;

/**
 * 客服参数；position 为打开客服的位置，3 为VIP客服入口。
 */
public class CustomerServiceParams {

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "position:" + position;
    }
}
