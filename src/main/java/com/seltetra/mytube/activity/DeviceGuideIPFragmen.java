/*
 * Lets the user type the last two parts of an IPv4 address, while the first two come from this
 * device's own address. onCreate fetches the local address. onCreateView binds the views and calls
 * initViews to fill the two fixed labels. The commit button then checks the typed parts, joins all
 * four into a dotted string and passes it, with this class, to the host activity's
 * onFragmentInteraction. mIpDigtals is the shared state: initViews writes parts 0 and 1, and the
 * click handler writes parts 2 and 3 and reads all four.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetra.util.NetworkUtil;
import com.tubicast.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DeviceGuideCategoryFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DeviceGuideIPFragmen#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeviceGuideIPFragmen extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private String localIpAddress;
    TextView mIpLabel1;
    TextView mIpLabel2;
    EditText mEdit3;
    EditText mEdit4;
    TextView mNextStepBtn;

    /**
     * Holds the four address parts. 192 and 168 stay as the first two when the local address can't
     * be used, and -1 marks parts 2 and 3 as not yet entered.
     */
    private int [] mIpDigtals = new int[]{192,168,-1,-1};



    private DeviceGuideCategoryFragment.OnFragmentInteractionListener mListener;

    public DeviceGuideIPFragmen() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DeviceGuideIPFragmen.
     */
    public static DeviceGuideIPFragmen newInstance(String param1, String param2) {
        DeviceGuideIPFragmen fragment = new DeviceGuideIPFragmen();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // The framework keeps arguments set here and onCreate reads them back, also after the
        // fragment is recreated.
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // This is read in onCreate, which runs before onCreateView, so initViews already has the
        // address.
        localIpAddress = NetworkUtil.getHostAddress(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_device_guide_ip, container, false);
        mIpLabel1 = root.findViewById(R.id.tv_1);
        mIpLabel2 = root.findViewById(R.id.tv_2);
        mEdit3 = root.findViewById(R.id.tv_3);
        mEdit4 = root.findViewById(R.id.tv_4);
        mNextStepBtn = root.findViewById(R.id.commit_btn);

        initViews();

        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String three = mEdit3.getText().toString();
                String four = mEdit4.getText().toString();
                // Both fields must hold a number from 0 to 255. Otherwise only a toast is shown and
                // nothing is sent.
                if (three.matches("\\d{1,3}") && four.matches("\\d{1,3}")
                        && Integer.parseInt(three) <= 255 && Integer.parseInt(four) <= 255) {
                    mIpDigtals[2] = Integer.parseInt(three);
                    mIpDigtals[3] = Integer.parseInt(four);
                    StringBuilder userInputIp = new StringBuilder();
                    userInputIp.append(mIpDigtals[0]);
                    userInputIp.append(".");
                    userInputIp.append(mIpDigtals[1]);
                    userInputIp.append(".");
                    userInputIp.append(mIpDigtals[2]);
                    userInputIp.append(".");
                    userInputIp.append(mIpDigtals[3]);
                    onButtonPressed(DeviceGuideIPFragmen.class, userInputIp.toString());
                } else {
                    Toast.makeText(getActivity(), "Please input IP address get from TV screen", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return root;
    }


    private void initViews() {
        if (!TextUtils.isEmpty(localIpAddress)) {
            String[] parts = localIpAddress.split("\\.");
            // An empty address, or one that doesn't split into four parts such as an IPv6 one,
            // keeps the 192.168 defaults and the labels' layout text.
            if (parts != null && parts.length == 4) {
                try {
                    mIpDigtals[0] = Integer.parseInt(parts[0]);
                    mIpDigtals[1] = Integer.parseInt(parts[1]);
                    mIpLabel1.setText(String.valueOf(mIpDigtals[0])+ ".");
                    mIpLabel2.setText(String.valueOf(mIpDigtals[1])+ ".");
                } catch (Exception e) {
                    mIpDigtals = new int[]{192,168,-1,-1};
                }
            }
        }
    }


    public void onButtonPressed(Class clazz, String data) {
        // Once onDetach has cleared mListener, a press sends nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(clazz, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the category fragment's listener interface; attaching to any
        // other context fails at once.
        if (context instanceof DeviceGuideCategoryFragment.OnFragmentInteractionListener) {
            mListener = (DeviceGuideCategoryFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
