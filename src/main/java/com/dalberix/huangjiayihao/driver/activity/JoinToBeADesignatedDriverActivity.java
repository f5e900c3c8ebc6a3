/*
 * Collects a name, an ID number and a card photo for a driver application. Tapping the photo opens
 * ImageTools' picker, and its result comes back through onActivityResult, which shows the bitmap
 * and calls uploadImg. A successful upload stores the server path in mStringDriveCardPath. The
 * next button validates the form and sends it with that path to submitAudit, then saves the name
 * and ID number in RegManager for JoinToBeADesignateDriver2Activity and opens that screen. The
 * upload must finish before submitting, because submission is refused while the stored path is
 * empty.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.stream.JsonToken;
import com.ly.quickdev.library.utils.IDCard;
import com.ly.quickdev.library.utils.ImageTools;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.CarInfo;
import com.dalberix.huangjiayihao.library.common.manager.RegManager;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClient;

public class JoinToBeADesignatedDriverActivity extends BaseActivity {
	private ImageView driveCardPhoto;
	IDCard idCard;
	private EditText mEditTextIdCard;
	private EditText name;
	ImageTools mImageTools;
	private String mStringDriveCardPath;
	private RegManager mRegManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_to_be_adesignated_driver);
		mRegManager=RegManager.getInstance();
		mImageTools=new ImageTools(this);
		mImageTools.setShouldClip(false);
		mImageTools.setHeight(480);
		mImageTools.setWidth(600);
		idCard=new IDCard();
		name = (EditText) findViewById(R.id.name);
		mEditTextIdCard=(EditText) findViewById(R.id.id_card);
		driveCardPhoto = (ImageView) findViewById(R.id.drive_card_photo);
		driveCardPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImageTools.showGetImageDialog("选择照片的方式");
			}
		});
		// The CarInfo is created empty and passed unchanged to submitAudit; nothing in this screen
		// fills it.
		final CarInfo info=new CarInfo();
		findViewById(R.id.next_button).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Checks run in order and only the first failure is reported: empty name,
						// empty ID number, no uploaded photo, then the ID number's validity via
						// IDCard.verify.
						if (TextUtils.isEmpty(getTextViewText(R.id.name))) {
							showMessage("请填写姓名");
						} else if(TextUtils.isEmpty(getTextViewText(R.id.id_card))){
							showMessage("请填写身份证号");
						} else if(TextUtils.isEmpty(mStringDriveCardPath)){
							showToast("请上传证件图片");
						}else if(!idCard.verify(mEditTextIdCard.getText().toString())){
							showToast("请输入正确的身份证号");
						} else {
							showProgressDialog("正在提交...");
							mYFHttpClient.submitAudit(getTextViewText(R.id.name), getTextViewText(R.id.id_card), "郑州", 1, info, mStringDriveCardPath, "", new YFAjaxCallBack<Object>() {
								
								@Override
								public void onReceiveError(String result, String msg) {
									showToast("提交失败，请重试");
									cancelProgressDialog();
								}
								
								@Override
								public void onReceiveData(Object result, String msg) {
									cancelProgressDialog();
									if(result==JsonToken.BOOLEAN){
										
									}
									// Every successful response reaches this point, whatever
									// result holds. The name and ID number are read from the
									// fields again here.
									mRegManager.setName(getTextViewText(R.id.name));
									mRegManager.setIdcard(getTextViewText(R.id.id_card));
									showToast("提交成功，请等待审核");
									startActivity(new Intent(getActivity(), JoinToBeADesignateDriver2Activity.class));
									getActivity().finish();
								}
								
								@Override
								public Class<?> getResultClass() {
									return Object.class;
								}
							});
						}
					}
				});
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mImageTools.onActivityResult(requestCode, resultCode, data, new ImageTools.OnBitmapCreateListener() {
			
			@Override
			public void onBitmapCreate(Bitmap bitmap, String path) {
				driveCardPhoto.setImageBitmap(bitmap);
				// If the upload fails, the preview still shows the new image but
				// mStringDriveCardPath keeps its earlier value. Submission therefore stays blocked
				// unless an earlier upload succeeded.
				uploadImg(path);
			}
		});
	}
	
	
	private void uploadImg(String path){
		showProgressDialog("正在上传...");
		mYFHttpClient.uploadFile(path, new YFHttpClient.OnFileUploadListner() {
			
			@Override
			public void onUpload(String sourcePath) {
				showToast("上传成功"+ sourcePath);
				cancelProgressDialog();
				// This is the path later sent to submitAudit; each successful upload replaces the
				// previous one.
				mStringDriveCardPath=sourcePath;
			}
			
			@Override
			public void onError(String error) {
				cancelProgressDialog();
				showToast("上传失败");
			}
		});
	}
	
	
}
