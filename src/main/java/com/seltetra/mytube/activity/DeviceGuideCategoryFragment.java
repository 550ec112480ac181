package com.seltetra.mytube.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tubicast.R;

/**
 * The device guide's list of topics: position 0 is the manual IP entry, position 1 the web guide.
 * A tap reports (DeviceGuideCategoryFragment.class, position) to the host activity, which must
 * implement {@link OnFragmentInteractionListener}.
 */
public class DeviceGuideCategoryFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public DeviceGuideCategoryFragment() {
        // Required empty public constructor
    }

    /** DeviceGuideActivity's factory call; the list takes no arguments. */
    public static DeviceGuideCategoryFragment newInstance(String param1, String param2) {
        return new DeviceGuideCategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.connect_to_tubicast), getString(R.string.how_to_connect_device)}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(DeviceGuideCategoryFragment.class, position);
                }
            }
        });
        return listView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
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

    /**
     * args[0] is the sending fragment's class, args[1] its data (a position or a typed IP).
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Object... args);
    }
}
