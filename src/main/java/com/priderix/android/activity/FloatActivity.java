/*
 * Starts a meeting or creates one, depending on the "action" extra. For the meeting action it
 * shows a wait dialog, registers itself as an ActionListener on the BizVideoService instance, and
 * passes the "location" extra to getMeetingID once the SDK is authenticated. If authentication is
 * needed first, onAction carries out that step. Any other action maps user ids, or a single chat
 * id, to person_id_mdm values through ContactDao and passes them to createMeeting. onDestroy
 * removes the listener only on the meeting path, which is the only path that adds it.
 */
package com.priderix.android.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.maxrocky.settinglibrary.SettingFest;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.R;
import com.priderix.android.dbDao.ContactDao;

import java.util.ArrayList;
import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.ActionListener;
import meeting.confcloud.cn.bizaudiosdk.BizVideoService;

public class FloatActivity extends BaseFragmentActivity implements ActionListener{
    private String location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float);
        isNeedLogin=false;
      String   getaction = getIntent().getStringExtra("action");
      if(getaction.equals(SettingFest.action_Meeting)){
          showWaitDialog("");
            location = getIntent().getStringExtra("location");
            BizVideoService bizVideoService = BizVideoService.getInstance(this);
            bizVideoService.addActionListener(this);
            // If the SDK is already authenticated, the meeting ID is requested at once; otherwise
            // authSdk is called and the request waits for onAction.
            if(bizVideoService.isAutoSuccess()){
                getMeetingID(location);
            }else{
                bizVideoService.authSdk("YOUR_APP_ID","YOUR_APP_KEY");
            }
      }else{
          ArrayList<Integer> userIds=getIntent().getIntegerArrayListExtra("userids");
          String chatid=getIntent().getStringExtra("chatid");
          Contact person=new Contact();
          List<String>userNames=new ArrayList<>();
          if(userIds!=null&&userIds.size()>0)
          {
            // Ids with no local contact are skipped, so userNames can be shorter than userIds, or
            // even empty.
            for(int i=0;i<userIds.size();i++)
            {
                person=new ContactDao(getApplicationContext()).queryUserIdData(userIds.get(i));
                if(person!=null)
                {
                    userNames.add(person.person_id_mdm);
                }
            }
          }else
          {
              // The chat id is used only when the user id list is missing or empty.
              userNames.add(new ContactDao(getApplicationContext()).getIMKEYContact(Integer.parseInt(chatid)).person_id_mdm);
          }
          createMeeting(userNames);
      }
    }

    @Override
    protected void onDestroy() {
        if(SettingFest.action_Meeting.equals(getIntent().getStringExtra("action"))){
            BizVideoService.getInstance(this).removeActionListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onAction(int what, long msg) {
        // Only code 1007 goes on to getMeetingID with the stored location. Every other code,
        // listed or falling to default, closes the wait dialog, shows a toast with both what and
        // msg, and finishes.
        switch (what) {
            case 1:
            case 2:
            case 3:
            case 99:
            case 100:
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                dismissDialog();
                Toast.makeText(this, "认证失败，错误代码:" + what + ">" + msg, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 1007:
                getMeetingID(location);
                break;

            default:
                dismissDialog();
                Toast.makeText(this, "认证失败，错误代码:" + what + ">" + msg, Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
