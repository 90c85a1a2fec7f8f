/*
 * Routes SDK outcome events (init, login, logout, pay, data submit, anti-addiction, exit, share,
 * like, invite) to the listener the game registered on the SDKDYB singleton, and does nothing for
 * an event whose listener is null. Some events also change shared SDK state: the stored login
 * result, the inited flag, and the VIP fields in UploadServer. Some forward their data to
 * UploadServer for reporting, and a successful payment is also passed to the plugin manager. Each
 * method is static and fetches the listener afresh on every call.
 */
package com.dorrivan.integrate.helper;

import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.bean.LoginResult;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;
import com.dorrivan.integrate.plugin.PluginPayParams;

public class SDKHelper {

	
	/**
	 * Resets the cached VIP state only when a switch listener exists; with none registered the
	 * call does nothing, so isVip and vipUrl keep their values.
	 */
	public static void doSwitch() {
		if (SDKDYB.getInstance().getSDKSwitchCallBack() != null) {
			SDKDYB.getInstance().getSDKSwitchCallBack().doSwitch();
			UploadServer.isVip = false;
			UploadServer.vipUrl = "";
		}
	}
	/**
	 * 登录成功，执行登录回调 （内部调用）
	 * 
	 * @param result 登录成功的UserId，用户token等信息
	 */
	public static void loginSuccess(LoginResult result) {
		// The listener runs before the result is stored, so a getLoginResult call made inside
		// loginSuccess still returns the previous value. UploadServer.login then keeps its own
		// copy, which the later role and payment uploads read.
		if (SDKDYB.getInstance().getLoginCallBack() != null) {
			SDKDYB.getInstance().getLoginCallBack().loginSuccess(result);
		}
		SDKDYB.getInstance().setLoginResult(result);
		UploadServer.login(SDKDYB.getInstance().getContext(), result);
	}

	/**
	 * 登录失败，执行登录回调 （内部调用）
	 * 
	 */
	public static void loginFail() {
		if (SDKDYB.getInstance().getLoginCallBack() != null) {
			SDKDYB.getInstance().getLoginCallBack().loginFail();
		}
	}

	/**
	 * 登录取消，执行登录回调 （内部调用）
	 * 
	 */
	public static void loginCancel() {
		// A cancel reaches the game through loginFail, so the listener sees it the same way as a
		// failed login.
		if (SDKDYB.getInstance().getLoginCallBack() != null) {
			SDKDYB.getInstance().getLoginCallBack().loginFail();
		}
	}

	/**
	 * 注销情况下，执行注销回调 （内部调用）
	 * 
	 */
	public static void onLogout() {
		// The logout listener is used once: it is removed after one call. A second logout without
		// re-registering falls into the else branch and is handled as an account switch.
		if (SDKDYB.getInstance().getLogoutCallBack() != null) {
			SDKDYB.getInstance().setLoginResult(null);
			SDKDYB.getInstance().getLogoutCallBack().onLogout();
			SDKDYB.getInstance().removeLogoutCallBack();//游戏开发者使用一次后，移除注销回调
			UploadServer.isVip = false;
			UploadServer.vipUrl = "";
		} else {
			// If neither a logout nor a switch listener is set, nothing happens and the login
			// result stays stored.
			doSwitch();//当游戏开发者没有注册注销回调时，默认认为需要切换账号
		}
	}

	/**
	 * 支付成功，执行支付回调 （内部调用）
	 * 
	 */
	public static void paySuccess(PayParams param) {
		// With a null param only the game listener runs; nothing is uploaded and plugins are not
		// told.
		if (SDKDYB.getInstance().getPayCallBack() != null) {
			SDKDYB.getInstance().getPayCallBack().paySuccess();
		}
		if (param != null) {
			UploadServer.py(SDKDYB.getInstance().getContext(), param);
		}

		if (param != null && SDKDYB.getInstance().getPluginManager() != null) {
			// Plugins receive only the order id, amount and product name copied from the pay
			// params.
			PluginPayParams payParams = new PluginPayParams();
			payParams.setOrderId(param.getOrderId());
			payParams.setProductMoney(param.getMoney());
			payParams.setProductName(param.getProductName());
			SDKDYB.getInstance().getPluginManager().onPaySuccess(payParams);
		}
	}

	/**
	 * 支付失败，执行支付回调 （内部调用）
	 * 
	 */
	public static void payFail() {
		if (SDKDYB.getInstance().getPayCallBack() != null) {
			SDKDYB.getInstance().getPayCallBack().payFail();
		}
	}

	/**
	 * 支付取消，执行支付回调 （内部调用）
	 * 
	 */
	public static void payCancel() {
		if (SDKDYB.getInstance().getPayCallBack() != null) {
			SDKDYB.getInstance().getPayCallBack().payCancel();
		}
	}

	/**
	 * 初始化成功，执行初始化回调
	 */
	public static void initSuccess() {
		// The listener runs before setInited(true), so code inside initSuccess that checks the
		// inited flag sees the earlier value.
		if (SDKDYB.getInstance().getInitCallBack() != null) {
			SDKDYB.getInstance().getInitCallBack().initSuccess();
		}
		UploadServer.init(SDKDYB.getInstance().getContext());
		SDKDYB.getInstance().setInited(true);
	}

	/**
	 * 初始化失败，执行初始化回调 （内部调用）
	 * 
	 */
	public static void initFail() {
		if (SDKDYB.getInstance().getInitCallBack() != null) {
			SDKDYB.getInstance().getInitCallBack().initFail();
		}
		SDKDYB.getInstance().setInited(false);
	}

