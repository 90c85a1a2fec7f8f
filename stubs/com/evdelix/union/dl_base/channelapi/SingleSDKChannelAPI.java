// Stand-in for the union channel host framework (com.evdelix.union.dl_base): the host of a single
// channel SDK, whose nested SingleSDK a channel adapter extends.
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.LogUtil;

import org.json.JSONObject;

public class SingleSDKChannelAPI {

    /**
     * The channel adapter base: the host calls these; the lifecycle methods do nothing here.
     */
    public abstract static class SingleSDK {
        /** The logged-in user, set by the channel on login. */
        public DLUserInfo dLUserInfo;
        /** The channel id the host runs under. */
        public String mChannelId;

        protected IDispatcherCb mLoginCb;
        protected IAccountActionListener mAccountActionListener;

        public abstract void init(Activity activity, boolean isDebug, IDispatcherCb initCb);

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public abstract void buy(Activity activity, String gameCustomOrderID, String gameRoleID, String gameRoleName,
                                 String gameRolelevel, String serverID, String serverName, String productName,
                                 String productID, String productDesc, int totalPrice, int realPayPrice,
                                 String notifyUrl, String extraInfo, IDispatcherCb cb);

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public abstract void openUserCenter(Activity activity, IDispatcherCb callback);

        /** Keeps the login callback and the account listener; the channel then runs its own login. */
        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
            mLoginCb = cb;
            mAccountActionListener = listener;
        }

        /**
         * The host's login answer for this channel.
         *
         * @return true when accepted
         */
        public boolean onLoginRsp(String rsp) {
            LogUtil.d("onLoginRsp");
            return true;
        }

        public void onCreate(Activity activity) {
        }

        public void onResume(Activity activity, IDispatcherCb cb) {
        }

        public void onPause(Activity activity) {
        }

        public void onStart(Activity activity) {
        }

        public void onStop(Activity activity) {
        }

        public void onDestroy(Activity activity) {
        }

        public void onNewIntent(Activity activity, Intent intent) {
        }

        public void onRestart(Activity activity) {
        }

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        public void onApplicationEvent(int event, Object... args) {
        }

        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                               int[] grantResults) {
        }

        /** The game's role data (key "action": 1 enter game, 2 create role, 3 level up, 4 exit). */
        public void uploadUserData(Activity activity, JSONObject data) {
        }
    }
}
