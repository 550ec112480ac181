/*
 * Feeds a list view one checked-text row per LanguageCountry. Each row shows the entry's
 * own-language name, and the row is checked when its language code equals the one Commons reports
 * as selected.
 */
package com.seltetra.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.tubicast.R;

import java.util.List;

/**
 * Rows of LanguageActivity's list, in the list's order; the stored language is checked.
 */
public class LanguageListAdapter extends BaseAdapter {

    private Context mContext;

    private List<LanguageCountry> mList;

    public LanguageListAdapter(Context context, List<LanguageCountry> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never asked for a position in
        // that case.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public LanguageCountry getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when the list has none to reuse; the text and check state
        // below are set on every call, so a reused row never keeps an old value.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_language, parent, false);
        }
        LanguageCountry info = getItem(position);
        CheckedTextView nameTv = convertView.findViewById(R.id.language_name_tv);
        nameTv.setText(info.getLanguageName());
        // Only language codes are compared, so entries that differ just in country are all checked
        // together, e.g. pt with BR and pt with PT when pt is stored.
        nameTv.setChecked(info.getLanguage().equals(Commons.getLanguageSelected().getLanguage()));
        return convertView;
    }
}
