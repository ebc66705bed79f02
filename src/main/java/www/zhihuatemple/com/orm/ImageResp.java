/*
 * Wraps one image URL string and makes it Parcelable. writeToParcel and the Parcel constructor
 * handle that single field in the same way.
 */
package www.zhihuatemple.com.orm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 焦点图（图片地址）；随 LiteratureListResp 放进 Bundle，所以是 Parcelable
 */
public class ImageResp implements Parcelable {
    private String detail_url;

    public ImageResp() {
    }

    protected ImageResp(Parcel in) {
        detail_url = in.readString();
    }

    public String getDetail_url() {
        return detail_url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(detail_url);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    /**
     * CREATOR is the static field the Android framework looks up to rebuild instances from a
     * Parcel.
     */
    public static final Creator<ImageResp> CREATOR = new Creator<ImageResp>() {
        @Override
        public ImageResp createFromParcel(Parcel in) {
            return new ImageResp(in);
        }

        @Override
        public ImageResp[] newArray(int size) {
            return new ImageResp[size];
        }
    };
}
