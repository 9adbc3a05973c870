/*
 * Holds splash-screen styling values (colors, resource ids and an optional Uri) and moves them
 * through a Parcel. The bottom image is either a resource id or a Uri, and each of those two
 * setters clears the other. writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.draravio.ad.adsdk.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SplashLayoutParamsBean implements Parcelable {

    private int code;
    private int barColor;
    private int titleColor;
    private int backRes;
    private int bottomImgRes;
    private int bottomBackground;
    private Uri uri;



    public Uri getUri() {
        return uri;
    }

    /**
     * Sets bottomImgRes to 0, so 0 stands for "no resource image" once a Uri is chosen.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
        this.bottomImgRes =0;
    }

    public int getBottomBackground() {
        return bottomBackground;
    }

    public void setBottomBackground(int bottomBackground) {
        this.bottomBackground = bottomBackground;
    }

    public int getBottomImgRes() {
        return bottomImgRes;
    }

    /**
     * Clears uri to null, so the resource id becomes the only bottom image source.
     */
    public void setBottomImgRes(int bottomImgRes) {
        this.bottomImgRes = bottomImgRes;
        this.uri =null;
    }





    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getBackRes() {
        return backRes;
    }

    public void setBackRes(int backRes) {
        this.backRes = backRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six ints and then the Uri. createFromParcel reads them back in exactly this order, so
     * a new field must go at the same position in both places, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeInt(barColor);
        parcel.writeInt(titleColor);
        parcel.writeInt(backRes);
        parcel.writeInt(bottomImgRes);
        parcel.writeInt(bottomBackground);
        // A null uri is written as a null marker, and readParcelable then returns null for it.
        parcel.writeParcelable(uri,i);
    }

    public static final Creator<SplashLayoutParamsBean> CREATOR = new Creator<SplashLayoutParamsBean>() {
        @Override
        public SplashLayoutParamsBean createFromParcel(Parcel in) {
            // Assigns the private fields directly, which works because this anonymous class is
            // nested inside the bean.
            SplashLayoutParamsBean splashLayoutParamsBean = new SplashLayoutParamsBean();
            splashLayoutParamsBean.code = in.readInt();
            splashLayoutParamsBean.barColor = in.readInt();
            splashLayoutParamsBean.titleColor = in.readInt();
            splashLayoutParamsBean.backRes = in.readInt();
            splashLayoutParamsBean.bottomImgRes = in.readInt();
            splashLayoutParamsBean.bottomBackground = in.readInt();
            // Uri's class loader is passed so the Uri's creator can be found while reading.
            splashLayoutParamsBean.uri = in.readParcelable(Uri.class.getClassLoader());
            return splashLayoutParamsBean;
        }

        @Override
        public SplashLayoutParamsBean[] newArray(int size) {
            return new SplashLayoutParamsBean[size];
        }
    };

}
