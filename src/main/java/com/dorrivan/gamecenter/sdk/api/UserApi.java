/*
 * Wraps the SDK's HTTP calls to the account, payment, configuration and report endpoints. Each is
 * a static method that reports back through an ApiCallback. Most methods fill a parameter map from
 * the UserSession singleton and their own arguments, add a sign computed from the entries already
 * in the map, and turn the map into a request string with HttpClient.buildUrl. They then run the
 * request on an AsyncTask and read the response JSON in onPostExecute, where a status of 1 leads
 * to onSuccess and anything else to onError. Several flows take two calls: the first returns a
 * verify_tokens string, and the second sends it back with the code the user entered.
 */
package com.dorrivan.gamecenter.sdk.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.bean.DeviceInfo;
import com.dorrivan.gamecenter.sdk.bean.DybPayInfo;
import com.dorrivan.gamecenter.sdk.bean.LogoInfo;
import com.dorrivan.gamecenter.sdk.bean.SdkConfig;
import com.dorrivan.gamecenter.sdk.bean.UserInfo;
import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.net.ApiUrls;
import com.dorrivan.gamecenter.sdk.net.HttpClient;
import com.dorrivan.gamecenter.sdk.util.AccountStore;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.ResponseHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * All members are static and the class has no fields. The shared state it touches is the
 * UserSession singleton, read for request parameters, and AccountStore, written by several success
 * paths. Failure handling is the same in every AsyncTask method except fetchAnnouncementUrl and
 * downloadFile: a non-1 status must carry an info string, which ResponseHelper.getErrorMessage
 * maps to the value passed to onError.
 */
