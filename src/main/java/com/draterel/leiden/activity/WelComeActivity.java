/*
 * Routes app start to MainActivity. On first launch it shows a three-page swipeable guide;
 * otherwise it shows a static screen that forwards after a delay. The "isFirst" preference, which
 * defaults to true, selects the branch. On the guide's last page a button either opens
 * MainActivity directly or, when IsOkAgreePopupWindowManager.isNeedShow() is true, shows an
 * agreement popup whose agree callback does so. Each route that leaves this screen starts
 * MainActivity and finishes the welcome activity.
 */
package com.draterel.leiden.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.draterel.leiden.R;
import com.draterel.leiden.adapter.WelComeViewPagerAdapter;
import com.draterel.leiden.manager.IsOkAgreePopupWindowManager;
import com.draterel.leiden.utils.HandleUtils;

import java.util.ArrayList;
import java.util.List;

public class WelComeActivity extends BaseActivity{

    ViewPager vp_root;//引导界面控件
    LinearLayout ll_root; //非首次进入时显示的布局
    List<View> views = new ArrayList<>();
    WelComeViewPagerAdapter welComeViewPagerAdapter; //引导界面适配器
    /**
     * Anchor view for the agreement popup shown at position 0,0.
     */
    View root;

    @Override
    int getLayoutId() {
        return R.layout.activity_wel_come;
    }

    @Override
    void initView() {
        super.initView();
        root = findViewById(R.id.root);
        vp_root = findViewById(R.id.vp_root);
        ll_root = findViewById(R.id.ll_root);
    }

    @Override
    void initData() {
        super.initData();
        if(SPUtils.getInstance().getBoolean("isFirst",true)){//第一次进入应用
            // The third page is kept in its own variable so its tv_go_to_main button can be wired
            // after the page list is built; attachToRoot is false so the adapter can add the page
            // to the pager itself.
            View view = LayoutInflater.from(context).inflate(R.layout.wel_come_three,vp_root,false);
            views.add(LayoutInflater.from(context).inflate(R.layout.wel_come_first,vp_root,false));
            views.add(LayoutInflater.from(context).inflate(R.layout.wel_come_two,vp_root,false));
            views.add(view);
            welComeViewPagerAdapter = new WelComeViewPagerAdapter(views);
            vp_root.setAdapter(welComeViewPagerAdapter);
            // Only one of the guide pager and ll_root is visible at a time.
            vp_root.setVisibility(View.VISIBLE);
            ll_root.setVisibility(View.GONE);
            view.findViewById(R.id.tv_go_to_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IsOkAgreePopupWindowManager.isNeedShow()){
                        // The popup is shown through HandleUtils.post with a delay of 500 rather
                        // than directly inside the click handler.
                        HandleUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                IsOkAgreePopupWindowManager isOkAgreePopupWindowManager = new IsOkAgreePopupWindowManager(WelComeActivity.this);
                                isOkAgreePopupWindowManager.showAtLocation(root,Gravity.NO_GRAVITY,0,0);
                                isOkAgreePopupWindowManager.setCallBack(new IsOkAgreePopupWindowManager.CallBack() {
                                    @Override
                                    public void agree() {
                                        // Finishing only after agree means closing the popup any
                                        // other way leaves the user on the guide.
                                        Intent intent = new Intent(context,MainActivity.class);
                                        startActivity(intent);
                                        finish(); //关闭欢迎页
                                    }
                                });
                            }
                        },500);
                    }else {
                        Intent intent = new Intent(context,MainActivity.class);
                        startActivity(intent);
                        finish(); //关闭欢迎页
                    }
                }
            });
        }else {//不是第一次进入应用
            vp_root.setVisibility(View.GONE);
            ll_root.setVisibility(View.VISIBLE);
            // Returning users see ll_root for a delay of 1000 before MainActivity opens.
            HandleUtils.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context,MainActivity.class);
                    startActivity(intent);
                    finish(); //关闭欢迎页
                }
            },1000);
        }
    }
}
