/*
 * Lists the saved accounts from AccountStore as rows, and each row reports a tap or a delete to an
 * OptionListener. The list is read in the constructor and again after each delete. A row's click
 * handlers are rebound on every getView so they use that row's current position.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.bean.UserInfo;

import java.util.List;

import org.json.JSONException;

public class OptionListAdapter extends BaseAdapter {

	private Activity activity;
	private List<UserInfo> options;
    private OptionListener listener;


	public OptionListAdapter(Activity activity, OptionListener listener) {
		this.activity = activity;
		this.listener = listener;

        options = AccountStore.getAccountList();
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the user name rather than the UserInfo; a click passes the UserInfo through the
		// listener instead.
		return options.get(position).getUserName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the view tag, so the four view lookups run only
		// when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId("dyb_user_sdk_option_item"),
					null);
			holder.titleView = (TextView)convertView.findViewById(ResourceHelper.getViewId("dyb_item_text"));
			holder.confirmButton = (Button)convertView.findViewById(ResourceHelper.getViewId("dyb_item_del"));
			holder.layout = (RelativeLayout)convertView.findViewById(ResourceHelper.getViewId("dyb_listitem_relativeLayout"));
			holder.messageView = (TextView)convertView.findViewById(ResourceHelper.getViewId("tv_last_login"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleView.setText(options.get(position).getUserName());

		holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(options.get(position));
            }
        });

		// The first account in the list is labelled as the most recent login. Every other row
		// clears the label because its view may be recycled from row 0.
		if(position == 0){
            holder.messageView.setText("最近登录");
        }else{
            holder.messageView.setText("");
        }

		holder.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store is changed and reloaded before notifyDataSetChanged so getCount sees
				// the new size, and the listener hears the removed position last. If removeAccount
				// throws, the list and rows stay as they were.
				try {
					AccountStore.removeAccount(options.get(position));
					options=AccountStore.getAccountList();
					notifyDataSetChanged();
					listener.onItemDeleted(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

}
