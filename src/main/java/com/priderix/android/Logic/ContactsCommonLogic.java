/*
 * Keeps the local table of frequent contacts in step with the server. getUpdateCommon pulls
 * changes since a date and applies them to CommonDao, using contact details from ContactDao. It
 * then passes the server's new date to requestUpdateOk for the next sync. postCommon and
 * deleteCommon only call the server and report through hooks; they do not write to the local table
 * themselves. The request object and both DAOs are created once in the constructor and shared by
 * all calls.
 */
package com.priderix.android.Logic;

import android.content.Context;

import com.google.gson.Gson;
import com.priderix.android.DBmodel.Common;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.dbDao.CommonDao;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.model.CollectCommon;
import com.priderix.android.model.CommonList;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.ContactsCommonRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;

import java.util.List;

public class ContactsCommonLogic {
	final String TAG="ContactsCommonLogic";
	private Context context;
	ContactsCommonRequest request;
	CommonDao dao ;
	ContactDao conDao;
	
	public ContactsCommonLogic(Context context) {
		this.context = context;
		request=new ContactsCommonRequest();
		dao = new CommonDao(context);
		conDao= new ContactDao(context);
	}
	/**
	 * An empty body yields an empty CollectCommon. Parse exceptions are swallowed and yield
	 * null.
	 */
	private CollectCommon parserResult(String response) {
		CollectCommon result = new CollectCommon() ;
		if (!response.isEmpty()) {
			try {
				Gson gson = new Gson();
				result = gson.fromJson(response, CollectCommon.class);
				Log.log(TAG, "解析的result=="+result);
			} catch (Exception e) {
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Same rules as parserResult, for a single CommonList. In postCommon, an empty body therefore
	 * yields a non-null CommonList, and requestPostOk still fires with whatever id a new
	 * CommonList holds.
	 */
	private CommonList parserInsertResult(String response) {
		CommonList result =new CommonList() ;
		if (!response.isEmpty()) {
			try {
				Gson gson = new Gson();
				result = gson.fromJson(response, CommonList.class);
				Log.log(TAG, "解析的result=="+result);
			} catch (Exception e) {
				result = null;
			}
		}
		return result;
	}
	
	
	//更新常用人类表数据
	public void getUpdateCommon(String  date){
		request.commonGet(TAG, date, new NewcgListener() {
			@Override
			public void handlerError(RequestBaseResult result) {
				requestUpdateError(result);
			}
			
			@Override
			public void handlerSuccess(String response) {
				CollectCommon result=parserResult(response);
				// A parse failure gives null. In that case nothing is written locally and
				// requestUpdateOk is not called, so the caller keeps its previous date. The error
				// hook is not called either.
				if (result !=null) {
					keepCommon(result.list);
					requestUpdateOk(result.date);
				}
			}
		});
	}
	//对数据的处理
	private void keepCommon(List<CommonList> keepList){
		if (keepList !=null) {
			for (CommonList entity : keepList) {
				if (entity.is_delete ==0) {
					if (!dao.queryBool(entity.contact_person_id))
					{
						 Contact tempDetail=conDao.queryUserIdData(entity.contact_person_id);
						 if (tempDetail!=null) {
							 dao.addCommon(tempDetail,entity.id);
						}
					}
				}else if (entity.is_delete ==1) {
					dao.delete(entity.id);
				}
			}
		}
	}
	
	//增加常用人类表数据
	public void postCommon(final Common mcCommon){
		// Only the id of mcCommon, as a decimal string, is sent to the server.
		request.commonPost(mcCommon.id+"", new NewcgListener() {
			@Override
			public void handlerError(RequestBaseResult result) {
				requestPostError(result);
			}
			
			@Override
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
				parserInsertResult(response);
				// The server's id is stored in detail_common_id and login_id is taken from
				// Constants.loginInfo.userID before requestPostOk. A non-empty body that fails to
				// parse produces no callback at all.
				CommonList result=parserInsertResult(response);
				if(null != result){
				mcCommon.detail_common_id=result.id;
				mcCommon.login_id=Constants.loginInfo.userID;
				requestPostOk(mcCommon);
				}
			}
			
		});
	}

	//删除常用人类表数据
	public void deleteCommon(int id,final Common mcCommon){
		// requestDeleteOk fires only when the parsed msg is "ok". Any other msg, an empty body, or
		// an exception (which is swallowed) produces no callback at all.
		request.commonDelete(id, new NewcgListener() {

				@Override
				public void handlerError(RequestBaseResult result) {
					requestDeleteError(result);
				}
				
				@Override
				public void handlerSuccess(String response) {
					super.handlerSuccess(response);
					try {
						if (!response.isEmpty()) {
							Gson g = new Gson();
							RequestBaseResult result = g.fromJson(response,
									RequestBaseResult.class);
							if (result.msg.equals("ok")) {
								requestDeleteOk();
							}
						}
					} catch (Exception e) {

					}
				}
			});
	}
	
	
	
	
	/**
	 * Hooks that are empty here and meant to be overridden by the caller; each request reports
	 * only through its own pair.
	 */
	public  void requestPostError(RequestBaseResult result){};//增加失败
	public  void requestPostOk(Common entity){};//增加成功
	public  void requestDeleteError(RequestBaseResult result){};//删除失败
	public  void requestDeleteOk(){};//删除成功
	public  void requestUpdateOk(String date){};//请求到的数据保存到数据库成功
	public  void requestUpdateError(RequestBaseResult result){};//请求更新错误
}
