package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.AppModel;
import com.ralnozo.ecloud.utils.BitmapLruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the app menu; entries with a null appid render as split rows instead of app
 * rows.
 */
public class AppLightAdapter extends BaseAdapter {
	private List<Integer> listTag = new ArrayList<Integer>();
	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<AppModel> myApps;
	private ImageLoader mImageLoader;
	public AppLightAdapter(final Context context,
                           final ArrayList<AppModel> menus) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		myApps = menus;

		RequestQueue mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapLruCache());

        // Drops every app whose id contains "111" anywhere, so "1110" goes too; this edits the
        // caller's list in place.
        if(myApps.size()>0) {
            for (int i = 0; i < myApps.size(); i++) {
                if (myApps.get(i).getAppid() != null && myApps.get(i).getAppid().contains("111")) {
					myApps.remove(i);
					i--;
				}
            }
        }
	}

	@Override
	public int getCount() {
		return myApps.size();

	}

	@Override
	public Object getItem(final int position) {
		return myApps.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Positions held in listTag are shown but not clickable.
		return listTag.contains(position) ? false : super.isEnabled(position);
	}

	@Override
	public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
		AppModel model = myApps.get(position);
		// A new view is inflated on every call; convertView is never reused.
		View v = null;
		if (model.getAppid() == null) {	
			v = inflater.inflate(R.layout.im_my_main_split_item, null);			
		} else {
			v = inflater.inflate(R.layout.im_my_main_item, null);
			ImageView image = (ImageView) v.findViewById(R.id.iv_icon);
			TextView appname = (TextView) v.findViewById(R.id.iv_app_name);
            TextView unReadBigView = (TextView) v.findViewById(R.id.unread_big_tv);
            TextView unReadSmallView = (TextView) v.findViewById(R.id.unread__small_tv);
			TextView unReadNewView = (TextView) v.findViewById(R.id.unread__new_tv);

			ImageView haveNewWorkView=(ImageView) v.findViewById(R.id.isHaveNewWorkO);

            appname.setText(model.getAppName());
			String tip=model.getAppTip();
			System.out.println("tip===>"+tip);
			String appUrl=model.getAppUrl();
				// Tip "1" shows only the "new" marker and "0" hides it; any other tip, including
				// null, falls through to the count badges.
				if(tip !=null&& tip.equals("1")){
					unReadNewView.setVisibility(View.VISIBLE);
					unReadSmallView.setVisibility(View.GONE);
					unReadBigView.setVisibility(View.GONE);
				}else if(tip !=null && tip.equals("0")){
					unReadNewView.setVisibility(View.GONE);
				}else{

					// Digit count of the unread number: 7 gives 1 and 120 gives 3, so counts of
					// 100 and above display as "99+".
					int retNum=retNum(model.getUnReadCount());
					System.out.println("appUrl===>>>"+appUrl);
					// Counts are shown only for URLs carrying this marker or host, and for app
					// "110"; other apps keep the layout's default badge visibility.
					if(appUrl!=null&&(appUrl.contains("SHOW_COUNT_NUM")||appUrl.contains("263.net"))){
						if(retNum <=2){
							if (model.getUnReadCount() > 0) {
								unReadSmallView.setVisibility(View.VISIBLE);
								unReadSmallView.setText(String.valueOf(model.getUnReadCount()));
							} else {
								unReadSmallView.setVisibility(View.GONE);
							}
							unReadBigView.setVisibility(View.GONE);

						}else{
							if (model.getUnReadCount() > 0) {
								unReadSmallView.setVisibility(View.VISIBLE);
								unReadSmallView.setText("99+");
							} else {
								unReadSmallView.setVisibility(View.GONE);
							}
							unReadBigView.setVisibility(View.GONE);

						}

					}
					if(appUrl!=null && "110".equals(model.getAppid())){
						if(retNum <=2){
							if (model.getUnReadCount() > 0) {
								unReadSmallView.setVisibility(View.VISIBLE);
								unReadSmallView.setText(String.valueOf(model.getUnReadCount()));
							} else {
								unReadSmallView.setVisibility(View.GONE);
							}
							unReadBigView.setVisibility(View.GONE);

						}else{
							if (model.getUnReadCount() > 0) {
								unReadSmallView.setVisibility(View.VISIBLE);
								unReadSmallView.setText("99+");
							} else {
								unReadSmallView.setVisibility(View.GONE);
							}
							unReadBigView.setVisibility(View.GONE);

						}

					}



				}

			try {
				// Shows the rotate icon while loading and the file icon on error; a failure to
				// start the load is only logged.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(image,
						android.R.drawable.ic_menu_rotate, R.drawable.file_icon);
				mImageLoader.get(model.getAppLogoUrl(), listener);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		return v;
	}
	/**
	 * Counts characters, so a negative number's minus sign is included: -5 gives 2.
	 */
	public int retNum(int num){
		String mNum=String.valueOf(num);
		return mNum.length();
	}

	
	/**
	 * Replaces the list, applies the same "111" filter as the constructor to it in place, then
	 * refreshes.
	 */
	public void setApps(ArrayList<AppModel> apps) {
		try {
			this.myApps = apps;
			if(myApps.size()>0) {
				for (int i = 0; i < myApps.size(); i++) {
					if (myApps.get(i).getAppid() != null && myApps.get(i).getAppid().contains("111")) {
						myApps.remove(i);
						i--;
					}
				}
			}
			System.out.println("myApps====>>>"+myApps);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
}
