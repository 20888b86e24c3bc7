package com.priderix.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.priderix.android.R;
import com.priderix.android.fragment.FragmentDone;
import com.priderix.android.fragment.FragmentToDo;
import com.priderix.android.fragment.FragmentToRead;

/**
 * 待办、待阅、已办三个页签
 */
public class ToDoToReadActivity extends BaseSwipeFragmentActivity {
	public final String TAG = "ToDoToReadActivity";
	private TextView[] tabs;
	private Fragment[] fragments;
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo_toread);
		setHeadTitle(getString(R.string.ToDoToRead_title));
		setHeadBackBtn();

		tabs = new TextView[] { (TextView) findViewById(R.id.todotoread_tab_todo), (TextView) findViewById(R.id.todotoread_tab_toread),
				(TextView) findViewById(R.id.todotoread_tab_done) };
		fragments = new Fragment[tabs.length];
		// 三个页签一次加入，之后只切换显示
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// 界面重建时Fragment已由系统恢复
			fragments[i] = fm.findFragmentByTag("todotoread" + i);
			if (fragments[i] == null) {
				// Index order must match tabs: 0 to-do, 1 to-read, 2 done.
				fragments[i] = i == 0 ? new FragmentToDo() : i == 1 ? new FragmentToRead() : new FragmentDone();
				ft.add(R.id.todotoread_content, fragments[i], "todotoread" + i);
			}
			// current is 0 here, so the to-do tab starts visible and the restored fragments are
			// hidden again.
			if (i == current) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
			final int index = i;
			tabs[i].setSelected(i == current);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
		ft.commit();
	}

	private void selectTab(int index) {
		// Tapping the open tab does nothing.
		if (index == current) {
			return;
		}
		// Hides the old fragment and shows the new one in one commit, then moves the selected
		// state and updates current.
		getSupportFragmentManager().beginTransaction().hide(fragments[current]).show(fragments[index]).commit();
		tabs[current].setSelected(false);
		tabs[index].setSelected(true);
		current = index;
	}

	/**
	 * 待办页签上显示待办数
	 */
	public void setShowToDoCount(int count) {
		// Only tab 0 changes. A count of 3 gives the label followed by (3). It relies on onCreate
		// having filled tabs.
		tabs[0].setText(getString(R.string.todotoread_tab_todo) + "(" + count + ")");
	}
}
