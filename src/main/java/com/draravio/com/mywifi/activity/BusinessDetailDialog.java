/*
 * Shows one Business record as a card dialog. The constructor takes the record id, onCreate
 * inflates the layout, and initView queries the record in the background. When the record arrives,
 * Picasso loads its image into the round logo. The same URL is also downloaded as raw bytes,
 * decoded and passed to BoxBlur to become the card background, while the text views are filled
 * from the record's strings and speed number. If no record comes back, the dialog dismisses
 * itself; show widens the window to 80% of the screen width.
 */
package com.draravio.com.mywifi.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.draravio.com.mywifi.R;
import com.draravio.com.mywifi.utils.BoxBlur;
import com.draravio.com.mywifi.view.ZQImageViewRoundOval;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

public class BusinessDetailDialog extends Dialog {
    private ZQImageViewRoundOval mlogo;
    private ZQImageViewRoundOval logo;
    private TextView  mBusinessName;
    private TextView    mBand;
    private TextView    mSpeed;
    private TextView    mAddress;
    private TextView    mIntroduce;
    private TextView    mServer;
    /**
     * Id of the Business record to display, set by the constructor and read once in initView.
     */
    private String   mObjectId;
    private ImageView  mShare;
    private ImageView  mClose;
    /**
     * Raw bytes of the last image download, written from the download callback.
     */
    private byte[] imagebyte;
    private LinearLayout mbackground;
    public BusinessDetailDialog(@NonNull Context context, String objectid) {
        super(context);
        mObjectId=objectid;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_business);
        // initView must follow setContentView, because its findViewById calls resolve against the
        // inflated layout.
        initView();
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width becomes 80% of the display width, e.g. 1080 px gives 864. It is set after
        // super.show() so it applies to the window now on screen; the height is left unchanged.
        params.width = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth()*0.8);
        Log.d("business","屏幕长宽："+params.width+params.height);
        getWindow().setAttributes(params);
    }

    private void initView(){
        mlogo=findViewById(R.id.round_Business);
        mBusinessName=findViewById(R.id.textView_businessname);
        mBand=findViewById(R.id.textView_band);
       mSpeed=findViewById(R.id.textView_fastestspeed);
        mAddress=findViewById(R.id.textView_address);
        mIntroduce=findViewById(R.id.textView_introduce);
        mServer=findViewById(R.id.textView_server);
        mbackground=findViewById(R.id.business_card);

        AVQuery<AVObject> query=new AVQuery<>("Business");
        query.getInBackground(mObjectId, new GetCallback<AVObject>() {
            @Override
            public void done(final AVObject avObject, AVException e) {
                if(avObject!=null)
                {
                    // A record without an image file gets the string "www" as its URL, which is
                    // used both for the logo load and for the byte download below.
                    String imageUrl=avObject.getAVFile("image")==null ? "www":avObject.getAVFile("image").getUrl();
                    Picasso.with(getContext()).load(imageUrl).into(mlogo);
                    AVFile file = new AVFile("image", imageUrl, new HashMap());
                    // The same URL is fetched again as bytes because the blur needs a Bitmap. The
                    // exception argument is not checked, so a null result simply falls into the
                    // default-image branch.
                    file.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, AVException e) {
                                imagebyte=bytes;
                                    // Bytes2Bitmap yields null for null, empty or undecodable
                                    // bytes, so any failed download ends in the else branch.
                                    Bitmap newbit=Bytes2Bitmap(bytes);
                                    if(newbit!=null) {
                                        Drawable mdrawable = BoxBlur.BoxBlurFilter(newbit);
                                        // setBackground exists only from API 16, so on older
                                        // devices the card keeps its layout background.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            mbackground.setBackground(mdrawable);
                                        }
                                    }
                                    else
                                    {
                                        // Fallback: the bundled background4 drawable is blurred
                                        // the same way.
                                        Bitmap bmp=BitmapFactory.decodeResource(getContext().getResources(),R.drawable.background4);
                                        Drawable mdrawable = BoxBlur.BoxBlurFilter(bmp);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            mbackground.setBackground(mdrawable);
                                        }
                                    }

                        }
                    }, new ProgressCallback() {
                        @Override
                        public void done(Integer integer) {

                        }
                    });
                    mBusinessName.setText(avObject.getString("name")==null ? "":avObject.getString("name"));
                    // The ternary binds the whole concatenation, so a band of "100" shows as
                    // "100M" and a missing band as an empty string.
                    mBand.setText(avObject.getString("band")==null ? "":avObject.getString("band")+"M");
                    mAddress.setText(avObject.getString("address")==null ? "":avObject.getString("address"));
                    mIntroduce.setText(avObject.getString("introduce")==null ? "":avObject.getString("introduce"));
                    mServer.setText(avObject.getString("server")==null ? "":avObject.getString("server"));
                    // speed is cast straight to Integer, so the stored value must be an integer or
                    // absent.
                    Integer speed = (Integer) avObject.get("speed");
                    if(speed==null)
                    {
                        mSpeed.setText("");
                    }
                    else if(speed>1024)
                    {
                        // Speeds above 1024 are shown in m/s, truncated to two decimals. For
                        // example, 1536 gives 153600/1024 = 150, then 1.5, and 2000 gives 195,
                        // then 1.95. Exactly 1024 falls to the kb/s branch.
                        double s=(speed*100/1024)/100.0;
                        mSpeed.setText(s+"m/s");
                    }
                    else
                    {
                        mSpeed.setText(speed+"kb/s");
                    }
                }
                else
                {
                    // A null record closes the dialog instead of showing empty fields.
                    if(BusinessDetailDialog.this!=null)
                    BusinessDetailDialog.this.dismiss();
                }
            }
        });

    }

    /**
     * Opens the URL stream synchronously and lets Drawable decode it, so it blocks the calling
     * thread; any IOException is swallowed and null returned.
     */
    private Drawable loadImageFromNetwork(String imageUrl)
    {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "image.jpg");
        } catch (IOException e) {
        }
        return drawable;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. A NinePatchDrawable is drawn into a new bitmap
     * at its intrinsic size, using ARGB_8888 unless it is opaque and RGB_565 otherwise. Any other
     * drawable type yields null.
     */
    Bitmap drawable2Bitmap(Drawable drawable) { // drawable 转换成 bitmap
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap
                    .createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Returns null for a null or empty array without calling the decoder; BitmapFactory itself
     * returns null for bytes it cannot decode.
     */
    Bitmap Bytes2Bitmap(byte[] b) {
        if (b != null && b.length != 0) {

            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }

        return null;
    }
    /**
     * Requests a garbage collection, then builds decode options that sample down by inSampleSize,
     * e.g. 2 halves width and height, and mark the pixels purgeable.
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

}
