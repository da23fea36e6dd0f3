/*
 * Builds and keeps up a panel of shoe rows inside a given layout, sorting each pair into a
 * default, a duty or a remaining (retire) section. The constructor reads the distance unit and the
 * owner's shoes from preferences, finds the section views, starts a UrLoadShoesTask and wires the
 * add button. Each row carries a ShoesItemView as its view tag, and every lookup scans section
 * children and matches tags with sameShoes. Row and add-button actions reach the Event callback as
 * EventType values, and each section's outer view is shown or hidden as its rows come and go.
 */
package com.miviria.challenge.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.frgs.utils.UrLoadShoesTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class PersonalEditShoesView
{
	MwPref _pref;
	Event _evt;
	MWStringMgr _str_mgr;

	//UI
	LinearLayout _parent_layout;
	ImageView _shoes_add_img;
	/**
	 * Each *_layout holds the item rows of one section, and the matching *_ll wraps it; the
	 * wrapper is hidden when its section has no rows.
	 */
	LinearLayout _defult_shoes_layout;
	LinearLayout _duty_shoes_layout;
	LinearLayout _retire_shoes_layout;

	LinearLayout _retire_shoes_ll;
	LinearLayout _duty_shoes_ll;
	LinearLayout _defult_shoes_ll;
	/**
	 * Parsed pair list; null when preferences or setShoes give no usable info. removeAllShoes sets
	 * it to null and delShoes removes from it.
	 */
	ArrayList<Shoes> _shoes;

	int _unit_type;
	/**
	 * -1 means no queried user; initViews then passes null instead of a user id string.
	 */
	long _query_uid = -1;
	/**
	 * When true, the add button is hidden and the flag is passed to every ShoesItemView.
	 */
	boolean _is_personal = false;

	/**
	 * May be null; every call site checks before calling doAction.
	 */
	public interface Event
	{
		public void doAction(EventType et, Shoes shoes);
	}

	// event type
	public enum EventType
	{
		NONE,
		SHOES_ADD,
		SHOES_EDIT,
		SHOES_REMOVE,
	}

	/********************/
	/** PUBLIC METHODS **/
	/********************/
	public PersonalEditShoesView(MwPref pref, RelativeLayout layout, Event evt, long query_uid, boolean is_personal)
	{
		_pref = pref;
		_unit_type = _pref.getUserDistanceUnit();
		_query_uid = query_uid;
		_is_personal = is_personal;

		// Without stored owner shoes, _shoes stays null.
		if(_pref.getOwnerShoes() != null)
			_shoes = Shoes.getShoes(_pref.getOwnerShoes());

		_parent_layout = (LinearLayout) layout.findViewById(R.id.user_shoes_layout);

		_str_mgr = _pref.getStrMgr();

		_evt = evt;

		// Lets code that holds only the layout get this object back through getTag.
		_parent_layout.setTag(this);

		// find views
		findViews();

		// init views
		initViews();
	}

	public LinearLayout getView()
	{
		return _parent_layout;
	}

	/**
	 * The unchecked cast means a wrong target type fails with ClassCastException where the result
	 * is assigned; the search covers only views under _parent_layout.
	 */
	@SuppressWarnings("unchecked")
	public final <E extends View> E getView(int id)
	{
		return (E) _parent_layout.findViewById(id);
	}

	/**
	 * Null or unparsable info clears every section. Otherwise each parsed pair is added in list
	 * order on top of any rows already shown.
	 */
	public void setShoes(String shoesInfo)
	{
		if(shoesInfo == null)
		{
			removeAllShoes();
		}
		else
		{
			_shoes = Shoes.getShoes(shoesInfo);
			if(_shoes == null)
			{
				removeAllShoes();
			}
			else
			{
				for(int i= 0 ; i < _shoes.size() ;i++)
				{
					addShoes(_shoes.get(i) , null);
				}
			}
		}
	}

	void findViews()
	{
		_shoes_add_img = getView(R.id.add_shoes_img);
		_duty_shoes_layout = getView(R.id.duty_shoes_layout);
		_retire_shoes_layout = getView(R.id.retire_shoes_layout);
		_defult_shoes_layout = getView(R.id.defult_shoes_layout);

		_retire_shoes_ll = getView(R.id.retire_shoes_ll);
		_duty_shoes_ll = getView(R.id.duty_shoes_ll);
		_defult_shoes_ll = getView(R.id.defult_shoes_ll);
	}

	/**
	 * Relies on findViews having run first, because _shoes_add_img must already be set.
	 */
	void initViews()
	{
		// The user id goes in as a string, so 42 becomes "42" and -1 becomes null.
		new UrLoadShoesTask(_parent_layout.getContext(), _parent_layout, (_query_uid == -1) ? null : String.valueOf(_query_uid)).execute();

		// register listener
		if(!_is_personal)
		{
			_shoes_add_img.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(_evt != null)
						_evt.doAction(EventType.SHOES_ADD, null);
				}
			});
		}else
		{
			_shoes_add_img.setVisibility(View.GONE);
		}
	}

	/**
	 * Empties and hides all three containers and their wrappers, then drops the parsed list.
	 */
	void removeAllShoes()
	{
		_duty_shoes_layout.removeAllViews();
		_duty_shoes_layout.setVisibility(View.GONE);
		_duty_shoes_ll.setVisibility(View.GONE);
		_defult_shoes_layout.removeAllViews();
		_defult_shoes_layout.setVisibility(View.GONE);
		_defult_shoes_ll.setVisibility(View.GONE);
		_retire_shoes_layout.removeAllViews();
		_retire_shoes_layout.setVisibility(View.GONE);
		_retire_shoes_ll.setVisibility(View.GONE);
		_shoes = null;
	}

	/**
	 * Inflates one row and binds its ShoesItemView, mapping row remove and edit to SHOES_REMOVE
	 * and SHOES_EDIT. When main_view is given, it is hidden and the panel is shown.
	 */
	public void addShoes(Shoes shoes , RelativeLayout main_view)
	{
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.view_shoes_item, null);
		layout.setTag(new ShoesItemView(layout, shoes, _unit_type, new ShoesItemView.Event(){
			@Override
			public void remove(Shoes shoes) {
				if(_evt != null){
					_evt.doAction(EventType.SHOES_REMOVE, shoes);
				}
			}

			@Override
			public void edit(Shoes shoes) {
				if(_evt != null){
					_evt.doAction(EventType.SHOES_EDIT, shoes);
				}
			}
		}, _is_personal));
		
		if(main_view != null)
		{
			main_view.setVisibility(View.GONE);
			_parent_layout.setVisibility(View.VISIBLE);
		}

		// Default wins over duty, so a pair that is both goes to the default section.
		if(shoes.isDefault())
		{
			// only one default pair: demote the current one and re-add it
			if(_defult_shoes_layout.getChildCount() > 0)
			{
				// Keeps one row in the default section. If A is default and B arrives as default,
				// A is cleared of its default flag and added again, landing in duty or retire.
				// Because A is no longer default, the recursion stops after one level.
				View view = _defult_shoes_layout.getChildAt(0);
				ShoesItemView sv = (ShoesItemView) view.getTag();
				Shoes s = sv.getShoes();
				s.setDefault(false);
				_defult_shoes_layout.removeView(view);
				addShoes(s , null);
			}
			_defult_shoes_layout.addView(layout);
			_defult_shoes_layout.setVisibility(View.VISIBLE);
			_defult_shoes_ll.setVisibility(View.VISIBLE);
		}
		else if(shoes.isDuty())
		{
			_duty_shoes_layout.addView(layout);
			_duty_shoes_layout.setVisibility(View.VISIBLE);
			_duty_shoes_ll.setVisibility(View.VISIBLE);
		}
		else
		{
			_retire_shoes_layout.addView(layout);
			_retire_shoes_layout.setVisibility(View.VISIBLE);
			_retire_shoes_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Searches the default, then the duty, then the retire section, and stops at the first
	 * matching row. A pair that still fits its section is updated in place; otherwise its row is
	 * removed and addShoes places it. If no row matches, nothing changes.
	 */
	public void updateShoes(Shoes shoes)
	{
		boolean replaced = false;
		for(int i = 0 ; i < _defult_shoes_layout.getChildCount() ; i++ )
		{
			View childView = _defult_shoes_layout.getChildAt(i);
			if(childView instanceof RelativeLayout)
			{
				ShoesItemView siv = (ShoesItemView) childView.getTag();
				if(siv != null)
				{
					if(siv.sameShoes(shoes))
					{
						// Only a pair that is both duty and default is updated in place here. A
						// default but non-duty pair is removed, and addShoes puts it back in the
						// default section as a new row.
						if(shoes.isDuty() && shoes.isDefault())
						{
							siv.updateShoes(shoes);
						}
						else
						{
							_defult_shoes_layout.removeView(childView);
							if(_defult_shoes_layout.getChildCount() <= 0)
							{
								_defult_shoes_ll.setVisibility(View.GONE);
							}
							addShoes(shoes , null);
						}
						replaced = true;
						break;
					}
				}
			}
		}
		if(!replaced)
		{
			for(int i = 0 ; i < _duty_shoes_layout.getChildCount() ; i++ )
			{
				View childView = _duty_shoes_layout.getChildAt(i);
				if(childView instanceof RelativeLayout)
				{
					ShoesItemView siv = (ShoesItemView) childView.getTag();
					if(siv != null)
					{
						if(siv.sameShoes(shoes))
						{
							// Turning default moves the pair to the default section, where
							// addShoes demotes the current default pair.
							if(shoes.isDuty() && !shoes.isDefault())
							{
								siv.updateShoes(shoes);
							}
							else
							{
								_duty_shoes_layout.removeView(childView);
								if(_duty_shoes_layout.getChildCount() <= 0)
								{
									_duty_shoes_ll.setVisibility(View.GONE);
								}
								addShoes(shoes , null);
							}
							replaced = true;
							break;
						}
					}
				}
			}
		}
		if(!replaced)
		{
			for(int i = 0 ; i < _retire_shoes_layout.getChildCount() ; i++ )
			{
				View childView = _retire_shoes_layout.getChildAt(i);
				if(childView instanceof RelativeLayout)
				{
					ShoesItemView siv = (ShoesItemView) childView.getTag();
					if(siv != null)
					{
						if(siv.sameShoes(shoes))
						{
							// Any duty or default flag moves the pair out of the retire section.
							if(shoes.isDuty() || shoes.isDefault())
							{
								_retire_shoes_layout.removeView(childView);
								if(_retire_shoes_layout.getChildCount() <= 0)
								{
									_retire_shoes_ll.setVisibility(View.GONE);
								}
								addShoes(shoes , null);
							}
							else
							{
								siv.updateShoes(shoes);
							}
							replaced = true;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The section is chosen from the flags of the given pair, so a row added under other flags is
	 * not found.
	 */
	public void delShoes(Shoes shoes)
	{
		if(shoes.isDefault())
		{
			for(int i = 0 ; i < _defult_shoes_layout.getChildCount() ; i++ )
			{
				View childView = _defult_shoes_layout.getChildAt(i);
				if(childView instanceof RelativeLayout)
				{
					ShoesItemView siv = (ShoesItemView) childView.getTag();
					if(siv != null)
					{
						if(siv.sameShoes(shoes))
						{
							_defult_shoes_layout.removeView(childView);
							// List.remove(Object) matches by equals, so the list entry goes only
							// if Shoes equality matches.
							if(_shoes != null) _shoes.remove(shoes);
							break;
						}
					}
				}
			}
			// Only the wrapper is hidden when the section empties; the container keeps its
			// visibility.
			if(_defult_shoes_layout.getChildCount() <= 0)
			{
				_defult_shoes_ll.setVisibility(View.GONE);
			}
		}
		else if(shoes.isDuty())
		{
			for(int i = 0 ; i < _duty_shoes_layout.getChildCount() ; i++ )
			{
				View childView = _duty_shoes_layout.getChildAt(i);
				if(childView instanceof RelativeLayout)
				{
					ShoesItemView siv = (ShoesItemView) childView.getTag();
					if(siv != null)
					{
						if(siv.sameShoes(shoes))
						{
							_duty_shoes_layout.removeView(childView);
							if(_shoes != null) _shoes.remove(shoes);
							break;
						}
					}
				}
			}
			if(_duty_shoes_layout.getChildCount() <= 0)
			{
				_duty_shoes_ll.setVisibility(View.GONE);
			}
		}
		else
		{
			for(int i = 0 ; i < _retire_shoes_layout.getChildCount() ; i++ )
			{
				View childView = _retire_shoes_layout.getChildAt(i);
				if(childView instanceof RelativeLayout)
				{
					ShoesItemView siv = (ShoesItemView) childView.getTag();
					if(siv != null)
					{
						if(siv.sameShoes(shoes))
						{
							_retire_shoes_layout.removeView(childView);
							if(_shoes != null) _shoes.remove(shoes);
							break;
						}
					}
				}
			}
			if(_retire_shoes_layout.getChildCount() <= 0)
			{
				_retire_shoes_ll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unlike the other lookups, this one ignores the pair's flags and scans all three sections.
	 * The break leaves only the inner loop, so the first match in each section is updated.
	 */
	public void setPhotoChangedProgressBar(Shoes shoes)
	{
		for(LinearLayout section : new LinearLayout[]{_defult_shoes_layout, _duty_shoes_layout, _retire_shoes_layout})
		for(int i = 0 ; i < section.getChildCount() ; i++ )
		{
			View childView = section.getChildAt(i);
			if(childView instanceof RelativeLayout)
			{
				ShoesItemView siv = (ShoesItemView) childView.getTag();
				if(siv != null)
				{
					if(siv.sameShoes(shoes))
					{
						siv.setPhotoChangedProgressBar(shoes);
						break;
					}
				}
			}
		}
	}

	/**
	 * Picks the section from the pair's flags in the same order as delShoes: default, then duty,
	 * then retire.
	 */
	public void setActionProgressBar(Shoes shoes)
	{
		if(shoes.isDefault())
		{
			for(int i = 0 ; i < _defult_shoes_layout.getChildCount() ; i++ )
			{
				View childView = _defult_shoes_layout.getChildAt(i);
				if(childView instanceof RelativeLayout)
				{
					ShoesItemView siv = (ShoesItemView) childView.getTag();
					if(siv != null)
					{
						if(siv.sameShoes(shoes))
						{
							siv.setActionProgressBar(shoes);
							break;
						}
					}
				}
			}
		}
		else if(shoes.isDuty())
		{
			for(int i = 0 ; i < _duty_shoes_layout.getChildCount() ; i++ )
			{
				View childView = _duty_shoes_layout.getChildAt(i);
				if(childView instanceof RelativeLayout)
				{
					ShoesItemView siv = (ShoesItemView) childView.getTag();
					if(siv != null)
					{
						if(siv.sameShoes(shoes))
						{
							siv.setActionProgressBar(shoes);
							break;
						}
					}
				}
			}
		}
		else
		{
			for(int i = 0 ; i < _retire_shoes_layout.getChildCount() ; i++ )
			{
				View childView = _retire_shoes_layout.getChildAt(i);
				if(childView instanceof RelativeLayout)
				{
					ShoesItemView siv = (ShoesItemView) childView.getTag();
					if(siv != null)
					{
						if(siv.sameShoes(shoes))
						{
							siv.setActionProgressBar(shoes);
							break;
						}
					}
				}
			}
		}
	}
}
