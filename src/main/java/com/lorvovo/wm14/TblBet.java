/*
 * Shows a fixed list of names in a ListView, with ListViewAdapter given the names and drawable ids
 * as two parallel arrays.
 */
package com.lorvovo.wm14;

import adapter.ListViewAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import java.util.ArrayList;

public class TblBet extends Activity {
	
	Context context;
	ArrayList prgmName;
	public static String[] prgmNameList={"Let Us C","Brasilien","Mexico","Kamerun","Kroatien"};
	/**
	 * Kept parallel to prgmNameList, index for index, with five entries each.
	 */
	public static int[] prgmImages={R.drawable.brazil,R.drawable.brazil,
				R.drawable.mexico,R.drawable.cameroon,R.drawable.croatia};
	ListView lv;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_tbl_spiele);
		context=this;
		lv=(ListView) findViewById(R.id.listViewTbl);
		lv.setAdapter(new ListViewAdapter(this, prgmNameList, prgmImages));		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu shown.
		return true;
	}


}