public class UserApi
{
    /**
     * Requests the SDK configuration by POST to ApiUrls.initUrl and delivers an SdkConfig built
     * from four 0/1 flags in the response.
     */
    public static void fetchSdkConfig(final ApiCallback callback)
    {
        // A TreeMap iterates by key, so sign and buildUrl see app_id, channel, sub_channel, time
        // in that sorted order rather than insertion order; the LinkedHashMap methods below keep
        // insertion order instead.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("channel", UserSession.getInstance().getChannel());
        params.put("sub_channel", UserSession.getInstance().getSubChannel());
        // sign is computed before its own entry is inserted, so it can only cover the four entries
        // above; any key put after this line would be sent but not be part of the signed input.
        params.put("sign", HttpClient.sign(params));
        // Built against an empty base, so url holds only the parameters; it goes to execute as the
        // second argument, after the target address initUrl.
        String url = HttpClient.buildUrl("", params);
        
        new AsyncTask<String, Integer, String>()
        {
            // Runs on the AsyncTask worker thread; params[0] is initUrl and params[1] the
            // parameter string, in the order they are passed to execute below.
            protected String doInBackground(String... params) {
                return HttpClient.post(params[0], params[1]);
            }
            
            // onPostExecute runs on the main thread, so both callback methods of this task are
            // invoked there, never on the worker thread.
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                // A null or malformed response, or one without a numeric status, throws inside
                // this try and ends in the catch below instead of reaching either branch.
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status"); // 状态值, 0失败，1成功
                    if (status == 1) {
                        // optInt with default 0 means a missing or non-numeric flag reads as
                        // false, and only a value equal to 1 gives true, so a value of 2 is also
                        // false.
                        boolean is_verify = json.optInt("open_verify_code", 0) == 1;
                        boolean is_authentication = json.optInt("w", 0) == 1;
                        boolean is_exchange_card = json.optInt("d", 0) == 1;
                        boolean is_switch_account = json.optInt("a", 0) == 1;
                        // The four booleans are passed positionally, so their order here has to
                        // match the SdkConfig constructor's parameter order.
                        SdkConfig sdkConfig = new SdkConfig(is_verify, is_authentication, is_exchange_card, is_switch_account);
                        callback.onSuccess(sdkConfig);
                    } else {
                        // Unlike the optional flags, info is read with getString, so a failure
                        // response without it throws and is reported through the catch with the
                        // JSON exception's message.
                        String message = json.getString("info"); // 错误信息
                        // getErrorMessage can return null; the else branch then falls back to the
                        // value ResourceHelper.getStringId returns for dyb_web_exception_error.
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception message can be null, so the literal "error" keeps onError from
                    // receiving null. An exception thrown by onSuccess itself also lands here, so
                    // a callback can get onError after onSuccess.
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(ApiUrls.initUrl, url);
    }
    
    
    /**
     * Requests an account for this device with no user input: only app id, time, device id and the
     * two channels are sent, by GET to ApiUrls.registerUrl.
     */
    public static void quickLogin(final ApiCallback callback)
    {
        // Insertion order app_id, time, device_id, channel, sub_channel is the order sign and
        // buildUrl iterate.
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("device_id", UserSession.getInstance().getDeviceId());
        params.put("channel", UserSession.getInstance().getChannel());
        params.put("sub_channel", UserSession.getInstance().getSubChannel());
        params.put("sign", HttpClient.sign(params));
        // Unlike fetchSdkConfig, the endpoint is part of url and the request is a GET, so execute
        // takes a single argument.
        String url = HttpClient.buildUrl(ApiUrls.registerUrl, params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        // The raw response text is handed to ResponseHelper; the status check
                        // above has already shown it parses as a JSON object.
                        UserInfo userInfo = ResponseHelper.parseUserInfo(response);
                        // The account is added to AccountStore before onSuccess runs, so it is
                        // stored even if the callback then fails.
                        AccountStore.addAccount(userInfo);
                        callback.onSuccess(userInfo);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }
    
    
    /**
     * Signs in with a name and password by GET to ApiUrls.loginUrl. On success the typed password
     * is attached and the account is saved with saveLoginAccount, whereas quickLogin and register
     * use addAccount.
     */
    public static void loginWithPassword(final String username, final String password, final ApiCallback callback)
    {
        // Signed order: app_id, time, uname, pwd, device_id, channel, sub_channel; changing the
        // insertion order changes what sign and buildUrl receive.
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("uname", username);
        params.put("pwd", password);
        params.put("device_id", UserSession.getInstance().getDeviceId());
        params.put("channel", UserSession.getInstance().getChannel());
        params.put("sub_channel", UserSession.getInstance().getSubChannel());
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.loginUrl, params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        UserInfo userInfo = ResponseHelper.parseUserInfo(response);
                        // password is final so the anonymous task can read it after the request
                        // returns; the stored value is the caller's argument, not anything taken
                        // from the response.
                        userInfo.setPassword(password);
                        AccountStore.saveLoginAccount(userInfo);
                        callback.onSuccess(userInfo);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }
    
    
    /**
     * Asks for a code for mobile. On success the callback gets the verify_tokens string rather
     * than a UserInfo, the kind of value loginWithVerifyCode takes back as verifyTokens together
     * with the entered code.
     */
    public static void sendVerifyCode(final String mobile, final ApiCallback callback)
    {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("mobile", mobile);
        // Only app_id, time and mobile are signed; no device or channel entries are sent for this
        // step.
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.registerMobileUrl, params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        // success
                        String verify_tokens = json.getString("verify_tokens");
                        callback.onSuccess(verify_tokens);
                    } else {
                        // fail
                        String message = json.getString("info");
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }
    
    
    /**
     * Completes the code flow: sends name, password, the tokens from the earlier step and the
     * entered code. On success it stores the account through addAccount with the given password
     * attached.
     */
    public static void loginWithVerifyCode(final String username, final String password, final String verifyTokens,
                                           final String verifyCode, final ApiCallback callback)
    {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("uname", username);
        params.put("pwd", password);
        // The tokens and code sit between pwd and device_id, and this position is part of the
        // order sign iterates over.
        params.put("verify_tokens", verifyTokens);
        params.put("verify_code", verifyCode);
        params.put("device_id", UserSession.getInstance().getDeviceId());
        params.put("channel", UserSession.getInstance().getChannel());
        params.put("sub_channel", UserSession.getInstance().getSubChannel());
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.registerVerifyUrl, params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        UserInfo userInfo = ResponseHelper.parseUserInfo(response);
                        userInfo.setPassword(password);
                        AccountStore.addAccount(userInfo);
                        callback.onSuccess(userInfo);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }
    
    
    /**
     * First step of a password reset by GET to ApiUrls.findPwdUrl: sends only uname and, on
     * success, yields a verify_tokens string of the kind confirmPasswordReset takes as
     * verifyTokens.
     */
    public static void fetchVerifyTokens(final String username, final ApiCallback callback)
    {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("uname", username);
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.findPwdUrl, params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        String verifyTokens = json.getString("verify_tokens");
                        callback.onSuccess(verifyTokens);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }
    
    
    /**
     * Sends the new password with tokens and code to ApiUrls.findPwdConfirmUrl. On success the
     * given password is set on the parsed UserInfo, but nothing is written to AccountStore here,
     * so any storing is left to the callback.
     */
    public static void confirmPasswordReset(final String password, final String verifyTokens, final String verifyCode,
                                       final ApiCallback callback)
    {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("pwd", password);
        params.put("verify_tokens", verifyTokens);
        params.put("verify_code", verifyCode);
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.findPwdConfirmUrl, params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        UserInfo userInfo = ResponseHelper.parseUserInfo(response);
                        userInfo.setPassword(password);
                        callback.onSuccess(userInfo);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }
    
    
    /**
     * Starts binding newUsername to the account identified by oldUsername and oldPass. The result
     * is a verify_tokens string, of the kind confirmBinding takes as verifyTokens.
     */
    public static void bindUsername(String oldUsername, String oldPass, String newUsername, final ApiCallback callback)
    {
        // TextUtils.isEmpty treats both null and "" as empty, so either value fails here without a
        // network call, and onError then runs synchronously on the caller's thread, not from
        // onPostExecute.
        if (TextUtils.isEmpty(oldPass)) {
            callback.onError("请先登陆再绑定手机");
            return;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("uname", oldUsername);
        params.put("pwd", oldPass);
        // The new name is sent as bind_name after the credentials, and these five entries are the
        // signed input.
        params.put("bind_name", newUsername);
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.bindUrl, params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        String verifyTokens = json.getString("verify_tokens"); // 手机验证tokens
                        callback.onSuccess(verifyTokens);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }
    
    
    /**
     * Finishes the bind with the tokens and code by GET to ApiUrls.bindConfirmUrl; on success the
     * parsed account, carrying the given password, is saved through saveLoginAccount.
     */
    public static void confirmBinding(final String password, final String verifyTokens, final String verifyCode,
                                     final ApiCallback callback)
    {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("pwd", password);
        params.put("verify_tokens", verifyTokens);
        params.put("verify_code", verifyCode);
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.bindConfirmUrl, params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status"); // 状态值, 0失败，1成功
                    if (status == 1) {
                        UserInfo userInfo = ResponseHelper.parseUserInfo(response);
                        userInfo.setPassword(password);
                        AccountStore.saveLoginAccount(userInfo);
                        callback.onSuccess(userInfo);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }


    /**
     * Validates locally before any request; each failed check calls onError synchronously with a
     * string from context resources, and no task is started.
     */
    public static void register(Context context, String username, String password, String passwordConfirm, final ApiCallback callback)
    {
        // Checks run in order and the first failure wins. Example: with a valid username and
        // passwords "abc123" and "abc124" both accepted by isValidPassword, the result is
        // dyb_web_passform_not_same; equal passwords starting with "0" that pass the format check
        // reach dyb_do_not_start_with_zero.
        if (!SdkUtils.isValidUsername(username)) {
            callback.onError(context.getString(ResourceHelper.getStringId("dyb_web_account_error")));
        } else if (!SdkUtils.isValidPassword(password) || !SdkUtils.isValidPassword(passwordConfirm)) {
            callback.onError(context.getString(ResourceHelper.getStringId("dyb_web_passform_error")));
        } else if (!password.equals(passwordConfirm)) {
            callback.onError(context.getString(ResourceHelper.getStringId("dyb_web_passform_not_same")));
        } else if (password.startsWith("0")) {
            callback.onError(context.getString(ResourceHelper.getStringId("dyb_do_not_start_with_zero")));
        } else {
            // Only input that passed every check above reaches this point, so the request carries
            // a name and password the local rules accept.
            LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("app_id", UserSession.getInstance().getAppId());
            params.put("time", UserSession.getInstance().getTimestamp());
            params.put("uname", username);
            params.put("pwd", password);
            params.put("device_id", UserSession.getInstance().getDeviceId());
            params.put("channel", UserSession.getInstance().getChannel());
            params.put("sub_channel", UserSession.getInstance().getSubChannel());
            params.put("sign", HttpClient.sign(params));
            String url = HttpClient.buildUrl(ApiUrls.registerNameUrl, params);
            
            new AsyncTask<String, Integer, String>() {
                protected String doInBackground(String... params) {
                    return HttpClient.get(params[0]);
                }

                protected void onPostExecute(String result) {
                    handleResponse(result);
                }

                protected void handleResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status"); // 状态值 0错误 1成功
                        if (status == 1) {
                            UserInfo userInfo = ResponseHelper.parseUserInfo(response);
                            // The typed username replaces whatever name parseUserInfo produced,
                            // and the typed password is attached, before addAccount stores the
                            // account.
                            userInfo.setUserName(username);
                            userInfo.setPassword(password);
                            AccountStore.addAccount(userInfo);
                            callback.onSuccess(userInfo);
                        } else {
                            String message = json.getString("info"); // 错误信息
                            String responseMessage = ResponseHelper.getErrorMessage(message);
                            if (responseMessage != null) {
                                callback.onError(responseMessage);
                            } else {
                                callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                    }
                }
            }.execute(url);
        }
    }
    
    
    /**
     * Same shape as bindUsername but sends bind_mobile to ApiUrls.bindNameUrl; the resulting
     * verify_tokens string is the kind confirmMobileBinding takes as verifyTokens.
     */
    public static void bindMobile(String oldUsername, String oldPass, String newMobile, final ApiCallback callback)
    {
        // An empty or null oldPass ends the call synchronously with onError, before any map is
        // built or task started.
        if (TextUtils.isEmpty(oldPass)) {
            callback.onError("请先登陆再绑定手机");
            return;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("uname", oldUsername);
        params.put("pwd", oldPass);
        params.put("bind_mobile", newMobile);
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.bindNameUrl, params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        String verify_tokens = json.getString("verify_tokens"); // 手机验证tokens
                        callback.onSuccess(verify_tokens);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }


    /**
     * Sends only tokens and code with app id and time to ApiUrls.bindNameConfirmUrl; phone is not
     * part of the request and is read only after a successful response.
     */
    public static void confirmMobileBinding(final String phone, String verifyTokens, String verifyCode,
                                            final ApiCallback callback)
    {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("verify_tokens", verifyTokens);
        params.put("verify_code", verifyCode);
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.bindNameConfirmUrl, params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status"); // 状态值, 0失败，1成功
                    if (status == 1) {
                        UserInfo userInfo = ResponseHelper.parseUserInfo(response);
                        userInfo.setPassword(phone);
                        AccountStore.saveLoginAccount(userInfo);
                        callback.onSuccess(userInfo);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }


    public static void queryOrderStatus(String orderId, final ApiCallback callback)
    {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        // Signed order here is app_id, order_id, time, with order_id before time unlike most other
        // methods.
        params.put("app_id", UserSession.getInstance().getAppId()); // 应用ID
        params.put("order_id", orderId); // dyb订单号
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("sign", HttpClient.sign(params));
        // Empty base again: the parameter string goes to post as its second argument, and
        // ApiUrls.queryPayUrl passed first to execute is the address.
        String url = HttpClient.buildUrl("", params);
        
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.post(params[0], params[1]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status"); // 状态值, 0失败，1成功
                    if (status == 1) {
                        // Success carries no data, so onSuccess receives null and a callback must
                        // not dereference its argument for this call.
                        callback.onSuccess(null);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(ApiUrls.queryPayUrl, url);
    }


    /**
     * Unsigned GET to the fixed ApiUrls.ipUrl with no parameters; success yields the ip field as a
     * String.
     */
    public static void fetchServerIp(final ApiCallback callback)
    {
        new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        String ip = json.getString("ip");
                        callback.onSuccess(ip);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(ApiUrls.ipUrl);
    }


    public static void checkAuthentication(String username, String password, final ApiCallback callback)
    {
        // TreeMap order here is app_id, pwd, time, uname, which is what sign and buildUrl iterate.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("uname", username);
        params.put("pwd", password);
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.checkAuthenticationUrl, params);
        
        new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        // getInt also accepts a numeric string; a missing field throws and is
                        // reported by the catch. The int reaches onSuccess boxed as an Integer.
                        int isAuth = json.getInt("is_authentication");
                        callback.onSuccess(isAuth);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }
    
    
    /**
     * Unsigned GET to ApiUrls.serverTimeUrl; success yields the server day as a yyyy-MM-dd string.
     */
    public static void fetchServerDate(final ApiCallback callback)
    {
        new AsyncTask<String, Integer, String>()
        {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        long curTs = json.getLong("time"); // 成功返回时间戳
                        // The formatter is created on each call and used only inside this method,
                        // so no instance is shared between tasks.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        // time is in seconds and Date needs milliseconds, so it is multiplied by
                        // 1000 as a long, e.g. 86400 becomes 86400000. Locale.CHINA does not set
                        // the time zone: the day is computed in the device's default zone, so the
                        // same timestamp can give different days in different zones.
                        String curDate = df.format(new Date(curTs * 1000));
                        callback.onSuccess(curDate);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(ApiUrls.serverTimeUrl);
    }
    

    /**
     * Signed GET to ApiUrls.checkPaywayUrl with the same four entries as fetchSdkConfig.
     */
    public static void fetchRawConfig(final ApiCallback callback)
    {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("channel", UserSession.getInstance().getChannel());
        params.put("sub_channel", UserSession.getInstance().getSubChannel());
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.checkPaywayUrl, params);
        
        new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        // Success passes the unparsed response String, not the JSONObject, so the
                        // callback must parse it again itself.
                        callback.onSuccess(response);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }
    
    
    /**
     * POSTs a payment order to ApiUrls.orderUrl. Apart from app_id and time, every value,
     * including device and channel, comes from payInfo rather than UserSession. Success yields the
     * whole response JSONObject.
     */
    public static void submitPayOrder(DybPayInfo payInfo, final ApiCallback callback)
    {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId()); //dyb分配给游戏的应用id
        params.put("time", UserSession.getInstance().getTimestamp()); //当前时间戳
        params.put("uname", payInfo.getName()); //dyb账号 uname 用户名
        params.put("pay_way", payInfo.getPayWay()); //支付方式 pay_way 支付方式代码
        params.put("waresid", payInfo.getProductId()); //商品编号 waresid 商品编号
        params.put("order_rmb", payInfo.getMoney()); //支付金额 order_rmb
        params.put("game_order_id", payInfo.getOrderId());
        params.put("game_create_time", payInfo.getOrderCreateTime());
        params.put("game_notify", payInfo.getGameNotify());
        params.put("game_callback_info", payInfo.getCallbackInfo());
        params.put("server_id", payInfo.getServerId());
        params.put("device_id", payInfo.getDeviceId());
        params.put("channel", payInfo.getChannel());
        params.put("sub_channel", payInfo.getSubChannel());
        // The sign covers app_id through sub_channel only; version and track_data are put after
        // it, so they are sent but are not part of the signed input.
        params.put("sign", HttpClient.sign(params)); //签名 sign
        // This runs on the caller's thread outside any try, so if getActivity returns null the
        // exception reaches the caller and no request is made.
        params.put("version", DybSdkMatrix.getActivity().getResources().getString(ResourceHelper.getStringId("dyb_sdk_version"))); //sdk版本号
        // track_data holds whatever ReportManager.buildPayReport builds from the same payInfo.
        params.put("track_data", ReportManager.buildPayReport(payInfo));
        String url = HttpClient.buildUrl("", params);
        
        new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... params) {
                return HttpClient.post(params[0], params[1]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status"); // 状态值, 0失败，1成功
                    if (status == 1) {
                        callback.onSuccess(json);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(ApiUrls.orderUrl, url);
    }
    
    
    /**
     * Builds and returns a signed URL without sending anything. The time comes from UserSession
     * when this is called, so the URL keeps that timestamp however late it is opened.
     */
    public static String buildLoginUrl(String username, String password)
    {
        String appid = UserSession.getInstance().getAppId();
        String time = UserSession.getInstance().getTimestamp();
        // Sorted order app_id, pwd, time, uname is the signed order.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("app_id", appid);
        params.put("time", time);
        params.put("uname", username);
        params.put("pwd", password);
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.authenticationUrl, params);
        return url;
    }
    
    
    /**
     * Signed GET to ApiUrls.configInfosUrl with channel but no sub_channel; success yields a
     * LogoInfo.
     */
    public static void fetchAdInfo(final ApiCallback callback)
    {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("app_id", UserSession.getInstance().getAppId()); //dyb分配给游戏的应用id
        params.put("time", UserSession.getInstance().getTimestamp()); //当前时间戳
        params.put("channel", UserSession.getInstance().getChannel()); //渠道号
        params.put("sign", HttpClient.sign(params)); //签名
        String url = HttpClient.buildUrl(ApiUrls.configInfosUrl, params);
        
        new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 1) {
                        // getJSONObject and getString throw on missing keys, so a success without
                        // data or without any of ad_bbs, ad_img or ad_link is reported through
                        // onError rather than as a partly filled LogoInfo.
                        JSONObject data = json.getJSONObject("data");
                        LogoInfo logoInfo = new LogoInfo();
                        logoInfo.setAdBbs(data.getString("ad_bbs"));
                        logoInfo.setAdImg(data.getString("ad_img"));
                        logoInfo.setAdLink(data.getString("ad_link"));
                        callback.onSuccess(logoInfo);
                    } else {
                        String message = json.getString("info"); // 错误信息
                        String responseMessage = ResponseHelper.getErrorMessage(message);
                        if (responseMessage != null) {
                            callback.onError(responseMessage);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(url);
    }


    /**
     * Fetches raw bytes from url with no signing or status parsing. A null result from
     * HttpClient.download is the only failure signal, and there is no try, so an exception thrown
     * by the callback is not caught here.
     */
    public static void downloadFile(String url, final ApiCallback callback)
    {
        // Progress type is Void because nothing is published; the result type is byte[] so the
        // bytes reach onPostExecute unchanged.
        new AsyncTask<String, Void, byte[]>() {
            protected byte[] doInBackground(String... params) {
                return HttpClient.download(params[0]);
            }
            
            protected void onPostExecute(byte[] result) {
                handleBytes(result);
            }
            
            protected void handleBytes(byte[] bytes) {
                if (bytes != null) {
                    callback.onSuccess(bytes);
                } else {
                    callback.onError("downloadFile error");
                }
            }
        }.execute(url);
    }


    /**
     * Hands the same DeviceInfo to two ReportManager calls in order. Only uploadApi receives the
     * callback, so the callback reflects that call and not reportAd.
     */
    public static void dispatchRequest(final DeviceInfo deviceInfo, ApiCallback callback)
    {
        ReportManager.uploadApi(deviceInfo, callback);
        ReportManager.reportAd(deviceInfo);
    }
    

    /**
     * Builds a signed URL for the stored login account. getLoginAccount's result is dereferenced
     * at once, so a login account must already be saved in AccountStore.
     */
    public static String buildUserInfoUrl()
    {
        String appid = UserSession.getInstance().getAppId();
        String time = UserSession.getInstance().getTimestamp();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("app_id", appid);
        params.put("time", time);
        UserInfo loginAccount = AccountStore.getLoginAccount();
        params.put("uname", loginAccount.getUserName());
        params.put("pwd", loginAccount.getPassword());
        // version is put before sign here, so unlike in submitPayOrder it is inside the signed
        // input; the sorted order is app_id, pwd, time, uname, version.
        params.put("version", DybSdkMatrix.getActivity().getResources().getString(ResourceHelper.getStringId("dyb_sdk_version")));
        params.put("sign", HttpClient.sign(params));
        String url = HttpClient.buildUrl(ApiUrls.userCenterUrl, params);
        return url;
    }
    
    
    /**
     * POSTs to ApiUrls.announcementUrl; onSuccess runs only when status and announce_status are
     * both 1, and yields the url field.
     */
    public static void fetchAnnouncementUrl(final ApiCallback callback)
    {
        String appId = UserSession.getInstance().getAppId();
        String time = UserSession.getInstance().getTimestamp();

        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("app_id", appId); //dyb分配给游戏的应用id
        params.put("time", time);
        params.put("channel", UserSession.getInstance().getChannel()); //渠道号
        params.put("sub_channel", UserSession.getInstance().getSubChannel());
        params.put("version", DybSdkMatrix.getActivity().getResources().getString(ResourceHelper.getStringId("dyb_sdk_version"))); //SDK版本
        params.put("sign", HttpClient.sign(params));
        // Built against an empty base; the parameter string is the second argument to post, and
        // announcementUrl passed first to execute is the address.
        String url = HttpClient.buildUrl("", params);

        new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... params) {
                return HttpClient.post(params[0], params[1]);
            }
            
            protected void onPostExecute(String result) {
                handleResponse(result);
            }
            
            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status"); // 状态值, 0失败，1成功
                    // announce_status: 是否有公告, 1有; only read when status is 1
                    if (status == 1 && json.getInt("announce_status") == 1) { // 开启公告
                        // This local url is the address from the response; it shadows the request
                        // string of the same name in the enclosing method.
                        String url = json.getString("url");
                        callback.onSuccess(url);
                    } else {
                        // Reached both on failure and on a success whose announce_status is not 1,
                        // so info must be present in either case or getString throws into the
                        // catch. The text goes to onError as is, without getErrorMessage.
                        String message = json.getString("info");
                        if (message != null) {
                            callback.onError(message);
                        } else {
                            callback.onError(ResourceHelper.getStringId("dyb_web_exception_error"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage() == null ? "error" : e.getMessage());
                }
            }
        }.execute(ApiUrls.announcementUrl, url);
    }

}
