/*
 * Hosts a device-connection guide in one container, R.id.content_fl, which starts with a category
 * list. Fragments report back through onFragmentInteraction, whose first argument is the sender's
 * Class: entry 0 of the list opens the IP entry screen, and any other entry opens the web guide.
 * An IP entered there is stored in the ip field and sent with MemoTVCastSDK.sendHelpIpInfo while a
 * wait dialog shows. The SDK answers through searchResult, which posts a message to MainHandler,
 * and _searchResult then closes the dialog and shows a result naming that ip.
 */
package com.seltetra.mytube.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import com.elvishew.xlog.XlogActionInstance;
import com.seltetra.dialog.MemoLoadingSimpleDialog;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.sdk.MemoTVCastSDK;
import com.tubicast.R;

public class DeviceGuideActivity extends BaseImersiveActivity implements DeviceGuideCategoryFragment.OnFragmentInteractionListener, MemoTVCastSDK.SearchIpListener {

    Fragment mCategoryFragment;
    Fragment mWebFragment;
    Fragment mIpFragment;

    FragmentManager mFragmentManager;
    private MainHandler mMainHandler = null;
    private MemoLoadingSimpleDialog mProgressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        mMainHandler = new MainHandler(DeviceGuideActivity.this);

        initActionBar(getString(R.string.ip_configuration));

        // The IP and web fragments are kept in fields so onFragmentInteraction can swap them into
        // the container later.
        mWebFragment =  new DeviceGuideFragment();
        mIpFragment = DeviceGuideIPFragmen.newInstance("", "");
        mCategoryFragment = DeviceGuideCategoryFragment.newInstance("", "");

        mFragmentManager = getSupportFragmentManager();
        // Only the category list is added here, and only on a fresh start: a recreated activity
        // gets its shown fragments back from the saved state. The other screens replace it on the
        // back stack, so Back returns to the list.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.content_fl, mCategoryFragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button closes the activity; the case has no break, so the item
            // still goes to the superclass.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call creates a new loading dialog and keeps only the latest in mProgressDialog, which
     * is the one dismissWaitDialog closes.
     */
    protected void showWaitDialog(boolean zero) {
        mProgressDialog = new MemoLoadingSimpleDialog(this, getString(R.string.search_ip));
        mProgressDialog.show();
    }

    protected void dismissWaitDialog() {
        // Any exception from dismiss is swallowed, so closing the dialog never stops _searchResult
        // from showing its message.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onFragmentInteraction(Object... args) {
        // args[0] is the Class of the sending fragment; args[1] is a String IP from
        // DeviceGuideIPFragmen or an Integer list position from DeviceGuideCategoryFragment.
        Class clazz = (Class) args[0];
        if (clazz == DeviceGuideIPFragmen.class) {
            // The ip field is set before the empty check, and _searchResult later reads it for its
            // message text.
            this.ip =(String) args[1];
            if (!TextUtils.isEmpty(ip)) {
                XlogActionInstance.i("###########User Input Ip " + ip + "##############");
                MemoTVCastSDK.sendHelpIpInfo(DeviceGuideActivity.this,ip, this);
                showWaitDialog(false);
            }
        } else if (clazz == DeviceGuideCategoryFragment.class) {
            int position = (int) args[1];
            if (position == 0) {
                getSupportActionBar().setTitle(getString(R.string.connect_to_tubicast));
                // Each screen goes on the back stack, so Back pops it and shows the category list
                // again.
                mFragmentManager.beginTransaction().replace(R.id.content_fl, mIpFragment).addToBackStack("ip").commit();
            } else {
                getSupportActionBar().setTitle(getString(R.string.how_to_connect_device));
                mFragmentManager.beginTransaction().replace(R.id.content_fl, mWebFragment).addToBackStack("web").commit();
            }
        }
    }

    @Override
    public void searchResult(boolean found) {
        // The boxed found flag travels as msg.obj, and _searchResult unboxes it.
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_SEARCH_COMPLETE, found));
    }

    /**
     * Holds the activity through AbsMainHandler and hands it to onHandleMessage with each message;
     * only MSG_SEARCH_COMPLETE is acted on.
     */
    public static class MainHandler extends AbsMainHandler<DeviceGuideActivity> {
        public MainHandler(DeviceGuideActivity instance) {
            super(instance);
        }

        @Override
        public void onHandleMessage(Message msg, DeviceGuideActivity instance) {
            switch (msg.what) {
                case MSG_SEARCH_COMPLETE:
                    instance._searchResult(msg.obj);
            }
        }
    }

    private static final int MSG_SEARCH_COMPLETE = 0x100;
    private String  ip;
    public void _searchResult(Object object) {
        dismissWaitDialog();
        boolean success = (boolean) object;
        if (success) {
            MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(DeviceGuideActivity.this, "Already searched "+ip);
            dialog.setButtonText(getString(R.string.ok), null);
            dialog.show();
        } else {
            MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(DeviceGuideActivity.this, "Faild to search "+ip);
            dialog.setButtonText(getString(R.string.ok), null);
            dialog.show();
        }
    }
}
