/*
 * Shows a read-only list of comment images, one inflated item per entry, each loaded with Picasso
 * from the img_url string resource followed by the entry's string form. Entries arrive only
 * through onlyAddAll, which appends and refreshes the list. A finger lifting off an image is
 * reported to the listener set by setOnStatusClickListener, and the touch still travels on to the
 * parent view.
 */
package kankan.wheel.widget.commentresult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jy.wuliu.R;
import com.jy.wuliu.util.CommonUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价结果中的图片（只读）
 */
public class TagResultAdapter<T> extends BaseAdapter {

    /**
     * Callbacks for the host; of these three, this adapter itself calls only onSetClickListener.
     */
    public interface OnclickListener {
        void onSetClickListener(int pos);

        void onSetClickStatusListener(int pos);

        void onDeleteClickListener(int pos, int tagPos);
    }

    private Context mContext;
    private List<T> mDataList = new ArrayList<T>();
    private OnclickListener onclickListener;

    public TagResultAdapter(Context context) {
        mContext = context;
    }

    public void setOnStatusClickListener(OnclickListener onclickListener) {
        this.onclickListener = onclickListener;
    }

    /**
     * Appends without clearing, so calling it twice with the same list shows every image twice.
     */
    public void onlyAddAll(List<T> datas) {
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh item and attaches a new touch
        // listener.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag_result, parent, false);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_comment_img);
        // The URL is plain concatenation; a prefix "p/" and an item "a.png" give "p/a.png".
        Picasso.with(mContext).load(CommonUtil.getStrings(R.string.img_url) + mDataList.get(position)).into(iv);
        // 返回 false：点击仍交给 FlowTagLayout
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the up event counts, and nothing is reported while no listener is set.
                if (event.getAction() == MotionEvent.ACTION_UP && onclickListener != null) {
                    onclickListener.onSetClickListener(position);
                }
                return false;
            }
        });
        return view;
    }
}
