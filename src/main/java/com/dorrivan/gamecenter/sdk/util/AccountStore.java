/*
 * Keeps remembered login accounts as a JSON array held in memory and mirrored to SharedPreferences
 * as one string. init must run first, because it stores the context and loads the array, and every
 * other method depends on both. The public mutators change the in-memory array and then write the
 * whole array back. Before an entry with isLogining set to 1 is added, every existing entry's flag
 * is set to 0. isBindingAccount, getAccountList and getAccountCount re-read storage, while
 * getAccountType and getLoginAccount read the in-memory copy.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.bean.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {

    /**
     * Context supplied by init and used only to open the preferences file, so it must be set
     * before any save or load.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * In-memory account array. Each element is an object with id, name, pwd, type, isBinding,
     * isLogining and loginTime keys; it is loaded by init and written back to storage after each
     * change.
     */
    private static JSONArray accounts;

    public static void init(Context context) {
        appContext = context;
        try {
            // When the stored text is not a valid JSON array, the exception is printed and
            // accounts is left unchanged.
            accounts = loadAccounts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The new entry is marked as the current login and appended through insertAccount, without
     * checking whether the same name is already stored. On a JSON error the trace is printed and
     * nothing is saved.
     */
    public static void addAccount(UserInfo userInfo) {
        JSONObject account = new JSONObject();
        try {
            account.put("id", userInfo.getUserId());
            account.put("name", userInfo.getUserName());
            account.put("pwd", userInfo.getPassword());
            account.put("type", userInfo.getUserType());
            account.put("isBinding", userInfo.getBinding());
            account.put("isLogining", 1);
            account.put("loginTime", userInfo.getCreateTime());
            insertAccount(account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the user name is used to find the entry to remove; see removeAccountByName.
     */
    public static void removeAccount(UserInfo userInfo) throws JSONException {
        JSONObject account = new JSONObject();
        account.put("name", userInfo.getUserName());
        removeAccountByName(account);
    }

    /**
     * Sets isLogining to 0 on every entry so that the entry added next is the only one marked. An
     * entry that cannot be read as an object is skipped after its trace is printed.
     */
    private static void clearLoginFlags() {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = null;
            try {
                account = accounts.getJSONObject(i);
                account.put("isLogining", 0);
                accounts.put(i, account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With five or more entries, the one at index 0 is removed first, so appending to five entries
     * leaves five. Flags are cleared before the append so the new entry keeps its isLogining value
     * of 1.
     */
    private static void insertAccount(JSONObject jsonObject) {
        // 超过5个账号时删除第一个账号
        if (accounts.length() >= 5) {
            removeAccountAt(0);
        }
        clearLoginFlags();
        accounts.put(jsonObject);
        saveAccounts();
    }

    /**
     * Removes only the first entry whose name equals the given name, then saves even if nothing
     * matched. An entry without a name throws inside the loop; it is skipped and the scan goes on.
     */
    private static void removeAccountByName(JSONObject jsonObject) {
        for (int i = 0; i < accounts.length(); i++) {
            try {
                JSONObject account = accounts.getJSONObject(i);
                if (TextUtils.equals(account.getString("name"), jsonObject.getString("name"))) {
                    accounts.remove(i);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        saveAccounts();
    }

    /**
     * The loop removes something only when pos is a valid index, so an out-of-range pos changes
     * nothing but still triggers a save.
     */
    private static void removeAccountAt(int pos) {
        for (int i = 0; i < accounts.length(); i++) {
            if (i == pos) {
                accounts.remove(i);
                break;
            }
        }
        saveAccounts();
    }

    /**
     * Serializes the whole array into one preferences key. apply writes to disk asynchronously but
     * updates the in-memory preferences at once, so later loadAccounts calls see the new value.
     */
    private static void saveAccounts() {
        Logger.logInfo("writeAccounts, count = " + accounts.length());
        SharedPreferences sp = appContext.getSharedPreferences("DybAccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("DybAccount", accounts.toString());
        editor.apply();
    }

    /**
     * A missing key yields "[]" and so an empty array. Each call returns a new JSONArray, separate
     * from accounts.
     */
    private static JSONArray loadAccounts() throws JSONException {
        SharedPreferences sp = appContext.getSharedPreferences("DybAccount", Context.MODE_PRIVATE);
        return new JSONArray(sp.getString("DybAccount", "[]"));
    }

    /**
     * Matches the first stored entry by name and returns true only when its isBinding value is 1.
     * An unknown name, a missing key or a parse error gives false.
     */
    public static boolean isBindingAccount(String username) {
        try {
            JSONArray jsonAccounts = AccountStore.loadAccounts();
            for (int i = 0; i < jsonAccounts.length(); i++) {
                JSONObject account = jsonAccounts.getJSONObject(i);
                if (TextUtils.equals(account.getString("name"), username)) {
                    return account.getInt("isBinding") == 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the type of the first in-memory entry with this name, or 0 when none matches or
     * reading fails.
     */
    public static int getAccountType(String username) {
        try {
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (TextUtils.equals(account.getString("name"), username)) {
                    return account.getInt("type");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Copies the id, name, password and loginTime of the first entry flagged isLogining 1; type
     * and binding are not copied. With no such entry, the returned UserInfo has nothing set by
     * this method. A JSONException on any entry ends the scan.
     */
    public static UserInfo getLoginAccount() {
        UserInfo loginAccount = new UserInfo();
        try {
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (account.getInt("isLogining") == 1) {
                    loginAccount.setUserId(account.getLong("id"));
                    loginAccount.setUserName(account.getString("name"));
                    loginAccount.setPassword(account.getString("pwd"));
                    loginAccount.setCreateTime(account.getLong("loginTime"));
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginAccount;
    }

    /**
     * Unlike addAccount, this replaces an existing entry with the same name instead of adding a
     * second one, and it applies no five-entry cap. A JSONException from building the entry
     * propagates to the caller.
     */
    public static void saveLoginAccount(UserInfo user) throws JSONException {
        JSONObject account = new JSONObject();
        account.put("id", user.getUserId());
        account.put("name", user.getUserName());
        account.put("pwd", user.getPassword());
        account.put("type", user.getUserType());
        account.put("isBinding", user.getBinding());
        account.put("isLogining", 1);
        account.put("loginTime", user.getCreateTime());
        clearLoginFlags();
        AccountStore.upsertAccountToFront(account);
        saveAccounts();
    }

    /**
     * Example with [A, B, C] and a new B2 for name B: B is removed, giving [A, C]; B2 overwrites
     * index 0, giving [B2, C]; the old front A is appended, giving [B2, C, A]. A match at index 0
     * is replaced in place. A name that matches nothing is appended at the end, not the front.
     */
    private static void upsertAccountToFront(JSONObject jsonObject) {
        try {
            boolean toReplace = false;
            JSONObject sourceAccount = null;
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject orgAccount = accounts.getJSONObject(i);
                // sourceAccount keeps the original front entry so it can be re-added after index 0
                // is overwritten.
                if (i == 0) {
                    sourceAccount = orgAccount;
                }
                if (TextUtils.equals(orgAccount.getString("name"), jsonObject.getString("name"))) {
                    toReplace = true;
                    if (i == 0) {
                        accounts.put(i, jsonObject);
                    } else {
                        accounts.remove(i);
                        accounts.put(0, jsonObject);
                        accounts.put(accounts.length(), sourceAccount);
                    }
                }
            }
            if (!toReplace) {
                accounts.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads storage, not the in-memory copy, and builds UserInfo objects without the binding flag.
     * If an entry fails to parse, the entries read before it are still returned, sorted.
     */
    public static ArrayList<UserInfo> getAccountList() {
        ArrayList<UserInfo> origList = new ArrayList<>();
        try {
            JSONArray jsonAccounts = AccountStore.loadAccounts();
            for (int i = 0; i < jsonAccounts.length(); i++) {
                JSONObject account = jsonAccounts.getJSONObject(i);
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(account.getLong("id"));
                userInfo.setUserName(account.getString("name"));
                userInfo.setPassword(account.getString("pwd"));
                userInfo.setUserType(account.getInt("type"));
                userInfo.setCreateTime(account.getLong("loginTime"));
                origList.add(userInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<UserInfo> timeOrderList = sortByLoginTime(origList);
        return timeOrderList;
    }

    /**
     * Insertion sort by createTime, newest first. Trace with times 10, 30, 20: start with [10]; 30
     * > 10, so it goes in at index 0, giving [30, 10]; 20 is not above 30 but beats 10, so it goes
     * in at index 1, giving [30, 20, 10]. Because the test is strict, an equal time is placed
     * after the existing equal entries.
     */
    private static ArrayList<UserInfo> sortByLoginTime(ArrayList<UserInfo> origList) {
        ArrayList<UserInfo> timeOrderList = new ArrayList<>();
        for (UserInfo userInfo : origList) {
            if (timeOrderList.isEmpty()) {
                timeOrderList.add(userInfo);
            } else {
                Logger.logInfo("sortByTimeList size=" + timeOrderList.size());
                for (int i = 0; i < timeOrderList.size(); i++) {
                    Logger.logInfo("i=" + i + ",username=" + userInfo.getUserName() +
                            ",loginTime=" + userInfo.getCreateTime());
                    if (userInfo.getCreateTime() > timeOrderList.get(i).getCreateTime()) {
                        timeOrderList.add(i, userInfo);
                        break;
                    }
                    // Reaching the last element without finding an older one means the new entry
                    // is the oldest so far, so it goes at the end.
                    if (i == timeOrderList.size() - 1) {
                        timeOrderList.add(timeOrderList.size(), userInfo);
                        break;
                    }
                }
            }
        }
        for (UserInfo userInfo : timeOrderList) {
            Logger.logInfo("sortByTimeList:name=" + userInfo.getUserName() + ",loginTime=" + userInfo.getCreateTime());
        }
        return timeOrderList;
    }

    /**
     * Counts the entries in storage, and returns 0 when the stored text cannot be parsed.
     */
    public static int getAccountCount() {
        int count = 0;
        try {
            count = loadAccounts().length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }
}
