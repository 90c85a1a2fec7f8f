/*
 * A floating icon whose position is held in its parent's margin layout params. A press longer than
 * 100 ms counts as a drag: the touch listener moves the view while the finger is down, and on
 * release the icon is animated to the edge chosen by diagonals from the screen corners. A short
 * tap instead reaches the click listener, which opens the web dialog after a storage permission
 * check. A one-second timer, stopped on press and restarted on release, then dims the icon and
 * slides it partly past the edge that currentEdge holds.
 */
package com.dorrivan.gamecenter.sdk.view;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorrivan.gamecenter.sdk.dialog.WebViewDialog;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.permission.PermissionCallback;
import com.dorrivan.gamecenter.sdk.permission.PermissionRequest;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

import java.util.List;

public class FloatWindowView extends LinearLayout {
    private ImageButton iconButton;//展示图标按钮
    private int screenWidth;
    private int screenHeight;

    private final int EDGE_LEFT = 0;//左边缘
    private final int EDGE_RIGHT = 1;//右边缘
    private final int EDGE_TOP = 2;//上边缘
    private final int EDGE_BOTTOM = 3;//下边缘
    private final int ICON_SIZE_DP = 45;//小悬浮窗图标直径
    /**
     * Edge the icon last snapped to. It starts at left, only animateToEdge sets it, and hideTimer
     * reads it to pick where to hide.
     */
    private int currentEdge = EDGE_LEFT;

    /**
     * Also the onTouch return value: true consumes the event, which keeps a drag from also firing
     * the click.
     */
    private boolean dragging;
    /**
     * Screen coordinates of the latest DOWN or MOVE event. UP does not update them, so snapToEdge
     * uses the last point seen before release.
     */
    private float lastRawX, lastRawY;//之前坐标点
    private int viewWidth;//小悬浮窗图标宽度

    private long touchDownTime = 0;
    private long touchUpTime = 0;

    /**
     * The countdown and tick are equal, so onFinish runs one second after each start.
     */
    private final long COUNTDOWN_MS = 1000;//变透明等待时间
    private final long TICK_MS = 1000;//计时间隔
    private final long ANIMATION_DURATION_MS = 600;//动画持续时间
    private final float DIMMED_ALPHA = 0.6f;//悬浮变暗透明度


