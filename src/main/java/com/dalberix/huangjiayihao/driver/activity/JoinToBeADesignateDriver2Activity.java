/*
 * Confirms a submitted application by showing the name and ID number kept in the RegManager
 * singleton. Its button wipes the stored registration fields and moves to login, and Back is
 * swallowed, so that button is the only way out.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.manager.RegManager;

public class JoinToBeADesignateDriver2Activity extends BaseActivity {
	private RegManager mRegManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_to_be_adesignate_driver2);
		mRegManager=RegManager.getInstance();
		setTextViewText(R.id.name, "姓名："+mRegManager.getName());
		setTextViewText(R.id.id_card, "身份证号："+mRegManager.getIdcard());
		findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing here keeps this applicant's name, phone, ID number and car info from
				// showing up in a later registration that uses the same singleton.
				mRegManager.setIdcard(null);
				mRegManager.setPhone(null);
				mRegManager.setName(null);
				mRegManager.setCarInfo(null);
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
