/*
 * Binds a list of Attendance notices to item_attendance rows showing the title, the date and a
 * status word. A null list counts as empty, and row ids are simply positions.
 */
package zz.cn.appimbkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zz.cn.appimbkm.R;
import zz.cn.appimbkm.entity.Attendance;

public class AttendanceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept as the given reference, so the caller's later changes to the list show up once the view
     * is refreshed.
     */
    private List<Attendance> list;

    public AttendanceAdapter(Context context, List<Attendance> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions index straight into the list, so they must stay below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new row is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance, parent, false);
        }
        Attendance attendance = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(attendance.getNoticeTitle());
        ((TextView) convertView.findViewById(R.id.item_date)).setText(attendance.getNoticeDate());
        ((TextView) convertView.findViewById(R.id.item_status)).setText(
                "00".equals(attendance.getNoticeStatus()) ? "待抽检" : "已抽检");
        return convertView;
    }
}
