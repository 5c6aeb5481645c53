/*
 * Holds the nickname and message TextViews of one chat row, stored as the row's tag.
 */
package com.mellario.barrage.widget.adapter;

import android.widget.TextView;

class ChatViewHolder{
    private final ChatAdapter adapter;
    public TextView txtMsg, txtNick;

    ChatViewHolder(ChatAdapter adapter) {
        this.adapter = adapter;
    }
}
