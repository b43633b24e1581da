/*
 * Fragment that inflates a list layout and fills its ListView through ListViewAdapter from two
 * static parallel arrays of labels and flag drawables. It also loads a small HTML page into a
 * transparent WebView in the same layout.
 */
package com.lorvovo.wm14.Entity;

import adapter.ListViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorvovo.wm14.R;

import java.util.ArrayList;

public class SpielGruppenAuswahl extends Fragment {

	ListView lv;

	Context context;

	ArrayList prgmName;

	/**
	 * Parallel to prgmImages: label i is shown with image i, so both arrays must keep the same
	 * length (currently five).
	 */
	public static String[] prgmNameList = { "Let Us C", "Brasilien", "Mexico",
			"Kamerun", "Kroatien" };

	public static int[] prgmImages = { R.drawable.brazil, R.drawable.brazil,
			R.drawable.mexico, R.drawable.cameroon, R.drawable.croatia };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.listview_tbl_spiele, container,
				false);

		// getActivity supplies the adapter's Context; it is non-null while the fragment is
		// attached, which holds during onCreateView.
		context = getActivity();

		lv = (ListView) v.findViewById(R.id.listViewTbl);

		lv.setAdapter(new ListViewAdapter(context, prgmNameList, prgmImages));


		WebView webview= (WebView)  v.findViewById(R.id.webview_player_ranking);
		// Without JavaScript enabled, the script tag in the page below would not run.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setBackgroundColor(Color.TRANSPARENT);

        // Werbebanner per JavaScript in die transparente WebView laden
        String html="<html>"+ "<body style='margin:0;padding:0;'>"+"<script type='text/javascript' src='https://ad.leadboltads.net/show_app_ad.js?section_id=93476266'></script>"+"</body></html>";

        // loadData takes the markup itself rather than a URL, declared as text/html in utf-8.
        webview.loadData(html, "text/html", "utf-8");
        
        return v;
	}

}