	/**
	 * 初始化取消，执行初始化失败回调 （内部调用）
	 * 
	 */
	public static void initCancel() {
		// A cancel is reported through initFail and, like a failure, leaves the SDK marked as not
		// inited.
		if (SDKDYB.getInstance().getInitCallBack() != null) {
			SDKDYB.getInstance().getInitCallBack().initFail();
		}
		SDKDYB.getInstance().setInited(false);
	}
	
	public static void submitDataSuccess(SubmitExtraDataParams params) {
		// The upload goes out whether or not a listener is registered, and enterGame also starts
		// the VIP status query for the role.
		if (SDKDYB.getInstance().getSubmitDataCallBack() != null) {
			SDKDYB.getInstance().getSubmitDataCallBack().submitDataSuccess();
		}
		UploadServer.enterGame(SDKDYB.getInstance().getContext(), params);
	}

	public static void submitDataFail() {
		if (SDKDYB.getInstance().getSubmitDataCallBack() != null) {
			SDKDYB.getInstance().getSubmitDataCallBack().submitDataFail();
		}
	}

	public static void submitDataCancel() {
		if (SDKDYB.getInstance().getSubmitDataCallBack() != null) {
			SDKDYB.getInstance().getSubmitDataCallBack().submitDataCancel();
		}
	}
	
	/**
	 * 数据上报成功，执行数据上报回调 （内部调用）
	 * 
	 */
	public static void setDataSuccess(SubmitExtraDataParams params) {
		// The same set-data listener may fire again later, because the response handler in
		// UploadServer calls setDataSuccess or setDataFail depending on the reply code.
		if (SDKDYB.getInstance().getSetDataCallBack() != null) {
			SDKDYB.getInstance().getSetDataCallBack().setDataSuccess();
		}
		UploadServer.uploadUser(SDKDYB.getInstance().getContext(), params);
	}

	/**
	 * 数据上报失败，执行数据上报回调 （内部调用）
	 * 
	 */
	public static void setDatFail(SubmitExtraDataParams params) {
		// Unlike setDataSuccess, nothing is uploaded here and params is not read.
		if (SDKDYB.getInstance().getSetDataCallBack() != null) {
			SDKDYB.getInstance().getSetDataCallBack().setDataFail();
		}
	}

	/**
	 * 特殊情况下，可能会执行防沉迷回调，游戏开发者可以退出游戏 （内部调用）
	 * 
	 */
	public static void doAntiAddiction() {
		if (SDKDYB.getInstance().getAntiAddictionCallBack() != null) {
			SDKDYB.getInstance().getAntiAddictionCallBack().doAntiAddiction();
		}
	}
	
	/**
	 * 防沉迷验证成功回调
	 * 
	 */
	public static void onVerifiedSucc() {
		if (SDKDYB.getInstance().getAntiAddictionCallBack() != null) {
			SDKDYB.getInstance().getAntiAddictionCallBack().onVerifiedSucc();
		}
	}
	
	/**
	 * 防沉迷实名制验证失败，执行失败回调
	 * 
	 */
	public static void onFailAndExit() {
		// Only the listener's onFail is called; this method does not exit or change any SDK state
		// itself.
		if (SDKDYB.getInstance().getAntiAddictionCallBack() != null) {
			SDKDYB.getInstance().getAntiAddictionCallBack().onFail();
		}
	}
	
	/**
	 * 退出确认成功，执行退出回调 （内部调用）
	 * 
	 */
	public static void exitSuccess() {
		if (SDKDYB.getInstance().getExitCallBack() != null) {
			SDKDYB.getInstance().getExitCallBack().didExit();
		}
	}

	/**
	 * 退出取消，执行退出回调 （内部调用）
	 * 
	 */
	public static void exitFail() {
		if (SDKDYB.getInstance().getExitCallBack() != null) {
			SDKDYB.getInstance().getExitCallBack().cancelExit();
		}
	}
	
	public static void shareSuccess() {
		if (SDKDYB.getInstance().getShareCallBack() != null) {
			SDKDYB.getInstance().getShareCallBack().shareSuccess();
		}
	}

	public static void shareFail() {
		if (SDKDYB.getInstance().getShareCallBack() != null) {
			SDKDYB.getInstance().getShareCallBack().shareFail();
		}
	}
	
	public static void shareCancel() {
		if (SDKDYB.getInstance().getShareCallBack() != null) {
			SDKDYB.getInstance().getShareCallBack().shareCancel();
		}
	}
	
	public static void likeSuccess() {
		if (SDKDYB.getInstance().getPariseCallBack() != null) {
			SDKDYB.getInstance().getPariseCallBack().pariseSuccess();
		}
	}

	public static void likeFail() {
		if (SDKDYB.getInstance().getPariseCallBack() != null) {
			SDKDYB.getInstance().getPariseCallBack().pariseFail();
		}
	}
	
	public static void likeCancel() {
		if (SDKDYB.getInstance().getPariseCallBack() != null) {
			SDKDYB.getInstance().getPariseCallBack().pariseCancel();
		}
	}
	
	public static void inviteSuccess() {
		if (SDKDYB.getInstance().getInviteCallBack() != null) {
			SDKDYB.getInstance().getInviteCallBack().inviteSuccess();
		}
	}
	
	public static void inviteFail() {
		if (SDKDYB.getInstance().getInviteCallBack() != null) {
			SDKDYB.getInstance().getInviteCallBack().inviteFail();
		}
	}
	
	public static void inviteCancel() {
		if (SDKDYB.getInstance().getInviteCallBack() != null) {
			SDKDYB.getInstance().getInviteCallBack().inviteCancel();
		}
	}

}
