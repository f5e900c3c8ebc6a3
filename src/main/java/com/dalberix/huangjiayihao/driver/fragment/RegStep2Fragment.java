/*
 * Second registration step. It takes the driver's name and ID number, lets the driver choose two
 * document images, uploads each as soon as it is chosen, and then submits everything for audit.
 * mCurrentCardType records which image view was tapped; the bitmap callback and the upload
 * callback both read it to pick which view and which path field to fill. Submission sends the
 * remote paths from the uploads together with the city and CarInfo that step 1 left in RegManager.
 * On success it moves to RegStep3Fragment.
 */
package com.dalberix.huangjiayihao.driver.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ly.quickdev.library.utils.IDCard;
import com.ly.quickdev.library.utils.ImageTools;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClient;

public class RegStep2Fragment extends BaseRegFragment {

    private EditText mEditTextName;

    private EditText mEditTextIdCard;

    ImageTools mImageTools;

    private String mStringName;

    private String mStringIdCard;

    /**
     * Starts at 1, the value of DRIVE_CARD, and keeps the last tapped card until the next tap.
     */
    int mCurrentCardType = 1;

    IDCard idCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configured to skip clipping and to use a 600 wide, 480 high size; its results come back
        // through this fragment's onActivityResult.
        mImageTools = new ImageTools(this);
        mImageTools.setShouldClip(false);
        mImageTools.setHeight(480);
        mImageTools.setWidth(600);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_reg_step2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditTextName = (EditText) view.findViewById(R.id.name);
        mEditTextIdCard = (EditText) view.findViewById(R.id.id_card);
        mIamgeViewDriveCard = (ImageView) findViewById(R.id.drive_card_photo);
        mImageViewRoadCard = (ImageView) findViewById(R.id.road_card_photo);

        idCard = new IDCard();

        mIamgeViewDriveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    mImageTools.showGetImageDialog("选择照片的方式");
                // Set right after the dialog opens; the image only returns later through
                // onActivityResult, so the type is already in place.
                mCurrentCardType = DRIVE_CARD;
            }
        });

        mImageViewRoadCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageTools.showGetImageDialog("选择照片的方式");
                mCurrentCardType = ROAD_CARD;
            }
        });

        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: both fields non-empty, the ID number through IDCard.verify,
                // then both uploaded paths.
                if (TextUtils.isEmpty(mEditTextName.getText().toString()) ||
                        TextUtils.isEmpty(mEditTextIdCard.getText().toString())) {
                    showToast("司机姓名和身份证号都不能为空");
                    return;
                }

                if (!idCard.verify(mEditTextIdCard.getText().toString())) {
                    showToast("请输入正确的身份证号");
                    return;
                }

                // A path is set only by a successful upload, so a picture that is shown but failed
                // to upload still blocks submission.
                if (TextUtils.isEmpty(mStringDriveCardPath) || TextUtils.isEmpty(mStringRoadCardPath)) {
                    showToast("请上传证件图片");
                    return;
                }

                mStringName = mEditTextName.getText().toString();
                mStringIdCard = mEditTextIdCard.getText().toString();
                // Kept in RegManager so that RegStep3Fragment can display them.
                mRegManager.setName(mStringName);
                mRegManager.setIdcard(mStringIdCard);

                showProgressDialog("正在提交...");
                // Sends the step 1 city and CarInfo plus the two remote paths. The progress dialog
                // stays up until one of the callbacks closes it.
                mYFHttpClient.submitAudit(mStringName, mStringIdCard, mRegManager.getCity(),
                        0, mRegManager.getCarInfo(), mStringDriveCardPath, mStringRoadCardPath,
                        new YFAjaxCallBack<Object>() {
                            @Override
                            public Class<?> getResultClass() {
                                return Object.class;
                            }

                            @Override
                            public void onReceiveData(Object data, String msg) {
                                cancelProgressDialog();
                                // Only success moves to step 3; on error the driver stays on this
                                // screen and can submit again.
                                switchFragment(new RegStep3Fragment());
                            }

                            @Override
                            public void onReceiveError(String data, String msg) {
                                showToast("提交失败，请重试");
                                cancelProgressDialog();
                            }
                        });
            }
        });
    }

    private String mStringDriveCardPath;

    private String mStringRoadCardPath;

    ImageView mIamgeViewDriveCard;

    ImageView mImageViewRoadCard;

    public static final int DRIVE_CARD = 1;

    static final int ROAD_CARD = 2;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImageTools handles the result and hands back the bitmap together with its local file
        // path.
        mImageTools.onActivityResult(requestCode, resultCode, data, new ImageTools.OnBitmapCreateListener() {
            @Override
            public void onBitmapCreate(Bitmap bitmap, String path) {
                // The image is shown in the tapped card's view, and both cases go on to upload.
                if (mCurrentCardType == DRIVE_CARD) {
                    mIamgeViewDriveCard.setImageBitmap(bitmap);
                    uploadImg(path);
                }
                if (mCurrentCardType == ROAD_CARD) {
                    mImageViewRoadCard.setImageBitmap(bitmap);
                    uploadImg(path);
                }
            }
        });
    }

    /**
     * Uploads one local file. On success it stores the returned path in the field picked by
     * mCurrentCardType when the callback runs, not when the upload started.
     */
    private void uploadImg(String path) {
        showProgressDialog("正在上传...");
        mYFHttpClient.uploadFile(path, new YFHttpClient.OnFileUploadListner() {
            @Override
            public void onUpload(String path) {
                // The toast shows the path returned by the server.
                showToast("上传成功" + path);
                if (mCurrentCardType == DRIVE_CARD) {
                    mStringDriveCardPath = path;
                }
                if (mCurrentCardType == ROAD_CARD) {
                    mStringRoadCardPath = path;
                }
                cancelProgressDialog();
            }

            @Override
            public void onError(String error) {
                // On error the card's path field keeps its earlier value, or stays empty if it had
                // none.
                cancelProgressDialog();
                showToast("上传失败");
            }
        });
    }

}
