/*
 * Runs a demo screen for the DYBSDK integration: onCreate hands the saved state to the SDK, sets
 * up a fullscreen window with no title, inflates a layout found by name, wires the buttons, and
 * only then starts SDK initialization. Each button fills a parameter bean with fixed sample values
 * and passes it, with a callback, to one SDK call. Callback outcomes are reported through
 * showToast, which posts to the UI thread whichever thread the SDK calls back on. Lifecycle and
 * activity-result events are forwarded to the SDK, and the back key is routed to the SDK exit
 * prompt.
 */
package com.dorrivan.integrate.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dorrivan.integrate.DYBSDK;
import com.dorrivan.integrate.bean.InviteParams;
import com.dorrivan.integrate.bean.LoginResult;
import com.dorrivan.integrate.bean.PariseParams;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.ShareParams;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;
import com.dorrivan.integrate.callback.GameExitCallBack;
import com.dorrivan.integrate.callback.GameInitCallBack;
import com.dorrivan.integrate.callback.GameInviteCallBack;
import com.dorrivan.integrate.callback.GameLoginCallBack;
import com.dorrivan.integrate.callback.GameNewPayCallBack;
import com.dorrivan.integrate.callback.GamePariseCallBack;
import com.dorrivan.integrate.callback.GameSetDataBack;
import com.dorrivan.integrate.callback.GameShareCallBack;

import java.util.Random;

public class MainActivity extends Activity{
    @Override
    protected  void  onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The SDK receives the saved state before the window is configured, so it sees the same
        // bundle the activity was restored from.
        DYBSDK.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // feature requests once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is resolved by name at runtime against this package's resources rather than
        // through a compiled constant; an unknown name gives id 0, which cannot be inflated.
        setContentView(getResources().getIdentifier("cg_test_activity", "layout",
                getPackageName()));
        
        // Buttons are wired before initialization starts, so a tap can reach the SDK before
        // initSuccess has been reported.
        initView();
        
