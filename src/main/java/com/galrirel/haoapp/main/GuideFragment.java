/*
 * Shows one page of the first-run guide. The "index" argument picks one of four background
 * drawables, and only the last page (index 3) shows the enter text, which opens MainActivity and
 * closes the guide.
 */
package com.galrirel.haoapp.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrirel.haoapp.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class GuideFragment extends Fragment {
	private int index;
	private TextView tv_enter;
	BitmapUtils bitmapUtils;
	BitmapDisplayConfig bigPicDisplayConfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null or this line throws; a missing "index" key reads as 0,
		// and a value outside 0–3 keeps the layout's own background with no enter button.
		index = getArguments().getInt("index");

		bitmapUtils = new BitmapUtils(getActivity());
		bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide, null, false);
		tv_enter = (TextView) view.findViewById(R.id.textView_guide_enter);
		switch (index) {

		case 0:
			view.setBackgroundResource(R.drawable.guide1);

			break;
		case 1:
			view.setBackgroundResource(R.drawable.guide2);

			break;
		case 2:
			view.setBackgroundResource(R.drawable.guide3);

			break;
		case 3:
			view.setBackgroundResource(R.drawable.guide4);
			// The enter text starts hidden in the layout, so users can only leave the guide this
			// way from the final page.
			tv_enter.setVisibility(View.VISIBLE);
			tv_enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					Intent intent_main = new Intent();
					intent_main.setClass(getActivity(), MainActivity.class);
					startActivity(intent_main);
					// Finishing the host activity takes the guide off the back stack, so Back from
					// the main screen does not return to it.
					getActivity().finish();
				}
			});

			break;
		default:
			break;
		}

		return view;
	}
}
