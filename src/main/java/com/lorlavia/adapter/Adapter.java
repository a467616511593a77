/*
 * Base for list adapters whose rows are string-keyed maps. setList wraps the caller's list in a
 * Rows view without copying it, so later changes to that list appear after notifyDataSetChanged.
 * Subclasses supply getView and read their rows through mList.
 */
package com.lorlavia.adapter;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 列表适配器的基类：行数据是调用者传入的列表本身
 */
public abstract class Adapter<T> extends BaseAdapter {

	/**
	 * Starts over a null source, so an adapter shown before setList reports zero rows.
	 */
	protected Rows mList = new Rows(null);

	public Adapter(Context context) {
	}

	@SuppressWarnings("unchecked")
	public void setList(List<T> list) {
		mList = new Rows((List<Map<String, Object>>) list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 调用者列表的视图，每行都是 HashMap */
	public static class Rows extends AbstractList<Map<String, Object>> {

		private final List<Map<String, Object>> source;

		Rows(List<Map<String, Object>> source) {
			this.source = source;
		}

		@Override
		public HashMap<String, Object> get(int index) {
			// Every row in the source must really be a HashMap, or this cast throws.
			return (HashMap<String, Object>) source.get(index);
		}

		@Override
		public int size() {
			return source == null ? 0 : source.size();
		}

		@Override
		public void add(int index, Map<String, Object> row) {
			source.add(index, row);
		}

		@Override
		public Map<String, Object> remove(int index) {
			return source.remove(index);
		}
	}
}
