/*
 * Shows a re-login screen whose login and exit methods forward to a ReLoginController. The
 * controller is created and initialized with true in onCreate, and destroyed in onDestroy. Exit
 * finishes the screen and then logs out through the controller.
 */
package com.ralnozo.ecloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralnozo.ecloud.controller.ReLoginController;
import com.ralnozo.ecloud.ui.Screen;

public class LoginDialogActivity extends Activity implements Screen{
	private ReLoginController controller;
	@Override
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.login_dialog);
        controller=new ReLoginController(this);
        controller.initialize(true);
    } 
	
	public void loginbutton(View v){
		controller.login();
	}
	
	public void exitbutton(View v){
		LoginDialogActivity.this.finish();
		controller.logout();
	}
	@Override
	public Object getUiScreen() {
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.destroy();
	}
}
