/*
 * Gives the grid view the frames in the activity's frameArray, one per position. It keeps no state
 * of its own but the activity, so each count and view reflects whatever array the activity last
 * stored.
 */
package com.BrivoVo.IQube;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Serves the level frames that LevelListActivity.loadLevels builds to its grid view.
 */
public class MyBaseAdapter extends BaseAdapter {
	LevelListActivity activity;

	public MyBaseAdapter(LevelListActivity activity, int groupid, String facebookId){
		this.activity=activity;
	}

	public void loadLevels(){
		activity.loadLevels();
	}

	@Override
	public int getCount(){
		// Before any frames are loaded the array is null, which counts as an empty grid.
		return activity.frameArray==null ? 0 : activity.frameArray.length;
	}

	@Override
	public Object getItem(int position){
		return activity.frameArray[position];
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		return activity.frameArray[position];
	}
}
