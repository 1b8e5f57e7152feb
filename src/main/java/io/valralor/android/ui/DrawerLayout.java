/*
 * Wraps the AndroidX drawer with two RecyclerView drawers. The left one lists the selected
 * language's main menu, flattened with its sub-menus when a resource flag is set. The right one
 * lists context items passed to showRightMenu. Taps in either drawer go to a single
 * DrawerItemSelectedListener and then close both drawers. The chosen left row is tracked in
 * currentPosition, which both this view and LeftMenuAdapterDrawer read and write.
 * onAttachedToWindow must run first, since it finds both drawers and installs their adapters;
 * openRight and showRightMenu use rightDrawer without a null check.
 */
package io.valralor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.request.model.MenuItem;
import io.valralor.android.request.model.MenuType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {
	String TAG= "DrawerLayout";
	
	/**
	 * Receives both left and right selections. While it is null, taps only close the drawers.
	 */
	DrawerItemSelectedListener listener;

	RecyclerView leftDrawer, rightDrawer;
	private ActionBar actionBar;

	/**
	 * Index of the chosen row in the left adapter's list, or -1 before any choice. It is written
	 * by itemSelected and selectedLeftItemWithPosition.
	 */
	int currentPosition = -1;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow");

		// In the layout editor the method stops here, before reading App settings or the drawer
		// children.
		if(isInEditMode()) {
			return;
		}
		leftDrawer = findViewById(R.id.left_drawer);
		rightDrawer = findViewById(R.id.right_drawer);
		leftDrawer.setLayoutManager(new LinearLayoutManager(getContext()));
		rightDrawer.setLayoutManager(new LinearLayoutManager(getContext()));
		// The right drawer starts locked closed and is unlocked only once showRightMenu gets
		// items.
		setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED, rightDrawer);
		MenuItem[] menu = App.INSTANCE.settings.getSelectedLanguage().leftMenus();

		// With the flag on, each top-level item is followed directly by its own sub-items, one
		// level deep. For example, [A(a1, a2), B] becomes [A, a1, a2, B], so a left position
		// counts sub-items too.
		if (this.getResources().getBoolean(R.bool.has_got_3rd_level_sub_categories_left)){
			List<MenuItem> menuItems = new ArrayList<>();
			for (MenuItem item: menu) {
				menuItems.add(item);

				if (item.subMenu != null && item.subMenu.length > 0) {
					menuItems.addAll(Arrays.asList(item.subMenu));
				}
			}

			MenuItem[] finalMenuItems = new MenuItem[menuItems.size()];
			for (int i =0;  i < menuItems.size(); i++){
				finalMenuItems[i] = menuItems.get(i);
				Log.d(TAG, "onAttachedToWindow: menuItem["+ i+ "]= "+ finalMenuItems[i].title);
			}

			menu = finalMenuItems;
		}

		leftDrawer.setAdapter(new LeftMenuAdapterDrawer(menu));
		rightDrawer.setAdapter(new RightMenuAdapterDrawer());
		// The context must be an AppCompatActivity, or this cast throws.
		actionBar = ((AppCompatActivity)getContext()).getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle((Activity)getContext(), this, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		addDrawerListener(toggle);
		// syncState after adding the toggle makes the home icon match the drawer's current open
		// state.
		toggle.syncState();
	}

	/**
	 *
	 * @return true if either the left or the right drawer is open
	 */
	public boolean isDrawerOpen() {
		return isDrawerOpen(leftDrawer) || isDrawerOpen(rightDrawer);
	}

	public boolean isLeftHomeSelected() {
		// Returns false until the left adapter is installed. After that it compares the type of
		// the row at currentPosition.
		return leftDrawer != null && leftDrawer.getAdapter() != null && ((LeftMenuAdapterDrawer)leftDrawer.getAdapter()).isSelectedItemMenuType(MenuType.home);
	}

	public void leftHomeSelect() {
		leftSelect(MenuType.home);
	}

	/**
	 * Picks the first row with this type and routes it through itemSelected, so the listener fires
	 * unless that row is already current. It does nothing before attach.
	 */
	public void leftSelect(MenuType type) {
		if(leftDrawer != null && leftDrawer.getAdapter() != null) {
			((LeftMenuAdapterDrawer)leftDrawer.getAdapter()).selectItemWithMenuType(type);
		}
	}

	/**
	 * While the right drawer is open, the left one is left as it is. Otherwise the left drawer
	 * toggles. The right drawer is closed in every case.
	 */
	public void openLeft() {
		if(isDrawerOpen(rightDrawer)) {
			//ignore
		} else if(isDrawerOpen(leftDrawer)) {
			closeDrawer(leftDrawer);
		} else {
			openDrawer(leftDrawer);
		}
		closeDrawer(rightDrawer);
	}

	public void openRight() {
		// scroll the list back to the top before toggling the drawer
		rightDrawer.smoothScrollToPosition(0);
		// Toggles the right drawer, then makes sure the left one is closed.
		if(isDrawerOpen(rightDrawer)) {
			closeDrawer(rightDrawer);
		} else {
			openDrawer(rightDrawer);
		}
		closeDrawer(leftDrawer);
	}

	public void showRightMenu(MenuItem[] menuItems) {
		// A null or empty array locks the right drawer closed; anything else unlocks it. The
		// adapter then takes the new array, including null, which it shows as no rows.
		setDrawerLockMode(menuItems == null || menuItems.length <= 0? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED, rightDrawer);
		if(rightDrawer.getAdapter() != null) {
			((RightMenuAdapterDrawer)rightDrawer.getAdapter()).items(menuItems);
		}
	}

	public void selectedLeftItem(final MenuItem selectedItem) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override public void run() {
				((LeftMenuAdapterDrawer)leftDrawer.getAdapter()).setSelectedItem(selectedItem);
			}
		});
	}

	public void setDrawerItemSelectedListener(DrawerItemSelectedListener listener) {
		this.listener = listener;
	}

	public void selectedLeftItemWithPosition(final MenuItem selectedItem, final int position) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override public void run() {
				// Unlike selectedLeftItem, this also records the position, so a later tap on that
				// row is ignored by itemSelected.
				currentPosition = position;
				((LeftMenuAdapterDrawer)leftDrawer.getAdapter()).setSelectedItem(selectedItem);
			}
		});
	}

	/**
	 * Shows the left menu array. It simulates one click on the first bound row to make the initial
	 * choice, and highlights the row whose item matches selectedItem.
	 */
	class LeftMenuAdapterDrawer extends RecyclerView.Adapter<LeftDrawerItemViewHolder> {

		/**
		 * These view types are only looked at when the sub-category flag is on.
		 */
		private final static int TYPE_REGULAR_LEFT_ITEM = 0;
		private final static int TYPE_LEFT_ITEM_WITH_SUBCATEGORIES = 1;
		private final static int TYPE_SUBCATEGORY = 2;
		private final MenuItem[] itemList;
		/**
		 * Set by the first bind, so only one simulated click happens per adapter. Each attach
		 * builds a new adapter and so starts this over.
		 */
		private boolean calledFirst = false;

		LeftMenuAdapterDrawer(MenuItem[] menu){
			this.itemList = menu;
		}
		@Override public LeftDrawerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater;
			View          view = null;
			// With the flag off, every row uses drawer_item whatever its type. getItemViewType
			// only yields the three values below, so the final null is not reached from it.
			if (getResources().getBoolean(R.bool.has_got_3rd_level_sub_categories_left)){
				switch (viewType){
					case TYPE_REGULAR_LEFT_ITEM:
						inflater = LayoutInflater.from(parent.getContext());

						view = inflater.inflate(R.layout.drawer_item, parent, false);

						return new LeftDrawerItemViewHolder(view);
					case TYPE_LEFT_ITEM_WITH_SUBCATEGORIES:
						inflater = LayoutInflater.from(parent.getContext());

						view = inflater.inflate(R.layout.drawer_item_with_arrow, parent, false);

						// This count is only logged.
						int index = leftDrawer.getChildCount();
						Log.d(TAG, "onCreateViewHolder: index = "+index);

						return new LeftDrawerItemViewHolder(view);
					case TYPE_SUBCATEGORY:
						inflater = LayoutInflater.from(parent.getContext());

						view = inflater.inflate(R.layout.drawer_item_with_start_margin, parent, false);

						return new LeftDrawerItemViewHolder(view);

					default:
						break;
				}
			}else {
				inflater = LayoutInflater.from(parent.getContext());

				view = inflater.inflate(R.layout.drawer_item, parent, false);
				return new LeftDrawerItemViewHolder(view);
			}
			return null;
		}

		/**
		 * Matched by reference in onBindViewHolder to set each row's selected state.
		 */
		private MenuItem selectedItem;

		@Override public void onBindViewHolder(final LeftDrawerItemViewHolder holder, final int position) {
			final MenuItem item = itemList[position];
			// A row whose layout has no drawer_icon or drawer_text is left unbound.
			if(holder == null || holder.textView == null || holder.iconView == null) {
				return;
			}
			holder.textView.setText(item.title);
			// If the icon lookup throws, the icon is made INVISIBLE rather than GONE, so it still
			// takes its space and titles stay aligned.
			try {
				holder.iconView.setImageResource(item.getIconResId(getContext()));
				holder.iconView.setVisibility(VISIBLE);
			} catch(Exception e) {
				holder.iconView.setVisibility(INVISIBLE);
			}
			holder.itemView.setOnClickListener(view -> {
				// The position is read at tap time, not bind time. A detached holder gives -1,
				// which itemSelected ignores.
				itemSelected(holder.getAdapterPosition());
				closeDrawer(leftDrawer);
				closeDrawer(rightDrawer);
			});

			// The simulated click runs itemSelected for that row, so the listener gets the initial
			// selection without a user tap.
			if(!calledFirst) {
				calledFirst = true;
				holder.itemView.performClick();
			}    //simulate a click on the first bound item to select it
			holder.itemView.setSelected(selectedItem == item);
		}

		/**
		 * Rejects -1 and repeat taps on the current row. One exception: position 0 fires again
		 * when App.isHanzaMedia() is true. For example, with currentPosition 3, tapping row 3 does
		 * nothing and tapping row 5 sets 5 and calls the listener.
		 */
		public void itemSelected(int position) {
			if(position == -1) {
				return; //no item selected
			}
			if(position == currentPosition && !(position == 0 && App.isHanzaMedia())) {
				return; //we won't load the same item again, just close the menu
			}
			currentPosition = position;
			MenuItem item = itemList[position];

			if(listener !=  null) {
				listener.onDrawerLeftItemSelected(item, position);
			}
		}

		@Override public long getItemId(int position) {
			// Uses the menu item's own id rather than its position.
			return itemList[position].id;
		}

		@Override public int getItemCount() {
			return itemList.length;
		}
		@Override
		public int getItemViewType(int position) {
			// The sub-item flag is checked first, so a sub-item that has its own sub-menu still
			// uses the indented layout.
			if (itemList[position].isSubMenuItem > 0) {
				return TYPE_SUBCATEGORY;
			}else if ((itemList[position].subMenu != null && itemList[position].subMenu.length > 0)){

				return TYPE_LEFT_ITEM_WITH_SUBCATEGORIES;
			}else{
				return TYPE_REGULAR_LEFT_ITEM;
			}
		}

		boolean isSelectedItemMenuType(MenuType type) {
			// An empty list gives false. Otherwise the row at currentPosition is compared.
			if(itemList.length == 0) {
				return false;
			}
			return itemList[currentPosition].type == type;
		}

		void selectItemWithMenuType(MenuType type) {
			// Only the first matching row is selected.
			for (int position = 0; position < itemList.length; position++) {
				if (itemList[position].type == type) {
					itemSelected(position);
					return;
				}
			}
		}

		public void setSelectedItem(MenuItem selectedItem) {

			this.selectedItem = selectedItem;
			Log.e("TAG", "SelectedItems " + selectedItem);
			// RecyclerView throws if the data is changed while it computes layout. In that case
			// the refresh is skipped, and the new highlight shows on the next rebind.
			if(!leftDrawer.isComputingLayout()) {
				notifyDataSetChanged();
			}
		}


	}
	/**
	 * Makes each category a group whose children are that category's subMenu, stored by group
	 * index.
	 */
	class ExpandableListAdapterWithWholeMainAndSubCategories extends BaseExpandableListAdapter {

		private final MenuItem[] categories;
		private final SparseArray<MenuItem[]> subCategories = new SparseArray<>();
		public ExpandableListAdapterWithWholeMainAndSubCategories(MenuItem[] categories) {
			this.categories = categories;
			for (int  i =0;  i < categories.length; i++){
				// A null subMenu is stored as null, and getChildrenCount turns it into 0.
				subCategories.put(i, categories[i].subMenu);
			}
		}

		@Override
		public int getGroupCount() {
			return categories.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return subCategories.get(groupPosition) == null ? 0 : subCategories.get(groupPosition).length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return categories[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return subCategories.get(groupPosition)[childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, and hasStableIds says so.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String string = categories[groupPosition].title;
			// A recycled row is reused; otherwise drawer_item is inflated without a parent.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.drawer_item, null);
			}
			TextView item = convertView.findViewById(R.id.drawer_text);
			item.setText(string);
			return convertView;

		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			String childTitle = "KIKS";
			// The fallback title stays when the group index is past the map's size or the child
			// index is past that group's array.
			if (groupPosition < subCategories.size() && childPosition < subCategories.get(groupPosition).length) {
				childTitle = subCategories.get(groupPosition)[childPosition].title;
			}

			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.drawer_item, null);
			}

			TextView item = convertView.findViewById(R.id.drawer_text);

			item.setText(childTitle);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	/**
	 * Presents one category as a single group, with the given array as its children.
	 */
	class ExpandableListAdapter extends BaseExpandableListAdapter {

		private final MenuItem   category;
		private final MenuItem[] subcategories;

		public ExpandableListAdapter(MenuItem category, MenuItem[] subs) {
			this.category = category;
			this.subcategories = subs;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The subs array must be non-null; this and getChildView index it directly.
			return subcategories.length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return category;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return subcategories[childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String string = category.title;
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.drawer_item, null);
			}
			TextView item = convertView.findViewById(R.id.drawer_text);
			item.setText(string);
			return convertView;

		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			String childTitle = subcategories[childPosition].title;

			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.drawer_item, null);
			}

			TextView item = convertView.findViewById(R.id.drawer_text);

			item.setText(childTitle);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 *
		 * @return sub-categories' titles
		 */
		public String[] getSubcategoryTitles() {
			// Titles come back in the same order as the children.
			String[] subcategoryTitles = new String[subcategories.length];
			for(int sub = 0; sub < subcategories.length; sub++) {
				subcategoryTitles[sub] = subcategories[sub].title;
			}
			return subcategoryTitles;
		}
	}

	/**
	 * The left callback's position indexes the adapter's list, which is the flattened list when
	 * the sub-category flag is on. The right callback gets only the item.
	 */
	public interface DrawerItemSelectedListener {
		 void onDrawerLeftItemSelected(MenuItem item, int position);
		 void onDrawerRightItemSelected(MenuItem item);
	}

	/**
	 * The one-argument constructor is the one LeftMenuAdapterDrawer uses. The others attach an
	 * expandable list inside the row, so their layout must contain drawer_item_subcategories.
	 */
	class LeftDrawerItemViewHolder extends RecyclerView.ViewHolder {
		ImageView iconView;
		TextView textView;
		ExpandableListView subcategories;

		LeftDrawerItemViewHolder(View itemView) {
			super(itemView);
			// Either view may be null if the row's layout lacks its id; onBindViewHolder checks
			// for this.
			iconView = itemView.findViewById(R.id.drawer_icon);
			textView = itemView.findViewById(R.id.drawer_text);
			
		}

		LeftDrawerItemViewHolder(View itemView, MenuItem item, MenuItem[] subMenu) {
			super(itemView);
			subcategories = itemView.findViewById(R.id.drawer_item_subcategories);
			// Throws if the row's layout has no drawer_item_subcategories view.
			subcategories.setVisibility(VISIBLE);

			for (int i = 0; i < subMenu.length; i++) {
				Log.d(TAG, "LeftDrawerItemViewHolder: subcategory[" + i + "] = " + subMenu[i].title);
			}
			subcategories.setAdapter(new ExpandableListAdapter(item, subMenu));

			// Listview child click listener
			subcategories.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					Toast.makeText(getContext(), "child pos = " + childPosition + ", group = " + groupPosition + ", id = " + id, Toast.LENGTH_SHORT).show();
					// Returning false leaves the click unconsumed, so the list's default handling
					// still runs.
					return false;
				}
			});
			subcategories.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					Toast.makeText(getContext(), "Expanded!", Toast.LENGTH_SHORT).show();

					// This cast holds because this constructor installed an ExpandableListAdapter
					// above.
					String[] subcategoryTitles = ((ExpandableListAdapter)subcategories.getExpandableListAdapter()).getSubcategoryTitles();
					for(String subTitle : subcategoryTitles) {
						Log.d(TAG, "LeftDrawerItemViewHolder: subcategory = "+subTitle);
					}
				}
			});
			subcategories.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					Toast.makeText(getContext(), "Collapsed!", Toast.LENGTH_SHORT).show();
				}
			});
		}
		LeftDrawerItemViewHolder(View itemView, MenuItem[] subMenu) {
			super(itemView);
			subcategories = itemView.findViewById(R.id.drawer_item_subcategories);
			subcategories.setVisibility(VISIBLE);

			// Each entry of subMenu becomes a group here, with its own subMenu as children.
			subcategories.setAdapter(new ExpandableListAdapterWithWholeMainAndSubCategories(subMenu));

			// Listview child click listener
			subcategories.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					Toast.makeText(getContext(), "child pos = " + childPosition + ", group = " + groupPosition + ", id = " + id, Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			subcategories.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					Toast.makeText(getContext(), "Expanded!", Toast.LENGTH_SHORT).show();
				}
			});
			subcategories.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					Toast.makeText(getContext(), "Collapsed!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	class RightDrawerItemViewHolder extends RecyclerView.ViewHolder {
		TextView textView;

		RightDrawerItemViewHolder(View itemView) {
			super(itemView);
			textView = itemView.findViewById(R.id.drawer_text);
		}
	}

	/**
	 * Shows the right menu. The array is null until items() is first called, and getItemCount
	 * reports 0 for it.
	 */
	class RightMenuAdapterDrawer extends RecyclerView.Adapter<RightDrawerItemViewHolder>{
		private MenuItem[] itemList;

		public void items(MenuItem[] items) {
			// Replaces the whole array and redraws every row.
			itemList = items;
			notifyDataSetChanged();
		}

		@Override public RightDrawerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			View view = inflater.inflate(R.layout.drawer_right_item, parent, false);
			return new RightDrawerItemViewHolder(view);
		}

		@Override public void onBindViewHolder(RightDrawerItemViewHolder holder, int position) {
			final MenuItem item = itemList[position];
			holder.textView.setText(item.title);
			// A tap hands the item itself to the listener, then closes both drawers.
			holder.itemView.setOnClickListener(v -> {
				if(listener != null) {
					listener.onDrawerRightItemSelected(item);
				}
				closeDrawer(leftDrawer);
				closeDrawer(rightDrawer);
			});
		}

		@Override public int getItemCount() {
			return itemList == null? 0: itemList.length;
		}
	}
}
