/*
 * Each addActionItem inflates an item layout, wires its click to the listener and appends it to
 * the tracks container, after a separator when wanted, while actionItems and itemViews record it
 * under the same position. show reuses one dialog for every display and moves it below the anchor;
 * a click on a non-sticky item dismisses it.
 */
package com.telvetor.twitter.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetor.twitter.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu of ActionItems shown under the view it is anchored to. The menu's views are built
 * when items are added, on any thread; its window is made on the first show.
 */
public class PopupActionDialog {
	public interface OnActionItemClickListener {
		/**
		 * pos is the item's index in adding order, from 0, and actionId the id given to its
		 * ActionItem.
		 */
		void onItemClick(PopupActionDialog source, int pos, int actionId);
	}

	private final Context context;
	private final String itemLayout;
	private final View rootView;
	/**
	 * The container inside the root layout that receives items and separators.
	 */
	private final ViewGroup tracks;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	/**
	 * Parallel to actionItems: index pos in both lists belongs to the same item.
	 */
	private final List<View> itemViews = new ArrayList<View>();
	private OnActionItemClickListener listener;
	private boolean useSeparator = true;
	private Dialog window;

	public PopupActionDialog(Context context, int orientation) {
		this(context, orientation, "twitter_sdk_popup_vertical", "twitter_sdk_action_item");
	}

	/** Only the vertical orientation is laid out; the layouts name the popup's root and one item. */
	public PopupActionDialog(Context context, int orientation, String rootLayout, String itemLayout) {
		this.context = context;
		this.itemLayout = itemLayout;
		// Inflated without a parent, since its window is made only later.
		rootView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, rootLayout, "layout"), null);
		tracks = (ViewGroup) ResourceUtils.getViewElement(rootView, context, "tracks");
	}

	public View addActionItem(ActionItem action, Context context) {
		return addActionItem(action, context, itemLayout);
	}

	public View addActionItem(final ActionItem action, Context context, String layout) {
		View item = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, layout, "layout"), null);
		((TextView) ResourceUtils.getViewElement(item, context, "tv_title")).setText(action.getTitle());
		ImageView icon = (ImageView) ResourceUtils.getViewElement(item, context, "iv_icon");
		if (icon != null && action.getIcon() != null) {
			icon.setImageDrawable(action.getIcon());
		}
		// The position is taken before the item is recorded, so it equals the item's index in both
		// lists and separators are not counted; the third item gets pos 2.
		final int pos = actionItems.size();
		// Made clickable so taps on the whole row reach its click listener.
		item.setClickable(true);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(PopupActionDialog.this, pos, action.getActionId());
				}
				if (!action.isSticky()) {
					dismiss();
				}
			}
		});
		// A 1-pixel light grey line goes before every item but the first; setUseSeparator affects
		// only items added after it.
		if (useSeparator && pos > 0) {
			View separator = new View(context);
			separator.setBackgroundColor(Color.LTGRAY);
			tracks.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		addItemToView(tracks, action, item, pos);
		actionItems.add(action);
		itemViews.add(item);
		return item;
	}

	/** Puts an item's view into the menu; subclasses lay items out their own way. */
	protected void addItemToView(ViewGroup container, ActionItem actionItem, View item, int pos) {
		container.addView(item);
	}

	public void setUseSeparator(boolean useSeparator) {
		this.useSeparator = useSeparator;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public View getActionItemView(int pos) {
		return itemViews.get(pos);
	}

	public void show(View anchor) {
		// Built once and reused, so later shows keep the same window and content.
		if (window == null) {
			window = new Dialog(context);
			window.requestWindowFeature(Window.FEATURE_NO_TITLE);
			window.setContentView(rootView);
			window.setCanceledOnTouchOutside(true);
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		WindowManager.LayoutParams params = window.getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = location[0];
		// Placed just under the anchor: an anchor at (40, 200) with height 48 puts the popup's
		// top-left corner at (40, 248).
		params.y = location[1] + anchor.getHeight();
		window.getWindow().setAttributes(params);
		window.show();
	}

	public void dismiss() {
		// Before the first show there is no window, and nothing happens.
		if (window != null) {
			window.dismiss();
		}
	}
}
