/*
 * Home screen: four menu images, each opening another screen with the same push-left animations,
 * plus handling for the back key. onCreate starts the push service and the statistics service
 * before setting the content view, stores itself in the static instance field and then wires the
 * menu images in initView. A back press dismisses menuWindow when menu_display is true; otherwise
 * it starts the Exit activity.
 */
package com.dalvifen.jkcp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalvifen.jkcp.R;
import com.dalvifen.jkcz.ui.ui.MyImageView;
import com.dalvifen.jkcz.util.GlobalUtil;
import com.igexin.sdk.PushManager;

public class MainActivity extends Activity implements View.OnClickListener{


    private MyImageView menu_yszs;
    private MyImageView menu_jkcp;
    private MyImageView menu_yszx;
    private MyImageView menu_cyhd;

    /**
     * True while menuWindow is showing; onKeyDown reads it to decide between dismissing the popup
     * and opening Exit, and clears it after a dismiss.
     */
    private boolean menu_display = false;
    private PopupWindow menuWindow;

    /**
     * Public static reference set in onCreate to the most recently created instance, so other
     * classes can reach this activity through the class.
     */
    public static MainActivity instance = null;

    private TextView heard_tv;
    private ImageView img_black;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Initialised with the application context, so the push service holds no reference to this
        // activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
        //设置百度统计的渠道，第三个参数为是否自动激活统计功能
        StatService.setAppChannel(this, "RepleceWithYourChannel", true);
        // Turns on debug output from the statistics service.
        StatService.setDebugOn(true);
        setContentView(R.layout.main_activity);
        // Keeps the soft keyboard hidden when this screen comes up, even if a view takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        instance = this;
        initView();
    }

    private void initView() {
        img_black = (ImageView) findViewById(R.id.img_black);
        heard_tv = (TextView) findViewById(R.id.heard_tv);
        heard_tv.setText("健康厨房");

        menu_yszs = (MyImageView) findViewById(R.id.menu_yszs);
        menu_jkcp = (MyImageView) findViewById(R.id.menu_jkcp);
        menu_yszx = (MyImageView) findViewById(R.id.menu_yszx);
        menu_cyhd = (MyImageView) findViewById(R.id.menu_cyhd);

        menu_yszs.setOnClickListener(this);
        menu_jkcp.setOnClickListener(this);
        menu_yszx.setOnClickListener(this);
        menu_cyhd.setOnClickListener(this);
        // The shared header layout includes a back image; the home screen hides it, while the
        // other screens wire it to finish().
        img_black.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each case maps one menu image id to a target activity; each launch goes through
        // GlobalUtil.startActivity with the push-left animations.
        switch (v.getId()) {
            case R.id.menu_yszs: //饮食知识
                GlobalUtil.startActivity(MainActivity.this,DietaryKnowledge_Activity.class,R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.menu_jkcp: //健康菜谱
                // Fully qualified because the recipe screen's class has the same simple name,
                // MainActivity, as this one.
                GlobalUtil.startActivity(MainActivity.this, com.dalvifen.jkcp.ui.jkcp.MainActivity.class,R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.menu_yszx: //营养咨询
               GlobalUtil.startActivity(MainActivity.this,ChatActivity.class,R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.menu_cyhd://意见反馈
                GlobalUtil.startActivity(MainActivity.this,FeedbackActivity.class,R.anim.push_left_in,R.anim.push_left_out);
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count check makes a held back key act only once, on its first down event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (menu_display) {
                menuWindow.dismiss();
                menu_display = false;
            } else {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Exit.class);
                startActivity(intent);
            }
        }
        // Returns false for every key, including back, so the event is reported as not consumed.
        return false;
    }

    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
