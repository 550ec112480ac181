package layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.ConnectInfoSender;
import com.seltetra.dialog.BottomDialogPswEdit;
import com.seltetra.mytube.activity.BaseImersiveActivity;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.remote.StepConfig;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device set-up steps, started when no device is found: lists the devices' hotspots
 * ("tubicast…") seen in the phone's scan, refreshed every 4 s; picking one records it in the
 * set-up config {@link #stepConfig} and asks for the device name and the Wi-Fi password
 * (BottomDialogPswEdit, which writes them into {@link #stepConfig}); ConnectInfoSender then
 * sends them to the device.
 */
public class StepByStepActivity extends BaseImersiveActivity {

    /** The set-up config, shared with the cast widgets (CastSessionManager.stepConfig). */
    public StepConfig stepConfig;

    private final List<AccessPoint> mTubiAps = new ArrayList<AccessPoint>();
    private ArrayAdapter<String> mAdapter;
    private BottomDialogPswEdit mPswEdit;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            mTubiAps.clear();
            mTubiAps.addAll(RemoteDevice.getInstance().getApList());
            mAdapter.clear();
            for (AccessPoint ap : mTubiAps) {
                mAdapter.add(ap.ssid);
            }
            RemoteDevice.getInstance().startScan();
            mHandler.postDelayed(this, 4000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_by_step);
        initActionBar(getString(R.string.cast_pair_u_device));
        stepConfig = CastSessionManager.getInstance().stepConfig;
        // Finds the phone's own network (stepConfig.mLiveWifiAp) among the 2.4 GHz networks.
        RemoteDevice.getInstance().collectWifilist();
        CastSessionManager.getInstance().prepareCastWork(this);

        ListView listView = findViewById(R.id.step_ap_list);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stepConfig.mTubiAp = mTubiAps.get(position);
                if (stepConfig.mode != 1 && stepConfig.mLiveWifiAp == null) {
                    Toast.makeText(StepByStepActivity.this, R.string.cast_ssid_invail, Toast.LENGTH_SHORT).show();
                    return;
                }
                mPswEdit = new BottomDialogPswEdit(StepByStepActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name, password (and hotspot name) are now in stepConfig: the
                        // device gets them.
                        ConnectInfoSender.getInstance().sendConnectInfo(StepByStepActivity.this, stepConfig);
                        finish();
                    }
                }, stepConfig.mode == 1, stepConfig.mLiveWifiAp);
                mPswEdit.show();
            }
        });
        mHandler.post(mRefresh);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPswEdit != null) {
            mPswEdit.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mRefresh);
        super.onDestroy();
    }
}
