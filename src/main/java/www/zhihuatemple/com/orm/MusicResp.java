/*
 * Track data that can travel in a Bundle. Unlike the other response types, it has setters for
 * cover, time and music_url, so a caller can build or adjust an entry in code.
 */
package www.zhihuatemple.com.orm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音乐（/api/v1/music/list 列表项，展品解说也借用它）；以 putParcelableArrayList 传给播放页，所以是 Parcelable
 */
public class MusicResp implements Parcelable {
    /**
     * name has no setter, so it is set only by parsing or when rebuilt from a Parcel.
     */
    private String name;
    private String cover;
    /**
     * MusicService shows this text as the total time only when the player reports no positive
     * duration.
     */
    private String time;
    private String music_url;

    public MusicResp() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other mixes up the values.
     */
    protected MusicResp(Parcel in) {
        name = in.readString();
        cover = in.readString();
        time = in.readString();
        music_url = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** 播放地址（音乐服务播放它） */
    public String getMusic_url() {
        return music_url;
    }

    public void setMusic_url(String music_url) {
        this.music_url = music_url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(time);
        dest.writeString(music_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicResp> CREATOR = new Creator<MusicResp>() {
        @Override
        public MusicResp createFromParcel(Parcel in) {
            return new MusicResp(in);
        }

        @Override
        public MusicResp[] newArray(int size) {
            return new MusicResp[size];
        }
    };
}
