/*
 * Hosts one fragment chosen by the caller, whose class name arrives in the intent extras under
 * EXTRA_FRAGMENT_NAME. switchContent loads that class by reflection, creates it, hands it the
 * whole extras bundle as arguments and places it in layout_content. If there are no extras, or the
 * class cannot be loaded or created, it shows a toast and closes the screen.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.melneza.R;
import com.melneza.utils.ToastUtil;

/**
 * 普通的二级界面类
 * 
 * 
 */
public class SubActivity extends BaseFragmentActivity {

    /**
     * The value must be the fully qualified name of a BaseFragment subclass with a public
     * no-argument constructor.
     */
    public static final String EXTRA_FRAGMENT_NAME = "EXTRA_FRAGMENT_NAME";

    private FragmentManager fragmentManager;

    BaseFragment fg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();

        // The layout must be set before switchContent runs, because the fragment transaction
        // targets R.id.layout_content inside it.
        setContentView(R.layout.sub_activity);

        // A recreated screen keeps the fragment the fragment manager restored with its state.
        if (savedInstanceState == null)
            switchContent();

    }

    private void switchContent() {
        // 取出参数说设置相应的Fragment类
        Bundle arguments = getIntent().getExtras();

        if(arguments == null){
            ToastUtil.show(this, R.string.error_fragment_not_found);
            finish();
            return;
        }
        
        String strFragmentName = arguments.getString(EXTRA_FRAGMENT_NAME);

        // A null or unknown name, a failed constructor, or a class that is not a BaseFragment
        // throws here; every case is caught and fg stays null.
        try {
            @SuppressWarnings("unchecked")
            Class<? extends BaseFragment> fragmentClass = (Class<? extends BaseFragment>) Class
                    .forName(strFragmentName);
            fg = fragmentClass.newInstance();
            // The fragment receives every extra, including EXTRA_FRAGMENT_NAME itself.
            fg.setArguments(arguments);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fg != null) {
            // 替换当前Fragment
            fragmentManager.beginTransaction().replace(R.id.layout_content, fg).commit();
        } else {
            ToastUtil.show(this, R.string.error_fragment_not_found);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears the held fragment reference before the base class is destroyed.
        fg = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
    }

}