        initSdk();
    }
 
    private void initSdk(){
        // Both outcomes switch to the UI thread before toasting, because the SDK decides which
        // thread the callback runs on and Toast needs a looper thread.
        DYBSDK.initSDK(this, "0.1.0" ,new GameInitCallBack() {
            @Override
            public void initSuccess() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,"初始化成功！",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void initFail() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,"初始化失败！",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    /**
     * Every view id is looked up by name. If a name is absent, getIdentifier gives 0, findViewById
     * returns null, and the setOnClickListener call that follows throws a NullPointerException.
     */
    public void initView(){
        Button switchAccountBtn = findViewById(getResources().getIdentifier("login_view_btn", "id", getPackageName()));
        Button loginBtn = findViewById(getResources().getIdentifier("login_btn", "id", getPackageName()));
        Button payBtn = findViewById(getResources().getIdentifier("pay_btn", "id", getPackageName()));
        Button bindBtn = findViewById(getResources().getIdentifier("bind_zone","id",getPackageName()));
        Button pariseBtn = findViewById(getResources().getIdentifier("parise", "id", getPackageName()));
        Button shareBtn = findViewById(getResources().getIdentifier("share", "id", getPackageName()));
        Button inviteBtn = findViewById(getResources().getIdentifier("invite", "id", getPackageName()));
        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button switches accounts rather than showing a plain login; success reports
                // the new sub-channel (the token stays out of the log).
                DYBSDK.switchAccount(MainActivity.this,new GameLoginCallBack() {
                    @Override
                    public void loginSuccess(LoginResult info) {//切换账号成功回调
                        showToast("切换账号成功！");
                        // Only the sub-channel is printed to standard output; no other LoginResult
                        // field is read.
                        System.out.println("subChannel :::::"+info.getSubChannel());
                    }

                    @Override
                    public void loginFail() {
                        showToast("切换账号失败！");
                    }
                });

            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the outcome is shown; the LoginResult passed on success is not used here.
                DYBSDK.login(MainActivity.this, "", new GameLoginCallBack() {
                    @Override
                    public void loginSuccess(LoginResult info) {//登录成功回调
                        showToast("账号登录成功！");
                    }

                    @Override
                    public void loginFail() {
                        showToast("账号登录失败！");
                    }
                });
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random random = new Random();
                PayParams param = new PayParams();
                // The order id is a fresh random int turned into text, so it can be negative
                // (nextInt giving -42 yields "-42"), and nothing prevents two clicks from
                // producing the same id.
                param.setOrderId(String.valueOf(random.nextInt()));
                // The remaining fields are fixed sample values, all passed as strings, including
                // the amount "1".
                param.setServerId("1002");
                param.setRoleId("3234");
                param.setRoleLevel("99");
                param.setRoleName("UC妹妹");
                param.setMoney("1");
                param.setCoinType("人民币");
                param.setProductId("1350");
                param.setProductName("大礼包");
                param.setProductDesc("");
                param.setrExInfo("1234567");
                DYBSDK.startPay(MainActivity.this, param, new GameNewPayCallBack() {
                    @Override
                    public void paySuccess() {
                        showToast("支付成功！");
                    }

                    @Override
                    public void payFail() {
                        showToast("支付失败！");
                    }

                    @Override
                    public void payCancel() {
                        showToast("取消支付！");
                    }

                    // The transaction id the SDK reports is received but not stored or shown.
                    @Override
                    public void payTransactionId(String paymentid) {
                        //支付ID
                    }
                });

            }
        });

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SubmitExtraDataParams roleParams=new SubmitExtraDataParams();
                roleParams.setRoleLevel("99");
                roleParams.setRoleId("lyss");
                roleParams.setServerName("天涯过客");
                roleParams.setRoleName("ss");
                roleParams.setSubmitType(1);
                roleParams.setRoleVIPLevel("34");
                roleParams.setrExInfo(""); // 自定义信息
                // Both setData outcomes are silently ignored, so this button gives no visible
                // feedback.
                DYBSDK.setData(MainActivity.this,roleParams,new GameSetDataBack() {
                    @Override
                    public void setDataSuccess() {
                    }
                    @Override
                    public void setDataFail() {
                    }
                });
            }
        });

        pariseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置要点赞的Facebook跳转地址
                PariseParams param = new PariseParams();
                param.setMainFaceUrl("https://www.facebook.com/examplegamepage");
                DYBSDK.parise(MainActivity.this, param, new GamePariseCallBack() {
                    @Override
                    public void pariseSuccess() {
                        showToast("点赞成功！");
                    }

                    @Override
                    public void pariseFail() {
                        showToast("点赞失败！");
                    }

                    @Override
                    public void pariseCancel() {
                        showToast("取消点赞！");
                    }
                });

            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //设置分享信息
                DYBSDK.openForum(MainActivity.this);
                // openForum has already been called at this point, and the share request follows
                // in the same click without waiting for it.
                ShareParams param = new ShareParams();
                // The cover drawable is looked up by name at click time in the app's own package.
                Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(), getResources().getIdentifier("logo", "drawable", MainActivity.this.getPackageName()));
                //分享显示的封面图片
                param.setShareBitmap(bitmap);
                //分享渠道值
                param.setShareChannel(1);
                DYBSDK.share(MainActivity.this, param, new GameShareCallBack() {
                    @Override
                    public void shareSuccess() {
                        showToast("分享成功！");
                    }

                    @Override
                    public void shareFail() {
                        showToast("分享失败！");
                    }

                    @Override
                    public void shareCancel() {
                        showToast("取消分享！");
                    }
                });

            }
        });
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InviteParams param = new InviteParams();
                param.setInviteChannel(1);//设置要显示邀请的渠道值
                param.setInviteImageUrl("http://i2.tietuku.com/7f22c5643f755944.png");//设置邀请的图片地址
                param.setInviteUrl("https://fb.me/YOUR_APP_LINK_ID");//设置邀请的跳转地址
                DYBSDK.invite(MainActivity.this, param, new GameInviteCallBack() {
                    @Override
                    public void inviteSuccess() {
                        showToast("邀请好友成功！");
                    }

                    @Override
                    public void inviteFail() {
                        showToast("邀请好友失败");
                    }

                    @Override
                    public void inviteCancel() {
                        showToast("取消邀请好友！");
                    }
                });
            }
        });
    }
    /**
     * Exiting is left to the SDK prompt. didExit passes control back to the SDK's back handling,
     * and cancelExit leaves the activity running unchanged.
     */
    private void exit(){

        DYBSDK.exit(this,
                new GameExitCallBack() {

                    @Override
                    public void didExit() {
                        DYBSDK.onBackPressed();
                    }

                    @Override
                    public void cancelExit() {

                    }
                });
    }
    /**
     * msg is final so the anonymous Runnable can capture it, and posting to the UI thread lets the
     * SDK callbacks call this from any thread.
     */
    public void showToast(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // resume and pause are forwarded after super, so the SDK sees the activity already in its
        // new state.
        DYBSDK.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, so screens the SDK starts for a result get their
        // responses whatever the request code.
        DYBSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DYBSDK.onPause();
    }
 
    @Override
    protected void onDestroy() {
        // Unlike the other hooks, the SDK is torn down before super.onDestroy, while the activity
        // is still intact.
        DYBSDK.onDestroy();
        super.onDestroy();
    }

    /**
     * exit can be reached both from here and from onKeyDown; the activity is not finished by
     * either path.
     */
    @Override
    public void onBackPressed() {
        // The SDK exit prompt decides; the activity is not finished here.
        exit();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the first back press (repeat count 0) opens the exit prompt, and returning true
		 // consumes it. Repeats from a held key go to the default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK
		     && event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	} 
      
}
