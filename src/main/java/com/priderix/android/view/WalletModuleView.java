/*
 * Shows a titled grid of wallet entries, each a square cell with an icon and a label, and starts
 * the entry's activity on tap. The three-argument constructor inflates the layout, sizes the cells
 * from the screen width and binds the grid to an inner adapter. The adapter shares the same list,
 * so a tapped position indexes the same entry the grid drew. A tap that comes within 800 ms of the
 * last accepted tap is ignored.
 */
package com.priderix.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.R;
import com.priderix.android.model.WalletModuleEntity;

import java.util.ArrayList;

/** 
 *钱包模块 
 */
public class WalletModuleView extends RelativeLayout {

    private Context mContext;
    /**
     * Replaced by the constructor's list, and the adapter receives the same reference.
     */
    private ArrayList<WalletModuleEntity> list = new ArrayList<WalletModuleEntity>();
    private AllGridView gv_wallet;
    private WalletModuleAdapter adapter;
    private TextView wallet_name;
    /**
     * Time in milliseconds of the last accepted tap; the initial 0 lets the first tap through.
     */
    private long preClickTime = 0;

    public WalletModuleView(Context context, String wallet, ArrayList<WalletModuleEntity> mList) {
        super(context);
        this.mContext = context;
        this.list = mList;
        init(wallet);
    }

    /**
     * Only an accepted tap moves preClickTime, so the window counts from the last accepted tap:
     * after one accepted at 1000, a tap at 1500 (gap 500) is dropped and a tap at 1900 (gap 900)
     * is accepted.
     */
    protected final boolean isDoubleClick() {
        boolean isDoubleClick = false;
        long curTime = System.currentTimeMillis();
        if (curTime - this.preClickTime < 800) {
            isDoubleClick = true;
        } else {
            this.preClickTime = curTime;
        }
        return isDoubleClick;
    }

    private void init(String wallet) {

        // 获取屏幕的尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        LayoutInflater.from(mContext).inflate(R.layout.layout_module_wallet, this);

        wallet_name = (TextView) findViewById(R.id.tv_wallet_name);
        wallet_name.setText(wallet);
        gv_wallet = (AllGridView) findViewById(R.id.gv_wallet);

        gv_wallet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (!isDoubleClick()) {
                    // The entity supplies the target activity class, and its h5_address goes along
                    // as the gotoURL extra.
                    Intent intent = new Intent(mContext, list.get(position).cls);
                    intent.putExtra("gotoURL", list.get(position).h5_address);
                    mContext.startActivity(intent);
                }


            }
        });
        // 每个格子为正方形，边长为屏幕宽度的三分之一
        int iWidth = width / 3;
        int iHeight = iWidth;
        // With integer division on a 1080-pixel-wide screen, each cell is 360 by 360 and its icon,
        // a quarter of the width, is 90 by 90.
        adapter = new WalletModuleAdapter(mContext, list, iWidth, iHeight);
        gv_wallet.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Declared as an inner class so the holder can read ivWidth and getView can inflate with the
     * outer mContext.
     */
    class WalletModuleAdapter extends BaseAdapter {
        private Context context;
        public ArrayList<WalletModuleEntity> list;
        private int ivHeight;
        private int ivWidth;

        public WalletModuleAdapter(Context context, ArrayList<WalletModuleEntity> list, int iWidth, int iHeight) {
            this.context = context;
            this.list = list;
            this.ivWidth = iWidth;
            this.ivHeight = iHeight;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHeadler vHeadler;
            // A cell is inflated and gets its holder as the tag only when no recycled view is
            // passed in; a recycled view reuses its holder, so the sizing in ViewHeadler runs once
            // per new cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.wall_module_item, null);
                vHeadler = new ViewHeadler(convertView);
                convertView.setTag(vHeadler);
            } else {
                vHeadler = (ViewHeadler) convertView.getTag();
            }
            vHeadler.tv_wall_item.setText(list.get(position).m_name);
            // m_icon is used as a drawable resource id, not as a path or URL.
            vHeadler.iv_image_item.setImageResource(list.get(position).m_icon);
            return convertView;
        }

        class ViewHeadler {
            public ImageView iv_image_item;
            public TextView tv_wall_item, tv_badge_item, tv_badge_item2;
            public RelativeLayout rl_height_width;

            /**
             * The icon side is set to ivWidth*1/4, both badges are always hidden, and
             * rl_height_width gets AbsListView params of ivWidth by ivHeight.
             */
            public ViewHeadler(View view) {
                iv_image_item = (ImageView) view.findViewById(R.id.iv_image_item);
                ViewGroup.LayoutParams params = iv_image_item.getLayoutParams();
                params.height = ivWidth * 1 / 4;
                params.width = ivWidth * 1 / 4;
                iv_image_item.setLayoutParams(params);
                tv_wall_item = (TextView) view.findViewById(R.id.tv_wall_item);
                tv_badge_item = (TextView) view.findViewById(R.id.tv_badge_item);
                tv_badge_item2 = (TextView) view.findViewById(R.id.tv_badge_item2);
                tv_badge_item.setVisibility(View.GONE);
                tv_badge_item2.setVisibility(View.GONE);
                rl_height_width = (RelativeLayout) view.findViewById(R.id.rl_height_width);
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(ivWidth, ivHeight);
                rl_height_width.setLayoutParams(param);
            }
        }
    }

    /**
     * These constructors skip init, so nothing is inflated and the grid is never set up; only the
     * three-argument constructor builds the view.
     */
    public WalletModuleView(Context context) {
        super(context);
        this.mContext = context;
    }

    public WalletModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

}
