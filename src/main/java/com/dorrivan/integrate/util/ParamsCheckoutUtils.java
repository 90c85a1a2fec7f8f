/*
 * Validates pay and role-submit parameters before the SDK uses them, checking fields in a fixed
 * order and stopping at the first failure. That failure's message is logged and toasted through
 * LogUtil.toast, and the method returns false, so a caller learns of one problem per call even
 * when several fields are wrong.
 */
package com.dorrivan.integrate.util;

import android.app.Activity;
import android.text.TextUtils;

import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;

/**
 * Checks the fields the SDK reads; each failed check shows its own message and returns false.
 */
public class ParamsCheckoutUtils {

    public static boolean checkoutPay(Activity activity, PayParams params) {
        if (params == null) {
            return fail(activity, "支付参数不能为空");
        }
        if (TextUtils.isEmpty(params.getOrderId())) {
            return fail(activity, "支付参数错误：订单号orderId不能为空");
        }
        if (TextUtils.isEmpty(params.getProductId())) {
            return fail(activity, "支付参数错误：商品id productId不能为空");
        }
        if (TextUtils.isEmpty(params.getProductName())) {
            return fail(activity, "支付参数错误：商品名称productName不能为空");
        }
        if (TextUtils.isEmpty(params.getRoleId())) {
            return fail(activity, "支付参数错误：角色id roleId不能为空");
        }
        if (TextUtils.isEmpty(params.getServerId())) {
            return fail(activity, "支付参数错误：服务器id serverId不能为空");
        }
        // Money is text in yuan; see isPositiveNumber for what passes.
        if (!isPositiveNumber(params.getMoney())) {
            return fail(activity, "支付参数错误：支付金额money须为大于0的数字（单位：元）");
        }
        return true;
    }

    public static boolean checkoutSetData(Activity activity, SubmitExtraDataParams params) {
        if (params == null) {
            return fail(activity, "提交信息参数不能为空");
        }
        if (TextUtils.isEmpty(params.getRoleId())) {
            return fail(activity, "提交信息参数错误：角色id roleId不能为空");
        }
        if (TextUtils.isEmpty(params.getRoleName())) {
            return fail(activity, "提交信息参数错误：角色名roleName不能为空");
        }
        if (TextUtils.isEmpty(params.getRoleLevel())) {
            return fail(activity, "提交信息参数错误：角色等级roleLevel不能为空");
        }
        if (TextUtils.isEmpty(params.getServerName())) {
            return fail(activity, "提交信息参数错误：服务器名serverName不能为空");
        }
        // Only 1 to 4 pass (enter game, create role, level up, exit game, as the message lists); 0
        // or 5 fail.
        if (params.getSubmitType() < 1 || params.getSubmitType() > 4) {
            return fail(activity, "提交信息参数错误：submitType须为1（进入游戏）、2（创建角色）、3（角色升级）或4（退出游戏）");
        }
        return true;
    }

    /**
     * Empty or non-numeric text gives false instead of an exception: "0.5" passes, while "0", "-1"
     * and "abc" fail.
     */
    private static boolean isPositiveNumber(String money) {
        if (TextUtils.isEmpty(money)) {
            return false;
        }
        try {
            return Double.parseDouble(money) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns false so that each check can end with return fail(...).
     */
    private static boolean fail(Activity activity, String msg) {
        LogUtil.toast(activity, msg);
        return false;
    }
}
