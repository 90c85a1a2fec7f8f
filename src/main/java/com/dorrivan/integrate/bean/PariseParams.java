/*
 * Holds one URL of the page to be liked. It can only be set, and is read back only through
 * toString.
 */
package com.dorrivan.integrate.bean;

/**
 * 点赞参数
 */
public class PariseParams {

    private String mainFaceUrl;//要点赞的主页地址

    public void setMainFaceUrl(String mainFaceUrl) {
        this.mainFaceUrl = mainFaceUrl;
    }

    @Override
    public String toString() {
        return "mainFaceUrl:" + mainFaceUrl;
    }
}
