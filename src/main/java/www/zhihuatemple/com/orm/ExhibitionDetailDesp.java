/*
 * Read-only record of one exhibition point with six string fields set by JSON parsing; hall_no is
 * also a string, matching the String parameters of EyeDialogListener.
 */
package www.zhihuatemple.com.orm;

/**
 * 导览图上的展览点（/api/v1/hall/exhibition）
 */
public class ExhibitionDetailDesp {
    private String key;
    private String exhibition;
    private String hall_name;
    private String exhibition_des;
    private String cover;
    private String hall_no;

    public String getKey() {
        return key;
    }

    public String getExhibition() {
        return exhibition;
    }

    public String getHall_name() {
        return hall_name;
    }

    public String getExhibition_des() {
        return exhibition_des;
    }

    public String getCover() {
        return cover;
    }

    public String getHall_no() {
        return hall_no;
    }
}
