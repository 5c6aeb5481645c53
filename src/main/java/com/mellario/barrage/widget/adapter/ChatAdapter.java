/*
 * Feeds a ListView with chat messages, drawing each row with a send or receive layout chosen from
 * the message's self flag. getItemViewType picks the type, and getView inflates the matching
 * layout once per new row, caches its two TextViews in a ChatViewHolder tag, then fills in nick
 * and text. The adapter keeps the caller's own ArrayList, not a copy. setData, addDanmuOnEnd and
 * addDataOnHead change that list and then call notifyDataSetChanged so the list redraws.
 */
package com.mellario.barrage.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellario.barrage.entity.ChatMessage;
import com.mellario.opensky.barrage.R;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

    /**
     * Two row layouts; the type values 0 and 1 both stay below this count, as the view recycler
     * requires.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_CHAT_SEND = 1;
    private static final int TYPE_CHAT_RECE = 0;
    private LayoutInflater inflater;
    private ArrayList<ChatMessage> danmus = null;

    public ChatAdapter(Context context, ArrayList<ChatMessage> datas) {
        inflater = LayoutInflater.from(context);
        danmus = datas == null ? new ArrayList<ChatMessage>() : datas;
    }

    @Override
    public int getCount() {
        return danmus != null ? danmus.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return danmus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the message's rowId, not the position; getFirstItemSqlID reads the same field
        // from the head item.
        return danmus.get(position).rowId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder chatViewHolder = null;
        // Because getViewTypeCount reports two types, a recycled convertView comes from a row of
        // the same type, so the holder cached in its tag already matches the layout.
        int type = getItemViewType(position);
        if (convertView == null) {
            chatViewHolder = new ChatViewHolder(this);
            if (type == TYPE_CHAT_SEND) {
                convertView = inflater.inflate(R.layout.chat_item_send_layout,
                        null);
            } else if (type == TYPE_CHAT_RECE) {
                convertView = inflater.inflate(R.layout.chat_item_receive_layout, null);
            }
            chatViewHolder.txtMsg = (TextView) convertView
                    .findViewById(R.id.txt_msg);
            chatViewHolder.txtNick = (TextView) convertView
                    .findViewById(R.id.txt_nick);
            convertView.setTag(chatViewHolder);
        } else {
            chatViewHolder = (ChatViewHolder) convertView.getTag();
        }
        ChatMessage danmu = danmus.get(position);
        chatViewHolder.txtNick.setText(danmu.sender.name);
        chatViewHolder.txtMsg.setText(danmu.text);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the end get -1, which is outside both layout types.
        if (danmus != null && danmus.size() > position) {
            boolean self = danmus.get(position).self;
            return self ? TYPE_CHAT_SEND : TYPE_CHAT_RECE;
        } else
            return -1;
    }

    public void setData(ArrayList<ChatMessage> datas) {
        danmus = datas == null ? new ArrayList<ChatMessage>() : datas;
        notifyDataSetChanged();
    }

    public void addDanmuOnEnd(ChatMessage danmu) {
        // Appends at the tail, so the newest message is drawn last.
        danmus.add(danmu);
        notifyDataSetChanged();
    }

    /**
     * The incoming messages keep their own order and go before the current first one; for example,
     * [C] plus [A, B] becomes [A, B, C].
     */
    public void addDataOnHead(ArrayList<ChatMessage> datas) {
        if (datas == null)
            datas = new ArrayList<ChatMessage>();
        else
            danmus.addAll(0, datas);
        notifyDataSetChanged();
    }

    /**
     * Returns 0 when the list is empty, otherwise the rowId of the message at the head.
     */
    public long getFirstItemSqlID() {
        if (danmus != null && danmus.size() > 0)
            return danmus.get(0).rowId;
        else
            return 0;
    }
}
