/*
 * Provides a draggable round button that sits over an Activity's content. getInstance keeps one
 * view per live Activity; its inner image receives touches, where down records the start point,
 * move shifts the view's margins by the finger's travel within screen limits, and up decides tap
 * versus drag and snaps the view back to the left edge. Because onTouch returns false, the click
 * listener still runs after up, and it opens a switch-account SimulateDialog only for a tap at
 * least 1000 ms after the last accepted click.
 */
package com.dorrivan.achive;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FloatView extends LinearLayout {

	private Activity mContext;
	private static FloatView mInstance;
	private ImageView mFloatImage;
	/**
	 * Last raw pointer position, updated on every move so each delta covers only the latest step.
	 */
	private float currentY;
	private float currentX;
	/**
	 * Screen size read once at construction; used as the drag limits.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Starts at 0, so the first click always passes the 1000 ms check.
	 */
	private long mLastClickTime;
	private boolean lastTouchWasTap ; 
	/**
	 * Lazy singleton with no locking; the Activity passed in is kept and later callers get the same
	 * view, whatever Activity they pass, until that Activity finishes.
	 */
	public static FloatView getInstance(Activity context) {
		if(mInstance == null || mInstance.mContext.isFinishing()) {
			mInstance = new FloatView(context);
		}
		return mInstance;
	}
	private FloatView(Activity context) {
	      super(context);
	      mContext = context;
	      
	      // 50 dp square; with a corner radius of 50 dp, more than half the side, the background
	      // draws as a circle.
	      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FloatView.dip2px(50), FloatView.dip2px(50));
	      int strokeWidth = 5; // 边框宽度
	      int roundRadius = FloatView.dip2px(50); // 圆角半径
	      int strokeColor = Color.parseColor("#819FF7");//边框颜色
	      int fillColor = Color.parseColor("#819FF7");//内部填充颜色
	      GradientDrawable gd = new GradientDrawable();
	      gd.setColor(fillColor);
	      gd.setCornerRadius(roundRadius);
	      gd.setStroke(strokeWidth, strokeColor);
	      
          mFloatImage = new ImageView(context);
          mFloatImage.setClickable(true);
          mFloatImage.setBackgroundDrawable(gd);
          mFloatImage.setLayoutParams(layoutParams);
          this.addView(mFloatImage);
          
          mFloatImage.setOnTouchListener(onTouchListener);
          mFloatImage.setOnClickListener(onClickListener);

          WindowManager manager = context.getWindowManager();
          DisplayMetrics outMetrics = new DisplayMetrics();
          manager.getDefaultDisplay().getMetrics(outMetrics);
          mScreenWidth =  outMetrics.widthPixels;
          mScreenHeight = outMetrics.heightPixels;
	}
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) { 
			// Debounce: clicks at 5000 and 5600 ms leave a 600 ms gap, so the second is ignored
			// and mLastClickTime stays 5000.
			if (System.currentTimeMillis() - mLastClickTime >= 1000) {
				mLastClickTime = System.currentTimeMillis();
				FloatView.this.showDialog();

			}
		}
	};
	private void showDialog() {
		// lastTouchWasTap is set on ACTION_UP, so a tap only opens the dialog when the finger moved
		// less than 10 px each way.
		if(!lastTouchWasTap) return;
		if(mContext == null) return;
		if(mContext instanceof Activity ) {
			// The dialog is built on the UI thread through the Activity.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SimulateDialog simulateDialog = new SimulateDialog(mContext,SimulateDialog.TYPE_CHECK_SWITCH,
							"游戏中切换账号测试","模拟渠道SDK有悬浮窗，然后用户在悬浮窗内退出或切换账号时游戏会接收到DYBSDK.switchListener的doSwitch回调，此时应该马上退出当前账号，回到登录页面","退出","算了");
					simulateDialog.show();
				}
			});
			
		}
	}
	/**
	 * Position of the last ACTION_DOWN, kept until ACTION_UP to measure total travel.
	 */
	float startX = 0, startY = 0;
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
	    public boolean onTouch(View v, MotionEvent event) { 
	      int action = event.getAction();
	      // Assumes the parent gives margin-based layout params, as a FrameLayout content view
	      // does.
	      MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
	      switch (action) {
	          case MotionEvent.ACTION_DOWN:
	        	currentX = event.getRawX();
	            currentY = event.getRawY();
	            startX = currentX;
	            startY = currentY;
	            break;
	          case MotionEvent.ACTION_MOVE:
	            float deltaX = event.getRawX() - currentX;
	            float deltaY = event.getRawY() - currentY;
	            // The view moves by the finger's delta: left 100 with 15 px of travel gives a left
	            // margin of 115.
	            lp.leftMargin = getLeft() + (int) deltaX;
                lp.topMargin = getTop() + (int) deltaY;
	            //防止出屏幕
                if (getTop() < 10) {
                    lp.topMargin = 10;
                }
                if (getLeft() < 0) {
                    lp.leftMargin = 10;
                }
                if (getBottom() > mScreenHeight - 20) {
                    lp.topMargin = mScreenHeight - 20 - getHeight();
                }
                if (getRight() > mScreenWidth - 20) {
                    lp.leftMargin = mScreenWidth - 20 - getWidth();
                }
                setLayoutParams(lp);
	            // Resets the reference point so the next move measures only new travel.
	            currentX = event.getRawX();
	            currentY = event.getRawY();
	            break;
	          case MotionEvent.ACTION_UP:
	        	// Travel of 10 px or more either way is a drag, not a tap.
	        	if(Math.abs(event.getRawX() - startX) < 10 && Math.abs(event.getRawY() - startY) < 10) {
	        		lastTouchWasTap = true;
	        	}else{
	        		lastTouchWasTap = false;
	        	}
	        	// The last vertical step is applied, while the left margin is forced to 1 px,
	        	// snapping the view to the left edge whatever its horizontal position.
	        	deltaY = event.getRawY() - currentY;
                lp.topMargin = getTop() + (int) deltaY;  
                lp.leftMargin = 1;
                setLayoutParams(lp);
	            break;
	        default:
	          break;
	      } 
	      // Not consuming the event lets the ImageView run its own click handling, which fires
	      // onClickListener after ACTION_UP has set lastTouchWasTap.
	      return false;
	    }
	  };
	  /**
	   * Integer variant: 50 dp at density 3.0 is 150.5, truncated to 150 px.
	   */
	  public  static int dip2px(int dipValue) {
		    final float scale = Resources.getSystem().getDisplayMetrics().density;
		    return (int) (dipValue * scale + 0.5f);
	  }
}
