/*
 * Turns a list of ChatMessage into chat rows, each showing the message time and then the text in
 * either the send bubble or the receive bubble. The adapter keeps the caller's list itself rather
 * than a copy, so new messages go into that list, followed by a call to notifyDataSetChanged. Rows
 * are recycled through a holder stored in the view tag.
 */
package com.draratra.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver.R;
import com.draratra.driver.entity.ChatMessage;

import java.util.List;

/**
 * Lists the chat with a passenger: messages of type "send" on the right, the others ("receive")
 * on the left, each under its time.
 */
public class ChatAdapter extends BaseAdapter {
	Context context;
	List<ChatMessage> list;

	public ChatAdapter(Context context, List<ChatMessage> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_chat, null);
			holderView = new HolderView();
			holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holderView.ll_receive = (LinearLayout) convertView.findViewById(R.id.ll_receive);
			holderView.tv_receive = (TextView) convertView.findViewById(R.id.tv_receive);
			holderView.ll_send = (LinearLayout) convertView.findViewById(R.id.ll_send);
			holderView.tv_send = (TextView) convertView.findViewById(R.id.tv_send);
			convertView.setTag(holderView);
		}
		// The tag is read back in both cases, so for a freshly inflated row it returns the holder
		// just stored.
		holderView = (HolderView) convertView.getTag();
		ChatMessage message = list.get(position);
		holderView.tv_time.setText(message.getTime());
		// Both bubbles get their visibility set on every call because a recycled row may still
		// show the other side. For example, a row last used for a "send" message and reused for a
		// "receive" one would otherwise show both bubbles.
		if (message.getType().equals("send")) {
			holderView.ll_send.setVisibility(View.VISIBLE);
			holderView.ll_receive.setVisibility(View.GONE);
			holderView.tv_send.setText(message.getContent());
		} else {
			holderView.ll_receive.setVisibility(View.VISIBLE);
			holderView.ll_send.setVisibility(View.GONE);
			holderView.tv_receive.setText(message.getContent());
		}
		return convertView;
	}

	class HolderView {
		TextView tv_time, tv_receive, tv_send;
		LinearLayout ll_receive, ll_send;
	}
}
