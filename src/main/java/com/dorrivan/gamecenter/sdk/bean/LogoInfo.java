package com.dorrivan.gamecenter.sdk.bean;

/**
 * 退出框广告配置
 * <p>ad_bbs is the forum URL, ad_link the link opened when the logo is tapped, ad_img the logo
 * image that is downloaded.</p>
 */
public class LogoInfo {

    private String bbsUrl;
    private String imageUrl;
    private String logoUrl;

    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setAdBbs(String adBbs) {
        this.bbsUrl = adBbs;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * ad_link is stored here, so getImageUrl returns the link, not the image.
     */
    public void setAdLink(String adLink) {
        this.imageUrl = adLink;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * ad_img goes into logoUrl, so getLogoUrl returns the image URL.
     */
    public void setAdImg(String adImg) {
        this.logoUrl = adImg;
    }
}