    public FloatWindowView(Context context) {
        super(context);
        // Field initializers, including the listeners and hideTimer declared below, run before
        // this body, so they are ready to attach and start here.
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("dyb_float_window"), this);
        this.iconButton = (ImageButton) findViewById(ResourceHelper.getViewId("img_float_window"));
        iconButton.setOnTouchListener(touchListener);
        iconButton.setOnClickListener(clickListener);
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs DybSdkMatrix.init to have stored an activity, since the screen size comes from
        // that activity's window manager.
        DybSdkMatrix.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        hideTimer.start();
        Logger.logInfo("screenWidth=" + screenWidth + ",screenHeight=" + screenHeight);
        viewWidth = SdkUtils.dpToPx(context, ICON_SIZE_DP);
        Logger.logInfo("viewWidth=" + viewWidth);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            openFloatWindowDialog();
        }
    };

    /**
     * 打开Web对话框
     */
    private void openFloatWindowDialog() {
        // With the permission already held the dialog opens at once. Otherwise it opens only from
        // the grant callback, and a denial shows the settings prompt instead.
        if (PermissionRequest.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DialogFragmentHelper.showOnce(DybSdkMatrix.getActivity().getFragmentManager(), new WebViewDialog(), "floatWindowDlg");
        } else {
            PermissionRequest.with(DybSdkMatrix.getActivity())
                    .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean arrived) {
                            DialogFragmentHelper.showOnce(DybSdkMatrix.getActivity().getFragmentManager(), new WebViewDialog(), "floatWindowDlg");
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean arrived) {
                            showPermissionDialog("\u5b58\u50a8\u5185\u5bb9");
                        }
                    });
        }
    }

    /**
     * 提示没有权限
     */
    private void showPermissionDialog(String permission) {
        // Cancel just dismisses; the positive button calls PermissionRequest.openAppSettings.
        new AlertDialog.Builder(getContext())
                .setTitle("\u60a8\u8fd8\u672a\u83b7\u5f97" + permission + "\u6743\u9650")
                .setMessage("\u4e3a\u4e86\u80fd\u66f4\u597d\u4f53\u9a8c\u6e38\u620f\uff0c\u5efa\u8bae\u5f00\u542f")
                .setNegativeButton("\u53d6\u6d88", null)
                .setPositiveButton("\u5f00\u542f", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionRequest.openAppSettings(getContext());
                    }
                }).show();
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // The parent must give this view MarginLayoutParams, or the cast fails.
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            switch (action) {
                //每次按下
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    // Returning false from DOWN leaves the button's own click handling active,
                    // which taps rely on.
                    touchDownTime = System.currentTimeMillis();
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    iconButton.setAlpha(1);//按下时恢复不透明
                    hideTimer.cancel();//停止变透明
                    break;

                //移动时
                case MotionEvent.ACTION_MOVE:
                    dragging = true;
                    float dx = event.getRawX() - lastRawX;
                    float dy = event.getRawY() - lastRawY;
                    //移动中动态设置位置
                    lp.leftMargin = (int) dx + getLeft();
                    lp.topMargin = getTop() + (int) dy;
                    setLayoutParams(lp);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;

                //松开时
                case MotionEvent.ACTION_UP:
                    touchUpTime = System.currentTimeMillis();
                    // Press time alone decides: 150 ms counts as a drag even without movement,
                    // while an 80 ms tap returns false so the click fires.
                    dragging = touchUpTime - touchDownTime > 100;
                    hideTimer.start();
                    snapToEdge();//执行最近边缘回弹
                    break;

            }
            return dragging;
        }
    };

    /**
     * 悬浮窗隐形控制
     */
    private CountDownTimer hideTimer = new CountDownTimer(COUNTDOWN_MS, TICK_MS) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            iconButton.setAlpha(DIMMED_ALPHA);
            // Example: if dpToPx gives 2 px per dp, the icon is 90 px and the offset 44 px. On a
            // 1080 px wide screen a right-edge icon slides its leftMargin from 990 to 1036,
            // leaving 44 px visible, and left or top slide from 0 to -44.
            int offset = SdkUtils.dpToPx(getContext(), 22);//贴边隐藏偏移:22dp
            switch (currentEdge) {
                case EDGE_LEFT:
                case EDGE_TOP:
                    animateToEdge(currentEdge, 0, -offset);
                    break;
                case EDGE_RIGHT:
                    animateToEdge(currentEdge, screenWidth - viewWidth, screenWidth - offset);
                    break;
                case EDGE_BOTTOM:
                    animateToEdge(currentEdge, screenHeight - viewWidth, screenHeight - offset);
                    break;
            }
        }
    };

    /**
     * 悬浮窗磁吸效果，移动到边缘
     */
    private void snapToEdge() {
        // The edge is picked by which region the release point falls in. Those regions are bounded
        // by y = x and y = screenWidth - x from the top corners, and by y = screenHeight - x and y
        // = x - screenWidth + screenHeight from the bottom corners.
        float x = lastRawX;
        float y = lastRawY;
        Logger.logInfo("x=" + x + ",y=" + y);
        // In landscape, top and bottom also need the point in the upper or lower half of the
        // screen, and left and right skip the half-width test; portrait does the reverse.
        if (SdkUtils.isLandscape(getContext())) {
            if (y < x && y < screenWidth - x && y < screenHeight / 2) {
                animateToEdge(EDGE_TOP, getTop(), 0);
            } else if (y >= x && y <= screenHeight - x) {
                animateToEdge(EDGE_LEFT, getLeft(), 0);
            } else if (y >= screenWidth - x && y <= x - screenWidth + screenHeight) {
                animateToEdge(EDGE_RIGHT, getLeft(), screenWidth - viewWidth);
            } else if (y > screenHeight - x && y > x - screenWidth + screenHeight && y > screenHeight / 2) {
                animateToEdge(EDGE_BOTTOM, getTop(), screenHeight - viewWidth);
            }
        } else {
            // Portrait example at 1080 x 1920: (540, 300) goes to the top, and (100, 900) goes
            // left. (1000, 900) goes right since 900 >= 80 and 900 <= 1840. (540, 1800) goes to
            // the bottom since 1800 exceeds 1380 on both bottom tests.
            if (y < x && y < screenWidth - x) {
                animateToEdge(EDGE_TOP, getTop(), 0);
            } else if (y >= x && x <= screenWidth / 2 && y <= screenHeight - x) {
                animateToEdge(EDGE_LEFT, getLeft(), 0);
            } else if (y >= screenWidth - x && x >= screenWidth / 2 && y <= x - screenWidth + screenHeight) {
                animateToEdge(EDGE_RIGHT, getLeft(), screenWidth - viewWidth);
            } else if (y > screenHeight - x && y > x - screenWidth + screenHeight) {
                animateToEdge(EDGE_BOTTOM, getTop(), screenHeight - viewWidth);
            }
        }
    }

    /**
     * 吸附到边缘动画
     *
     * @param moveTo 要移动到哪个边缘的方向
     * @param values 动画起止值
     */
    private void animateToEdge(final int moveTo, int... values) {
        this.currentEdge = moveTo;
        final LinearLayout.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        // values holds the start and end margins. Each frame writes into leftMargin for left and
        // right, or topMargin for top and bottom, so the other margin stays where the drag left
        // it.
        ValueAnimator animator = ValueAnimator.ofInt(values);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                switch (moveTo) {
                    case EDGE_LEFT:
                    case EDGE_RIGHT:
                        lp.leftMargin = value;
                        break;
                    case EDGE_TOP:
                    case EDGE_BOTTOM:
                        lp.topMargin = value;
                        break;
                }
                setLayoutParams(lp);
            }
        });
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.start();
    }
}
