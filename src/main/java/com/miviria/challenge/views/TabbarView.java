/*
 * Builds a tab bar of three tabs inside a given RelativeLayout and reports taps through the Event
 * callback. The constructor adds a new LinearLayout to the parent and fills it with ItemView tabs,
 * highlighting the one for the starting type. Tapping a tab only reports its type, so the caller
 * must call setActive to move the highlight. hide and show slide the whole parent using one shared
 * AutoHideAnim.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.anims.AutoHideAnim;

public class TabbarView
{
	EventType _cur_type = EventType.CLICK_MYDAILY;
	RelativeLayout _parent_layout;
	LinearLayout _tabbar_layout;
	Event _evt;
	ItemView _mydaily_view;
	ItemView _newsest_view;
	ItemView _friend_view;

	public enum EventType
	{
		NONE, CLICK_MYDAILY, CLICK_NEWSEST, CLICK_FRIEND, CLICK_LOCAL;
	}

	public interface Event
	{
		void doAction(EventType t);
	}

	boolean _is_hide = false;
	AutoHideAnim _ah_anim = null;

	public TabbarView(RelativeLayout layout, Event evt, EventType cur_type)
	{
		_parent_layout = layout;
		_evt = evt;
		_cur_type = cur_type;
		_tabbar_layout = new LinearLayout(layout.getContext());
		_parent_layout.addView(_tabbar_layout);
		initItems();
	}

	public void hide()
	{
		if (_is_hide == false)
		{
			_is_hide = true;

			// The animation is created on the first hide and keeps the parent's height from that
			// moment.
			if (_ah_anim == null)
			{
				_ah_anim = new AutoHideAnim(_parent_layout);
				_ah_anim.setHeight(_parent_layout.getHeight());
			}

			_ah_anim.hide();

			_parent_layout.startAnimation(_ah_anim);

		}
	}

	public void show()
	{
		// show acts only after a hide, so _ah_anim already exists here.
		if (_is_hide == true)
		{
			_is_hide = false;
			_ah_anim.show();
			_parent_layout.startAnimation(_ah_anim);
		}
	}

	public void setActive(EventType t)
	{
		// NONE and CLICK_LOCAL have no tab, so they leave the highlight unchanged.
		switch (t)
		{
			case CLICK_MYDAILY:
				_mydaily_view.setActive(true);
				_newsest_view.setActive(false);
				_friend_view.setActive(false);
				break;
			case CLICK_NEWSEST:
				_mydaily_view.setActive(false);
				_newsest_view.setActive(true);
				_friend_view.setActive(false);
				break;
			case CLICK_FRIEND:
				_mydaily_view.setActive(false);
				_newsest_view.setActive(false);
				_friend_view.setActive(true);
			default:
				break;
		}
	}

	void initItems()
	{
		_mydaily_view = new ItemView(_tabbar_layout, EventType.CLICK_MYDAILY);
		_newsest_view = new ItemView(_tabbar_layout, EventType.CLICK_NEWSEST);
		_friend_view = new ItemView(_tabbar_layout, EventType.CLICK_FRIEND);

		// Tabs start inactive, so only the tab matching the starting type is highlighted; NONE or
		// CLICK_LOCAL leaves all three inactive.
		switch (_cur_type)
		{
			case CLICK_MYDAILY:
				_mydaily_view.setActive(true);
				break;
			case CLICK_NEWSEST:
				_newsest_view.setActive(true);
				break;
			case CLICK_FRIEND:
				_friend_view.setActive(true);
				break;
			default:
				break;
		}
	}

	class ItemView
	{
		boolean _active = false;
		LinearLayout _item_layout;
		EventType _type;
		ImageView _item_img;
		TextView _item_txt;

		/**
		 * Inflates one tab without a root, sets its icon, label and click handler, then appends it
		 * to the bar, so tabs appear in the order they are created.
		 */
		public ItemView(LinearLayout parent_layout, EventType t)
		{
			_type = t;
			LayoutInflater inflater = (LayoutInflater) parent_layout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_item_layout = (LinearLayout) inflater.inflate(R.layout.item_tab, null);

			findViews();
			initViews();

			parent_layout.addView(_item_layout);
		}

		void setActive(boolean active)
		{
			_active = active;
			// An active tab gets the highlight color and an inactive one gets white; only the
			// label changes, not the icon.
			if (_active)
			{
				_item_txt.setTextColor(Color.parseColor("#f2fe52"));
			}
			else
			{
				_item_txt.setTextColor(Color.parseColor("#FFFFFF"));
			}
		}

		void findViews()
		{
			_item_img = (ImageView) _item_layout.findViewById(R.id.item_img);
			_item_txt = (TextView) _item_layout.findViewById(R.id.item_txt);
		}

		void initViews()
		{
			switch (_type)
			{
				case CLICK_MYDAILY:
					_item_img.setImageResource(R.drawable.daily_tab_icon_my_daily);
					_item_txt.setText(R.string.tab_mydaily);
					break;
				case CLICK_NEWSEST:
					_item_img.setImageResource(R.drawable.daily_tab_icon_newsest);
					_item_txt.setText(R.string.tab_newsest);
					break;
				case CLICK_FRIEND:
					_item_img.setImageResource(R.drawable.daily_tab_icon_friend);
					_item_txt.setText(R.string.tab_friend);
					break;
				default:
					break;
			}

			_item_layout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// _evt is read at click time and may be null, in which case taps do nothing.
					if (_evt != null)
						_evt.doAction(_type);
				}
			});
		}
	}

}
