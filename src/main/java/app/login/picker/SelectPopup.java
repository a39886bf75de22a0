/*
 * Shows a selectable list inside a root view that the caller supplies, and rotates an arrow icon
 * when the list opens and closes. show() records which field index is asking and toggles the list.
 * The same index closes it, while a different index first closes the open list and then reopens
 * with the new items. The shown and fieldIndex state is shared between calls. Tapping a row closes
 * the list before the chosen position is passed to the listener.
 */
package app.login.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnero.resource.ResourceIds;

public class SelectPopup implements AdapterView.OnItemClickListener {
	private Context context;

	public static interface OnSelectListener {
		public void onSelected(int selectedIndex);
	}

	/**
	 * Adapter with one row per string, where the item id is simply the row position.
	 */
	public class SelectAdapter extends BaseAdapter {
		private String[] items;
		private Context context;

		public SelectAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and a new row is inflated only when none is given. Passing
			// parent with attachToRoot false keeps the layout parameters without adding the row
			// twice.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						ResourceIds.Layout.bizgame_login_adapter_select_data_item,
						parent, false);
			}
			TextView view = convertView
					.findViewById(ResourceIds.ViewIds.item_data_text);
			view.setText(items[position]);
			return convertView;
		}
	}

	private boolean shown;
	private View rootView;
	private ImageView arrowView;
	private ListView listView;
	private String[] items;
	private RotateAnimation startAnim, endAnim;
	private OnSelectListener listener;
	/**
	 * Holds INVALID_INDEX (-1) whenever no list is open, so any index passed to show then counts
	 * as a new field.
	 */
	private int fieldIndex = INVALID_INDEX;
	private static final int INVALID_INDEX = -1;

	/**
	 * Builds a new adapter on every opening, so the items from the latest show() call are
	 * displayed. Needs rootView, arrowView and items to be assigned first.
	 */
	private void setupList() {
		listView = rootView.findViewById(ResourceIds.ViewIds.my_listview);
		listView.setAdapter(new SelectAdapter(context, items));
		listView.setOnItemClickListener(this);
		startAnim = (RotateAnimation) AnimationUtils.loadAnimation(context,
				ResourceIds.Anim.start_reverse_anim);
		endAnim = (RotateAnimation) AnimationUtils.loadAnimation(context,
				ResourceIds.Anim.end_reverse_anim);
		slideIn();
	}

	private void slideIn() {
		int height = context.getResources().getDimensionPixelSize(
				ResourceIds.Dimen.common_dimens_180dp);
		// The list starts shifted up by the height of the 180dp dimension and slides down into
		// place over 500 ms.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -(height), 0);
		anim.setDuration(500);
		listView.setAnimation(anim);
		listView.startAnimation(anim);
		arrowView.startAnimation(startAnim);
		rootView.setVisibility(View.VISIBLE);
	}

	private void hide() {
		shown = false;
		// Resetting the index means the next show() for any field opens the list rather than
		// closing it.
		fieldIndex = INVALID_INDEX;
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
		if (rootView != null) {
			rootView.clearAnimation();
		}
		if (arrowView != null) {
			// Plays the reverse rotation loaded in setupList so the arrow returns to its closed
			// direction.
			arrowView.startAnimation(endAnim);
		}
	}

	public void show(Context context, int index, View rootView,
			ImageView arrowView, String[] items, OnSelectListener listener) {
		// Runs before the fields are overwritten, so the previous field's root and arrow views are
		// the ones that get closed.
		if (shown && fieldIndex != index) {
			this.hide();
		}
		this.fieldIndex = index;
		this.context = context;
		this.items = items;
		this.rootView = rootView;
		this.arrowView = arrowView;
		this.listener = listener;
		this.toggle();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Hiding first clears shown, so a listener that calls show() again gets a fresh opening
		// instead of a toggle-close.
		hide();
		listener.onSelected(position);
	}

	/**
	 * shown alone decides the direction. A second call for the same field closes the list, and
	 * otherwise the list is opened.
	 */
	private void toggle() {
		if (shown) {
			this.hide();
		} else {
			shown = true;
			this.setupList();
		}
	}
}
