/*
 * Lets the user edit one Wifi record, whose id arrives in the "WifiObjectId" extra, and optionally
 * the Business record linked to it. initView fetches the Wifi record and, at the same time,
 * queries the Business whose owner is that id. Their callbacks fill the form and set the two
 * switches, whose shared listener toggles the business panel and the isVisible flag. Tapping the
 * round image starts a chain of activities: gallery or camera, then a 200×200 crop, ending with
 * PNG bytes in mImageBytes. OK then updates or creates the Business, depending on isVisible and
 * isExist, links its id into the Wifi, saves the Wifi's name, share and level, and finishes.
 */
package com.draravio.com.mywifi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.draravio.com.mywifi.R;
import com.draravio.com.mywifi.Wifi;
import com.draravio.com.mywifi.entity.Business;
import com.draravio.com.mywifi.view.ZQImageViewRoundOval;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MeBusinessUpActivity extends Activity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
    private EditText    mWifiNameEditText;
    private TextView    mShowText;
    private TextView    mBelongText;
    private Switch      mShowSwitch;
    private Switch      mBelongSwitch;
    private Button      mBusinessCancle;
    private Button      mBusinessOk;
    private LinearLayout  layout_business;
    /**
     * Follows the belong switch through onCheckedChanged and starts false.
     */
    private boolean     isVisible;
    private EditText    mBusiness_name;
    private EditText    mBusiness_location;
    private EditText    mBusiness_band;
    private EditText    mBusiness_introduce;
    private EditText    mBusiness_server;
    private ZQImageViewRoundOval iv_circle_business;
    /**
     * Id of the Wifi being edited; it is also stored as the Business owner.
     */
    private String      WifiObjectId;
    private String level;
    private String isShare;
    /**
     * Object id of the found Business, set only together with isExist being true.
     */
    private String businessid;
    private boolean     isExist;
    private Bitmap mBitmap;
    private String      imageString;
    /**
     * Location copied from the Wifi record into the Business on save. It stays null until the Wifi
     * fetch succeeds, or if that record has none.
     */
    private AVGeoPoint point;
    private String newbusinessid;
    /**
     * CHOOSE_PICTURE and TAKE_PICTURE double as positions in the picture dialog's list, 0 for the
     * first item and 1 for the second, so the tapped index serves directly as the request code.
     */
    protected static final int TAKE_PICTURE = 1;
    /**
     * Request code for the crop step, which follows either source.
     */
    private static final int CROP_SMALL_PICTURE = 2;
    protected static final int CHOOSE_PICTURE = 0;

    /**
     * Static, so it is shared by every instance. It holds the camera's output file while the
     * camera runs, then the URI handed to the crop.
     */
    protected static Uri tempUri;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mebusinessup);
        // initView needs the inflated layout for its findViewById calls.
        initView();
    }
    private void initView(){
        mWifiNameEditText=findViewById(R.id.business_name_edit);
        mShowText=findViewById(R.id.wifi_show_text);
        mBelongText=findViewById(R.id.wifi_belong_text);
        mShowSwitch=findViewById(R.id.wifi_show_switch);
        mBelongSwitch=findViewById(R.id.wifi_belong_switch);
        mBusinessCancle=findViewById(R.id.business_cancle);
        mBusinessOk=findViewById(R.id.business_ok);
        layout_business=findViewById(R.id.business_edit_view);
        mBusiness_name=findViewById(R.id.business_name_edit1);
        mBusiness_location=findViewById(R.id.business_location_edit1);
        mBusiness_band=findViewById(R.id.business_band_edit1);
        mBusiness_introduce=findViewById(R.id.business_introduce_edit1);
        mBusiness_server=findViewById(R.id.business_server_edit1);
        iv_circle_business=findViewById(R.id.round_Business_edit);
        // The business panel starts hidden; only checking the belong switch shows it.
        layout_business.setVisibility(View.GONE);
        // The introduction, service and location fields are made multi-line: text wraps instead of
        // scrolling sideways and starts at the top.
        mBusiness_introduce.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mBusiness_introduce.setGravity(Gravity.TOP);
        mBusiness_introduce.setSingleLine(false);
        mBusiness_introduce.setHorizontallyScrolling(false);
        mBusiness_server.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mBusiness_server.setGravity(Gravity.TOP);
        mBusiness_server.setSingleLine(false);
        mBusiness_server.setHorizontallyScrolling(false);
        mBusiness_location.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mBusiness_location.setGravity(Gravity.TOP);
        mBusiness_location.setSingleLine(false);
        mBusiness_location.setHorizontallyScrolling(false);
        mBusinessCancle.setOnClickListener(this);
        mBusinessOk.setOnClickListener(this);
        iv_circle_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 showChoosePicDialog();
            }
        });
        // Listeners are set before the fetch so that the fetched share/level values also update
        // labels, isVisible and the business panel. setChecked fires the listener only when the
        // state actually changes.
        mShowSwitch.setOnCheckedChangeListener(this);
        mBelongSwitch.setOnCheckedChangeListener(this);
        WifiObjectId= getIntent().getStringExtra("WifiObjectId");
        // createWithoutData only references the record by id; fetchInBackground then loads its
        // fields.
        AVObject wifiifo=AVObject.createWithoutData("Wifi",WifiObjectId);
        wifiifo.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // Without the Wifi record OK would save empty fields over it, so the screen closes.
                if (e != null) {
                    finish();
                    return;
                }
                mWifiNameEditText.setText(avObject.getString("name") == null ? "" : avObject.getString("name"));
                // The Wifi address pre-fills the location field. The Business fetch below writes
                // the same field, so whichever callback runs later decides the text.
                mBusiness_location.setText(avObject.getString("address"));
                point=avObject.getAVGeoPoint("location");
                // b1 and b2 only feed the debug log below.
                boolean  b1="sharewifi".equals(avObject.getString("share"));
                boolean  b2="sharewifi".equals(avObject.getString("level"));
                // Share values other than "sharewifi" and "nosharewifi" leave the switch in its
                // current state; the same holds for level with "single" and "business".
                if("sharewifi".equals(avObject.getString("share")))
                {
                    mShowSwitch.setChecked(true);
                }
                else if("nosharewifi".equals(avObject.getString("share")))
                {
                    mShowSwitch.setChecked(false);
                }
                if("single".equals(avObject.getString("level")))
                {
                    mBelongSwitch.setChecked(false);
                }
                else if("business".equals(avObject.getString("level")))
                {
                    mBelongSwitch.setChecked(true);
                }
                Log.d("qqqqqqqqq",String.valueOf(b1)+String.valueOf(b2));
            }
        });
        AVQuery<AVObject> query=new AVQuery<>("Business");
        query.whereEqualTo("owner",WifiObjectId);
        // The Business row is linked through its "owner" field holding the Wifi id. Until this
        // callback runs, isExist stays false, so pressing OK earlier takes the create branch.
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // Only a non-null record sets up editing. Any other outcome, with or without an
                // exception, leaves isExist false.
                if(avObject!=null)
                {
                    isExist=true;
                    businessid=avObject.getObjectId();
                    Log.d("1111112",businessid);
                // The found record is fetched again by id to read its fields into the form.
                AVObject businessifo=AVObject.createWithoutData("Business",businessid);
                businessifo.fetchInBackground(new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                        // As for the Wifi: unread, the fields would be saved back empty.
                        if (e != null) {
                            finish();
                            return;
                        }
                        mBusiness_name.setText(avObject.getString("name")==null ? "":avObject.getString("name"));
                        mBusiness_band.setText(avObject.getString("band")==null ? "":avObject.getString("band"));
                        mBusiness_introduce.setText(avObject.getString("introduce")==null ? "":avObject.getString("introduce"));
                        mBusiness_server.setText(avObject.getString("server")==null ? "":avObject.getString("server"));
                        // This address replaces the one taken from the Wifi record if the Wifi
                        // callback ran first.
                        mBusiness_location.setText(avObject.getString("address")==null ? "":avObject.getString("address"));
                        // Without an image file, the string "www" is passed to Picasso as the URL.
                        Picasso.with(MeBusinessUpActivity.this).load(avObject.getAVFile("image")==null ? "www":avObject.getAVFile("image").getUrl()).into(iv_circle_business);

                    }
                });
            }
                    // isExist picks between updating businessid and creating a new Business on OK.
                    if(avObject==null)
                    {
                        isExist=false;
                    }
                else
                    {
                        isExist=true;
                    }
            }
        });
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         // Both switches share this listener and are told apart by view id.
         switch (buttonView.getId())
         {
             case R.id.wifi_show_switch:
                 // Only the label changes here: "分享WiFi" when on, "取消分享WiFi" when off. The stored
                 // share value is read from the switch itself on OK.
                 if(isChecked)
                 {
                     mShowText.setText("分享WiFi");
                 }
                 else
                 {
                     mShowText.setText("取消分享WiFi");
                 }
                 break;
             // Level switch: on means business and shows the panel; off means personal and hides
             // it.
             case R.id.wifi_belong_switch:
                 if(isChecked)
                 {
                     mBelongText.setText("商家");
                     // isVisible decides whether OK saves a Business record at all or only the Wifi
                     // record.
                     isVisible=true;
                     layout_business.setVisibility(View.VISIBLE);
                 }
                 else
                 {
                     mBelongText.setText("个人");
                     isVisible=false;
                     layout_business.setVisibility(View.GONE);
                 }
                 break;
             default:
                 break;
         }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel leaves without saving anything.
            case R.id.business_cancle:
                MeBusinessUpActivity.this.finish();
                break;
            case R.id.business_ok:
                // There are three outcomes. With isVisible and isExist, the known Business is
                // updated; with isVisible alone, a new one is created; with neither, only the Wifi
                // is saved. The Wifi's name, share and level are written the same way in all
                // three.
                if (isVisible) {
                    if (isExist) {
                        // The try is needed because createWithoutData with a class can throw
                        // AVException. A failure is only printed, and the Wifi save below still
                        // runs.
                        try {
                            Log.d("1111113",businessid);
                            // A subclass instance referencing businessid, so saving it updates
                            // that record with the values set here rather than creating a new one.
                            final Business businessedit=AVObject.createWithoutData(Business.class, businessid);
                            businessedit.setName(mBusiness_name.getText().toString());
                            businessedit.setAddress(mBusiness_location.getText().toString());
                            businessedit.setBand(mBusiness_band.getText().toString());
                            businessedit.setIntroduce(mBusiness_introduce.getText().toString());
                            businessedit.setServer(mBusiness_server.getText().toString());
                            businessedit.put("owner",WifiObjectId);
                            // The image is replaced only when a crop produced new bytes; otherwise
                            // the stored image is left as it is.
                            if(mImageBytes!=null) {
                                businessedit.put("image", new AVFile("businessPic", mImageBytes));
                            }
                            businessedit.put("location",point);
                            businessedit.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    // The Wifi's business link is written only after the Business
                                    // save succeeds. It is a separate save from the name, share
                                    // and level save below, and the two run in no fixed order.
                                    if (e == null) {
                                        AVObject wifi = AVObject.createWithoutData("Wifi", WifiObjectId);
                                        wifi.put("business", businessedit.getObjectId());
                                        Log.d("44444",businessedit.getObjectId());
                                        wifi.saveInBackground();
                                    }
                                }
                            });
                        }
                        catch (AVException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            Wifi change = AVObject.createWithoutData(Wifi.class, WifiObjectId);
                            change.setName(mWifiNameEditText.getText().toString());
                            // Share and level come from the switches' current states, not from
                            // isVisible.
                            if (mShowSwitch.isChecked()) {
                                change.setShare("sharewifi");
                            } else {
                                change.setShare("nosharewifi");
                            }
                            if (mBelongSwitch.isChecked()) {
                                change.setLevel("business");
                            } else {
                                change.setLevel("single");
                            }
                            change.saveInBackground();
                        } catch (AVException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Create branch: a plain Business object with the same fields as the
                        // update branch, owned by the Wifi id.
                        final AVObject business=new AVObject("Business");
                        business.put("name",mBusiness_name.getText().toString());
                        business.put("band",mBusiness_band.getText().toString());
                        business.put("address",mBusiness_location.getText().toString());
                        business.put("introduce",mBusiness_introduce.getText().toString());
                        business.put("server",mBusiness_server.getText().toString());
                        business.put("owner",WifiObjectId);
                        if(mImageBytes!=null)
                        {
                            business.put("image",new AVFile("businessPic",mImageBytes));
                        }
                        business.put("location",point);
                        business.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // getObjectId is read inside the callback because a new object has
                                // no id until the save returns, and only when it succeeded.
                                if (e == null) {
                                    AVObject wifi = AVObject.createWithoutData("Wifi", WifiObjectId);
                                    wifi.put("business", business.getObjectId());
                                    Log.d("44444",business.getObjectId());
                                    wifi.saveInBackground();
                                }
                            }
                        });
                        try {
                            Wifi change = AVObject.createWithoutData(Wifi.class, WifiObjectId);
                            change.setName(mWifiNameEditText.getText().toString());
                            if (mShowSwitch.isChecked()) {
                                change.setShare("sharewifi");
                            } else {
                                change.setShare("nosharewifi");
                            }
                            if (mBelongSwitch.isChecked()) {
                                change.setLevel("business");
                            } else {
                                change.setLevel("single");
                            }
                            change.saveInBackground();
                        } catch (AVException e) {
                            e.printStackTrace();
                        }
                    }
                }  else  {
                    // Personal mode: only the Wifi record is written, and any existing Business
                    // record and its link stay as they are.
                    try {
                        Wifi change = AVObject.createWithoutData(Wifi.class, WifiObjectId);
                        change.setName(mWifiNameEditText.getText().toString());
                        if (mShowSwitch.isChecked()) {
                            change.setShare("sharewifi");
                        } else {
                            change.setShare("nosharewifi");
                        }
                        if (mBelongSwitch.isChecked()) {
                            change.setLevel("business");
                        } else {
                            change.setLevel("single");
                        }
                        change.saveInBackground();
                    } catch (AVException e) {
                        e.printStackTrace();
                    }
                }
                // finish runs as soon as the saves are started, without waiting for their results.
                finish();
                    break;
            default:
                break;
        }
    }
    /**
     * Lists two sources, local photo and camera. The cancel button has no listener, so it only
     * closes the dialog.
     */
    protected  void showChoosePicDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("添加图片");
        String[] items={"选择本地照片","拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE:
                        Intent openAlbumIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        //用startActivityForResult方法，待会儿重写onActivityResult()方法，拿到图片做裁剪操作
                        MeBusinessUpActivity.this.startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;

                    case TAKE_PICTURE:

                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to temp_image.jpg in the external storage root.
                        // Because EXTRA_OUTPUT is given, onActivityResult crops from tempUri
                        // rather than from the result intent.
                        tempUri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "temp_image.jpg"));
                        //将拍照结果保存至tempUri中，不保留在相册中
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                        MeBusinessUpActivity.this.startActivityForResult(openCameraIntent, TAKE_PICTURE);
                        break;
                }
            }
        });
        builder.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed step ends the chain without changing the stored image.
        if (resultCode != RESULT_OK) {  //此处的 RESULT_OK 是系统自定义得一个常量
            return;
        }

        // Each step's result starts the next: gallery or camera leads to cutImage, and the crop's
        // result leads to setImageToView.
        switch (requestCode) {
            case CHOOSE_PICTURE:
                // For the gallery, the picked image's URI comes in the result data.
                cutImage(data.getData()); //对相册返回的Uri进行裁剪
                break;

            case TAKE_PICTURE:
                cutImage(tempUri); //对相机返回的Uri进行裁剪
                break;

            case CROP_SMALL_PICTURE:
                // The crop returns its bitmap in the intent extras, so a null intent has nothing
                // to show.
                if (data != null) {
                    setImageToView(data);
                }
                break;
        }
    }

    /**
     * 裁剪
     *
     * @param uri
     */

    protected  void cutImage(Uri uri) {
        // A null uri is only logged; the crop intent is still sent with it.
        if (uri == null) {
            Log.i("imagecrop", "The uri is not exist.");
        }
        // tempUri now holds the crop source, replacing the camera path when the gallery was used.
        tempUri = uri;
        // Uses the camera app's crop action with a 1:1 frame and output scaled to 200×200.
        // return-data makes the cropped bitmap come back under the "data" extra that
        // setImageToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 裁剪框的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //outputX outputY 裁剪后生成图片的宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        //返回数据
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * Cropped image as PNG bytes. It is null until a crop succeeds, and OK uploads an image only
     * when it is set.
     */
    private byte[] mImageBytes = null;
    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    protected  void setImageToView(Intent picdata) {
        // The crop result's "data" extra holds the cropped Bitmap. It is shown at once in the
        // round view and kept as bytes for the upload on OK.
        Bundle extras = picdata.getExtras();
        if (extras != null) {

            mBitmap = extras.getParcelable("data");

            iv_circle_business.setImageBitmap(mBitmap);
           mImageBytes = Bitmap2Bytes(mBitmap);

        }
    }
    /**
     * Encodes the bitmap as PNG, where the quality of 100 has no effect since PNG is lossless. A
     * 200×200 crop thus becomes one in-memory byte array.
     */
    byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
