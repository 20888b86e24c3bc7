/*
 * Shows a home-screen to-do block: a header with the module's icon and name, a short list of OA
 * messages read from the local database, and a "more" link. init inflates the layout and wires the
 * list and the link, then setUI or setUpdateUI fills the header and reloads messages into
 * list_msg. The adapter shows that list, and the item click reads it by position. The whole block
 * rl is hidden whenever the query returns nothing. A tapped message opens HtmlViewActivity, or a
 * non-cancelable dialog for the kinds that cannot be viewed here.
 */
package com.priderix.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.R;
import com.priderix.android.activity.HtmlViewActivity;
import com.priderix.android.activity.ToDoToReadActivity;
import com.priderix.android.adapter.ToDoModuleAdapter;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.model.HomeModuleEntity;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办模块
 */
public class ToDoModuleView extends RelativeLayout {

    /**
     * Kept from the last constructor or setUpdateUI call; the divider's visibility itself is set
     * from the method argument.
     */
    private boolean isInterval = true;
    private Context mContext;
    private HomeModuleEntity entity;

    private View view_interval;
    private ImageView iv_todo;
    private TextView tv_todo, tv_more;
    private RelativeLayout rl;
    private ListView list_todo;
    private ToDoModuleAdapter adapter;

    /**
     * Replaced, not cleared, on each reload; the item click indexes into it, so it must hold the
     * same rows the adapter shows.
     */
    private List<MessageModel> list_msg = new ArrayList<MessageModel>();

    /**
     * Refreshes visibility on the main thread for message codes 301 and 302: 301 also pushes a
     * non-empty list_msg into the adapter, and 302 only toggles rl; with either code an empty list
     * hides the block.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 301:
                    if (list_msg.size() > 0) {
                        adapter.setList(list_msg);
                        adapter.notifyDataSetChanged();
                        rl.setVisibility(View.VISIBLE);
                    } else {
                        rl.setVisibility(View.GONE);
                    }
                    break;
                case 302:
                    if (list_msg.size() > 0) {
                        rl.setVisibility(View.VISIBLE);
                    } else {
                        rl.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * init must run before setUI because setUI writes to the views and the adapter that init
     * creates.
     */
    public ToDoModuleView(Context context, HomeModuleEntity entity, boolean isInterval) {
        super(context);
        this.mContext = context;
        this.isInterval = isInterval;
        this.entity = entity;
        init();
        setUI(entity, isInterval);
    }

    public void setUI(HomeModuleEntity entity, boolean isInterval) {
        // Each call queries again, and the result replaces the field so later clicks index into
        // the new rows.
        MessageOperateDao MessageDao = new MessageOperateDao(getContext());
        list_msg = MessageDao.getOAMessage(1, Constants.loginInfo.userID, 1, 3, false);

        if (isInterval) {
            view_interval.setVisibility(View.VISIBLE);
        } else {
            view_interval.setVisibility(View.GONE);
        }
        ImageUtils.loadPathIcon("", entity.module_img, iv_todo, -1);
        tv_todo.setText(entity.name);

        // An empty result leaves the adapter's earlier list in place, but rl is hidden below, so
        // those rows are not shown.
        if (list_msg.size() > 0) {
            adapter.setList(list_msg);
        }
        adapter.notifyDataSetChanged();
        if (list_msg.size() > 0) {
            rl.setVisibility(View.VISIBLE);
        } else {
            rl.setVisibility(View.GONE);
        }

    }

    /**
     * Refresh path for a view that is already built: updates the divider and header from the new
     * entity, then reloads messages through getModule.
     */
    public void setUpdateUI(HomeModuleEntity entity, boolean isInterval) {
        this.isInterval = isInterval;
        this.entity = entity;
        if (isInterval) {
            view_interval.setVisibility(View.VISIBLE);
        } else {
            view_interval.setVisibility(View.GONE);
        }
        ImageUtils.loadPathIcon("", entity.module_img, iv_todo, -1);
        tv_todo.setText(entity.name);
        getModule();
    }

    /**
     * Unlike setUI, this notifies the adapter only when rows were found; with none, the block is
     * just hidden.
     */
    private void getModule() {
        MessageOperateDao MessageDao = new MessageOperateDao(mContext);
        list_msg = MessageDao.getOAMessage(1, Constants.loginInfo.userID, 1, 3, false);
        if (list_msg.size() > 0) {
            adapter.setList(list_msg);
            adapter.notifyDataSetChanged();
            rl.setVisibility(View.VISIBLE);
        } else {
            rl.setVisibility(View.GONE);
        }
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_module_todo, this);
        rl = (RelativeLayout) findViewById(R.id.rl);
        view_interval = (View) findViewById(R.id.view_interval);
        iv_todo = (ImageView) findViewById(R.id.iv_module_todo);
        tv_todo = (TextView) findViewById(R.id.tv_module_todo);
        tv_more = (TextView) findViewById(R.id.tv_more);
        list_todo = (ListView) findViewById(R.id.list_module_todo);
        // The adapter starts with the field's current list; later reloads hand it the new list
        // through setList.
        adapter = new ToDoModuleAdapter(mContext, list_msg);
        list_todo.setAdapter(adapter);
        list_todo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                MessageModel mes = list_msg.get(position);
                // && binds tighter than ||, so goto_mode 99 always shows the dialog, while 98
                // shows it only when goto_url lacks "mobile=1"; for example, 98 with a URL
                // containing mobile=1 opens the web view instead.
                if (mes.goto_mode == 99 || mes.goto_mode == 98 && !mes.goto_url.contains("mobile=1")) {
                    //暂不支持此待办的查看
                    createAlertDialog(false, null, mContext.getString(R.string.ToDoToRead_PC), new String[]{mContext.getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {

                        @Override
                        public void positiveButtonClick() {
                        }

                        @Override
                        public void neutralButtonClick() {
                        }

                        @Override
                        public void negativeButtonClick() {
                        }
                    }).createDialog().show();
                } else {
                    // Sends the message's URL, module name, business module id and notification id
                    // as extras, along with two fixed flags.
                    Intent intent = new Intent(mContext, HtmlViewActivity.class);
                    intent.putExtra("gotoURL", mes.goto_url);
                    intent.putExtra("moduleName", mes.getModuleName());
                    intent.putExtra("bizModuleID", mes.biz_module_id);
                    intent.putExtra("notificationID", mes.id);
                    intent.putExtra("webview_loadurl", false);
                    intent.putExtra("todo_intent_flag", 1);
                    mContext.startActivity(intent);
                }


            }
        });
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ToDoToReadActivity.class);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * 构建不可取消的自定义对话框
     */
    private CustomAlertDialog.Builder createAlertDialog(boolean isloading, String Title, String info, String[] str, CustomAlertDialog.DialogButtonClickListener listener) {
        // Builds the dialog without showing it, so the caller must call createDialog().show(); the
        // to-do path passes a null title and isloading false.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
        builder.setMessage(info);
        builder.setTitle(Title);
        builder.setIsLoading(isloading);
        builder.setCancelable(false);
        builder.addButton(str, listener);
        return builder;
    }

    /**
     * These constructors only run init, so entity stays null, the header stays empty and no
     * messages load until setUpdateUI is called.
     */
    public ToDoModuleView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public ToDoModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }
}
