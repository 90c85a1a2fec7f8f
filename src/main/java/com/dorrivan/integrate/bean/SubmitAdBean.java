/*
 * Holds one ad-conversion report and turns it into signed JSON. Callers fill the fields through
 * setters, then getTrackData writes every field through its getter, so unset strings become "".
 * The sign is computed on each getSign call, not stored: eleven of the fields are sorted by key,
 * punctuation-filtered, joined, suffixed with appKey and hashed with MD5.
 */
package com.dorrivan.integrate.bean;

import com.dorrivan.integrate.util.CryptogramUtil;

import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAdBean {

    private String gameId;//	游戏id
    private String appKey;
    /**
     * Defaults apply when the caller never sets these.
     */
    private String convType = "MOBILEAPP_COST";//转化类型	可选（默认MOBILEAPP_COST）
    private String appType = "android";//app端类型 	可选（默认android）
    private String device1;//设备标识
    private String device2;
    private String device3;
    private String oaid;
    private String packageName;
    private String osVersion;//系统版本
    private String resolution;//分辨率
    private String manufacturer;//	品牌
    private String deviceType;//	型号
    private String carrier;//运营商编号
    private String networkType;//网络类型
    private String ip;
    private String ver = "3";//监测码版本
    private String time;//时间戳
    private String rmb;//支付金额
    private String currencyType = "RMB";//币种
    private String orderNumber;//订单ID
    private String sign;

    /**
     * Getters map null to "" so the JSON never carries null for these fields.
     */
    public String getGameId() {
        return gameId == null ? "":gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAppKey() {
        return appKey == null ? "":appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }




    public String getPackageName() {
        return packageName == null ? "":packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getConvType() {
        return convType;
    }

    public void setConvType(String convType) {
        this.convType = convType;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getDevice1() {
        return device1 == null ? "":device1;
    }

    public void setDevice1(String device1) {
        this.device1 = device1;
    }

    public String getDevice2() {
        return device2 == null ? "":device2;
    }

    public void setDevice2(String device2) {
        this.device2 = device2;
    }

    public String getDevice3() {
        return device3 == null ? "":device3;
    }

    public void setDevice3(String device3) {
        this.device3 = device3;
    }


    public String getOaid() {
        return oaid == null ? "":oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getOsVersion() {
        return osVersion == null ? "":osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getResolution() {
        return resolution == null ? "":resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getManufacturer() {
        return manufacturer == null ? "":manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getDeviceType() {
        return deviceType == null ? "":deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getCarrier() {
        return carrier == null ? "":carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getNetworkType() {
        return networkType == null ? "":networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getIp() {
        return ip == null ? "":ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTime() {
        return time == null ? "":time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Computed from the current field values each time; the sign field is not read.
     */
    public String getSign() {
        return signParams();
    }


    public String getRmb() {
        return rmb == null ? "":rmb;
    }

    public void setRmb(String rmb) {
        this.rmb = rmb;
    }

    public String getCurrencyType() {
        return currencyType == null ? "":currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getOrderNumber() {
        return orderNumber == null ? "":orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * TreeMap orders the keys as app_name, app_type, conv_type, currency_type, device1..3,
     * game_id, order_number, rmb, time. oaid, os_version, resolution, manufacturer, device_type,
     * carrier, network_type, ip and ver are sent but not signed.
     */
    private String signParams() {
        //sort params
        TreeMap<String, String> map = new TreeMap<>();

        map.put("game_id", gameId);
        map.put("app_name", packageName);
        map.put("conv_type", convType);
        map.put("app_type", appType);
        map.put("device1", device1);
        map.put("device2", device2);
        map.put("device3", device3);

        map.put("time", time);
        map.put("rmb", rmb);
        map.put("currency_type", currencyType);
        map.put("order_number", orderNumber);

        StringBuilder sb = new StringBuilder();
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            String value = map.get(key);
            value = StringFilter(value);
            sb.append(value);
        }

        // appKey is appended unfiltered, and a null appKey appends the text "null". Example:
        // packageName "a.b", gameId "12", defaults kept, appKey "k" gives
        // MD5("a.bandroidMOBILEAPP_COSTRMB12k").
        sb.append(appKey);
        String keySort = sb.toString();

        //sign md5
        return CryptogramUtil.encryptMD5(keySort);
    }


    private String StringFilter(String str) {
        // unset fields are sent as "", so they are signed as ""
        if (str == null) {
            return "";
        }
        // Removes the listed ASCII and full-width punctuation; "." and "_" are not listed and
        // survive.
        String regEx = "[`~!@#$^&*+|''<>/?~！@#￥%……&*（）——+|【】‘；”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        String after = m.replaceAll("");
        // Only plain spaces are removed, so "a b!" becomes "ab" while tabs remain.
        after = after.replace(" ", "");
        return after;
    }


    /**
     * The JSON carries the unfiltered getter values while the sign covers filtered ones. getSign
     * is called last, so the sign matches the state at this call. A JSONException is only printed,
     * and the JSON built so far is returned.
     */
    public String getTrackData(){

        JSONObject json = new JSONObject();
        try {
            json.put("game_id",getGameId());
            json.put("app_name",getPackageName());
            json.put("conv_type",getConvType());
            json.put("app_type",getAppType());
            json.put("device1",getDevice1());
            json.put("device2",getDevice2());
            json.put("device3",getDevice3());
            json.put("oaid",getOaid());
            json.put("os_version",getOsVersion());
            json.put("resolution",getResolution());
            json.put("manufacturer",getManufacturer());
            json.put("device_type",getDeviceType());
            json.put("carrier",getCarrier());

            json.put("network_type",getNetworkType());
            json.put("ip",getIp());

            json.put("time",getTime());
            json.put("rmb",getRmb());
            json.put("currency_type",getCurrencyType());
            json.put("order_number",getOrderNumber());
            json.put("ver",getVer());
            json.put("sign",getSign());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
