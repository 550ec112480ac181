/*
 * Shows a list of ids handed over in the launching Intent: onCreate loads the layout, initData
 * reads the "chipId" and "idList" extras, and initView binds that list to a ListView under a
 * toolbar title.
 */
package com.seltetra.mytube.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seltetra.util.LogUtil;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

public class ChipIdActivity extends BaseImersiveActivity {

    private ListView lv_idList;
    private List<String> idList;
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chipid);
        initData();
        initView();
    }

    private void initData() {
        idList = new ArrayList<>();
        id = getIntent().getStringExtra("chipId");
        LogUtil.d("cg","id transferred:"+id);
        // The "idList" extra replaces the empty list made just above, and the adapter built in
        // initView shows this list.
        idList = getIntent().getStringArrayListExtra("idList");
        LogUtil.d("cg","list transferred:"+idList.size()+idList.toString());
    }

    private void initView() {
        lv_idList = (ListView) findViewById(R.id.chipId_list);
        setToolbarSub(getString(R.string.chipId_title));
        lv_idList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1,idList));
    }



}
