/*
 * Shows a list of letters, held as JSON objects, as rows that display each letter's decoded
 * subject. Callers fill the adapter through setAdapterNewValues, which replaces the whole list;
 * getCount then sizes the list, and getView builds or reuses a row for each position, keeping the
 * subject label in a ViewHolder stored on the row's tag.
 */
package com.org.connectinmate.sendletter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.org.connectinmate.R;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyLettersListAdaptor extends BaseAdapter
{
    private LayoutInflater layoutIflater;
    /**
     * Owned by the adapter: callers' entries are added into this list rather than the caller's
     * list being kept.
     */
    private ArrayList<JSONObject> arrayListLetters;

    public MyLettersListAdaptor(Context context)
    {
        layoutIflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arrayListLetters = new ArrayList<JSONObject>();
    }

    public int getCount()
    {
        return arrayListLetters != null ? arrayListLetters.size() : 0;
    }

    public Object getItem(int i)
    {
        return null;
    }

    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int positon, View convertedView, ViewGroup root)
    {

        ViewHolder letterViewHolder;
        if (convertedView == null)
        {
            convertedView = layoutIflater.inflate(
                    R.layout.layout_item_letter, null);
            letterViewHolder = new ViewHolder();
            letterViewHolder.tvSubject = (TextView) convertedView
                    .findViewById(R.id.tv_item_letter_name);

            // Storing the holder on the row lets a recycled row skip findViewById.
            convertedView.setTag(letterViewHolder);
        } else
        {
            letterViewHolder = (ViewHolder) convertedView.getTag();
            // Cleared first so a recycled row never keeps the previous letter's subject when this
            // letter's subject cannot be read.
            letterViewHolder.tvSubject.setText("");
        }

        try
        {

            // The subject was sent URLEncoder-encoded, so "Visit+on+Friday%21" shows as "Visit on Friday!".
            String sub = URLDecoder.decode(arrayListLetters.get(positon).getString("subject"),
                    "UTF-8");
            letterViewHolder.tvSubject.setText(sub);

        } catch (Exception e)
        {
            // a missing or malformed subject leaves the row blank
        }
        return convertedView;
    }

    public void setAdapterNewValues(ArrayList<JSONObject> letterArryList)
    {
        if (arrayListLetters != null)
        {
            // Clearing before adding makes each call a full replacement rather than an append.
            arrayListLetters.clear();
        }
        arrayListLetters.addAll(letterArryList);

    }

    public class ViewHolder
    {
        public TextView tvSubject;
    }

}
