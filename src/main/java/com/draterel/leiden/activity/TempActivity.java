/*
 * Hosts a two-page ViewPager that switches between saved templates (page 0, SaveTempFragment) and
 * system templates (page 1, SystemTempFragment), with two tab headers above it. Tapping a header
 * calls a select method that moves the pager. The pager's page-change listener then restyles the
 * headers, so the highlight follows both taps and swipes. initData fills the fragment list before
 * setting the adapter, styles the saved tab directly and opens page 0.
 */
package com.draterel.leiden.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draterel.leiden.R;
import com.draterel.leiden.fragment.SaveTempFragment;
import com.draterel.leiden.fragment.SystemTempFragment;

import java.util.ArrayList;
import java.util.List;

public class TempActivity extends BaseActivity {

    /**
     * The value 1 is also passed to setCurrentItem as a page index, so it must stay equal to
     * SystemTempFragment's position in fragments.
     */
    private static final int SYSTEM_TEMP = 1; //系统模板
    private static final int SAVE_TEMP = 2;//已保存模板
    private int currentModel = SYSTEM_TEMP; //当前的模式

    ViewPager view_pager;//选择模式的滑动控件
    View v_system_temp; //系统模版选中的滑动条
    TextView tv_system_temp; //系统模板提示文字
    View v_save_temp; //已保存模板选中的滑动条
    TextView tv_save_temp; //已保存模板提示文字
    View ll_save_temp;
    View ll_system_temp;

    //Fragment的list
    List<Fragment> fragments = new ArrayList<>();

    /**
     * 进行系统模板选择
     */
    private void selectSystemTemp(){
        currentModel = SYSTEM_TEMP;
        // This relies on the page index equalling SYSTEM_TEMP (1); header styling is left to
        // onPageSelected in the pager listener.
        view_pager.setCurrentItem(SYSTEM_TEMP);
    }

    /**
     * 进行已保存模板选择
     */
    private void selectSaveTemp(){
        currentModel = SAVE_TEMP;
        // Page 0 is the saved-template fragment, because it is added first in initData.
        view_pager.setCurrentItem(0);
    }

    /**
     * 进行系统模板UI的改变
     */
    private void changeSystemTempUI(){
        // Only text colours and underline visibility change; this method and changeSaveTempUI are
        // mirror images and must be kept in step so exactly one tab looks selected.
        tv_save_temp.setTextColor(context.getResources().getColor(R.color.text_color));
        v_save_temp.setVisibility(View.GONE);
        tv_system_temp.setTextColor(context.getResources().getColor(R.color.title));
        v_system_temp.setVisibility(View.VISIBLE);
    }

    /**
     * 进行已保存模板UI的改变
     */
    private void changeSaveTempUI(){
        tv_save_temp.setTextColor(context.getResources().getColor(R.color.title));
        v_save_temp.setVisibility(View.VISIBLE);
        tv_system_temp.setTextColor(context.getResources().getColor(R.color.text_color));
        v_system_temp.setVisibility(View.GONE);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_temp;
    }

    @Override
    void initView() {
        super.initView();
        view_pager = findViewById(R.id.view_pager);
        v_system_temp = findViewById(R.id.v_system_temp);
        tv_system_temp = findViewById(R.id.tv_system_temp);
        v_save_temp = findViewById(R.id.v_save_temp);
        tv_save_temp = findViewById(R.id.tv_save_temp);
        ll_save_temp = findViewById(R.id.ll_save_temp);
        ll_system_temp = findViewById(R.id.ll_system_temp);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    void setListener() {
        super.setListener();
        ll_system_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSystemTemp();
            }
        });

        ll_save_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSaveTemp();
            }
        });
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the order the fragments were added in initData (0 saved, 1
                // system); any other position leaves the headers unchanged.
                if (position == 0){
                    changeSaveTempUI();
                }else if (position == 1){
                    changeSystemTempUI();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    void initData() {
        super.initData();
        // The saved tab is styled directly because the pager already starts on page 0, and
        // ViewPager does not report onPageSelected when setCurrentItem targets the page already
        // shown.
        changeSaveTempUI();
        //添加fragment
        fragments.add(new SaveTempFragment());
        fragments.add(new SystemTempFragment());

        //设置适配器
        view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // This hands back the instances created above instead of building new fragments.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        selectSaveTemp();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
