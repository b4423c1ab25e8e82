/*
 * Extends the Unity player activity by laying a small click-logging image overlay over the game
 * view. Its position and size are computed in onCreate from the display size that getRelSize
 * returns. The static layout field holds that overlay so that mHandler can later hide it with a
 * message.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class OverideActivity extends UnityPlayerActivity {
    /**
     * Static, so it is shared across instances and is null until onCreate runs; mHandler reads it.
     */
    private static FrameLayout layout = null;
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Point rPoint = getRelSize();

        int iX = rPoint.x;
        int iY = rPoint.y;
        Log.i("overlaydev", "x:" + iX + ",y:" + iY);
        layout = new FrameLayout(this);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Integer division sets the margins; on a 1920x1080 display the left margin is 1920/47 =
        // 40 and the top is 1080/51 = 21.
        flp.setMargins(iX/47, iY/51, 0, 0);
        layout.setLayoutParams(flp);
        ImageView iv = new ImageView(this);
        // Both dimensions come from the width alone, so a width of 1920 gives a 192 by 160 image.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iX/10, iX/12);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("overlaydev","点击了");
            }
        });
        iv.setLayoutParams(lp);
        layout.addView(iv);
        this.addContentView(layout,flp);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 100001 hides the overlay; it must arrive after onCreate has set layout.
            switch (msg.what) {
                case 100001:
                    layout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns 0 if the name is not found or the lookup throws.
     */
    private static int getResourceIdByName(Context context, String name, String defType) {
        int id = 0;

        try {
            id = context.getApplicationContext().getResources().getIdentifier(name, defType, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    public Point getRelSize() {
        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point p = new Point();
        // From KITKAT on, the real size is used, which includes areas taken by system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            disp.getRealSize(p);
        } else {
            //noinspection deprecation
            disp.getSize(p);
        }
        return p;
    }
}
