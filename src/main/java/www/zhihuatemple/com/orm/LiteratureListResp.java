/*
 * Literature list entry that can be carried in a Bundle. writeToParcel and the Parcel constructor
 * must keep the same field order: name, then cover, then the focus list. Otherwise values come
 * back in the wrong fields.
 */
package www.zhihuatemple.com.orm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 文献列表项（/api/v1/literature/list）；以 putParcelableArrayList("liters") 传给浏览页，所以是 Parcelable
 */
public class LiteratureListResp implements Parcelable {
    private String name;
    private String cover;
    private List<ImageResp> focus;

    public LiteratureListResp() {
    }

    protected LiteratureListResp(Parcel in) {
        name = in.readString();
        cover = in.readString();
        // createTypedArrayList rebuilds each element with ImageResp.CREATOR and pairs with
        // writeTypedList, which also records a null list so that it reads back as null.
        focus = in.createTypedArrayList(ImageResp.CREATOR);
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public List<ImageResp> getFocus() {
        return focus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeTypedList(focus);
    }

    @Override
    public int describeContents() {
        // It holds no file descriptors, so it reports no content flags.
        return 0;
    }

    public static final Creator<LiteratureListResp> CREATOR = new Creator<LiteratureListResp>() {
        @Override
        public LiteratureListResp createFromParcel(Parcel in) {
            return new LiteratureListResp(in);
        }

        @Override
        public LiteratureListResp[] newArray(int size) {
            return new LiteratureListResp[size];
        }
    };
}
