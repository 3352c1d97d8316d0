/*
 * Binds a list of LogisticComment records to RecyclerView rows, each row showing the car number,
 * driver name, phone, comment text, a three-face grade and a FlowTagLayout of the record's images.
 * Each bind builds a fresh TagResultAdapter for the row's images and registers this adapter as its
 * click listener. Tag selections and tag deletes are forwarded to the registered OnStatusListener
 * together with the row position. The add, remove and clear methods change the backing list and
 * send the matching insert or remove notification, so the RecyclerView stays in step with it.
 */
package kankan.wheel.widget.commentresult;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.wuliu.R;
import com.jy.wuliu.entity.LogisticComment;

import java.util.ArrayList;
import java.util.List;

public class CommentResultAdapter extends RecyclerView.Adapter<CommentResultAdapter.ViewHolder> implements TagResultAdapter.OnclickListener {

    private List<LogisticComment> list;
    private Context context;
    private CharSequence temp;
    private boolean isLoadingAdded = false;

    private OnStatusListener onStatusListener;

    /**
     * Keeps the caller's list instead of copying it, so add, remove and clear also change that
     * list.
     */
    public CommentResultAdapter(List<LogisticComment> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public CommentResultAdapter(Context context) {
        this.list = new ArrayList<>();
        this.context = context;
    }

    /**
     * Receives the tag-select and tag-delete events of every row; it must be set before a user
     * taps a tag, because both paths call it directly.
     */
    public void setOnStatusListener(OnStatusListener onStatusListener) {
        this.onStatusListener = onStatusListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false lets the row use the layout params from the
        // parent without adding it twice.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment_result,
                viewGroup, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Every bind sets up the tag layout again and gives it a new tag adapter, so a recycled
        // row never shows the images of its earlier record.
        viewHolder.flComment.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        final TagResultAdapter<String> mSizeTagAdapter1 = new TagResultAdapter<>(context);
        mSizeTagAdapter1.setOnStatusClickListener(this);
        viewHolder.flComment.setAdapter(mSizeTagAdapter1);
        mSizeTagAdapter1.onlyAddAll(list.get(position).getImgList());
        viewHolder.tv_carno.setText(list.get(position).getCarno());
        viewHolder.tv_drivername.setText(list.get(position).getDrivername());
        viewHolder.tv_phone.setText(list.get(position).getPhone());
        // Resets all three faces to grey before applying the grade, because a recycled holder
        // still shows the previous row's faces; a grade outside 1 to 3 leaves all three grey.
        setGradeFace(viewHolder, 0);
        if (list.get(position) != null && list.get(position).getGrade() != null) {
            switch (list.get(position).getGrade()) {
                case 1:
                    setGradeFace(viewHolder, R.id.ll_face1);
                    break;
                case 2:
                    setGradeFace(viewHolder, R.id.ll_face2);
                    break;
                case 3:
                    setGradeFace(viewHolder, R.id.ll_face3);
                    break;
            }
        }
        // Cleared first so a recycled row whose record has no comment does not keep the old text.
        viewHolder.tv_comment.setText("");
        if (list.get(position) != null && list.get(position).getCommentcontent() != null) {
            viewHolder.tv_comment.setText(list.get(position).getCommentcontent().toCharArray(), 0, list.get(position).getCommentcontent().length());
        }

        // The listener captures this bind's position; a tap on an image tag reports that row and
        // the first selected tag index to onStatusListener.
        viewHolder.flComment.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, View view, List<Integer> selectedList) {
                switch (view.getId()) {
                    case R.id.iv_comment_img:
                        onStatusListener.onSetListener(position, selectedList.get(0));
                        break;
                }

            }
        });

    }

    public List<LogisticComment> getList() {
        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onSetClickListener(int pos) {
    }


    @Override
    public void onSetClickStatusListener(int pos) {
    }

    /**
     * Called by a row's TagResultAdapter; the row and tag positions are passed on to
     * onStatusListener without change.
     */
    @Override
    public void onDeleteClickListener(int pos, int tagPos) {
        onStatusListener.onDeleteListener(pos, tagPos);
    }

    /**
     * Looks up every child view once when the row is inflated, so binds reuse these references
     * instead of searching the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        FlowTagLayout flComment;
        TextView tv_carno;
        TextView tv_drivername;
        TextView tv_phone;
        LinearLayout ll_comment_grade;
        LinearLayout ll_face1;
        LinearLayout ll_face2;
        LinearLayout ll_face3;
        LinearLayout ll_face1_grey;
        LinearLayout ll_face1_gold;
        LinearLayout ll_face2_grey;
        LinearLayout ll_face2_gold;
        LinearLayout ll_face3_grey;
        LinearLayout ll_face3_gold;
        TextView tv_comment;

        public ViewHolder(View itemView) {
            super(itemView);
            flComment = (FlowTagLayout) itemView.findViewById(R.id.fl_comment);
            tv_carno = (TextView) itemView.findViewById(R.id.tv_carno);
            tv_drivername = (TextView) itemView.findViewById(R.id.tv_drivername);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            ll_comment_grade = (LinearLayout) itemView.findViewById(R.id.ll_comment_grade);
            ll_face1 = (LinearLayout) itemView.findViewById(R.id.ll_face1);
            ll_face2 = (LinearLayout) itemView.findViewById(R.id.ll_face2);
            ll_face3 = (LinearLayout) itemView.findViewById(R.id.ll_face3);

            ll_face1_grey = (LinearLayout) itemView.findViewById(R.id.ll_face1_grey);
            ll_face1_gold = (LinearLayout) itemView.findViewById(R.id.ll_face1_gold);
            ll_face2_grey = (LinearLayout) itemView.findViewById(R.id.ll_face2_grey);
            ll_face2_gold = (LinearLayout) itemView.findViewById(R.id.ll_face2_gold);
            ll_face3_grey = (LinearLayout) itemView.findViewById(R.id.ll_face3_grey);
            ll_face3_gold = (LinearLayout) itemView.findViewById(R.id.ll_face3_gold);

            tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
        }
    }

    /**
     * Shows the gold face matching the given id and the grey one for the others.
     *
     * @return the grade of the highlighted face, 0 if none matches
     */
    private int setGradeFace(ViewHolder viewHolder, int id) {
        // Each face is checked on its own. For id R.id.ll_face2, face 1 stays grey, face 2 turns
        // gold, face 3 stays grey and 2 is returned.
        int module = 0;
        if (id == R.id.ll_face1) {
            viewHolder.ll_face1_grey.setVisibility(View.GONE);
            viewHolder.ll_face1_gold.setVisibility(View.VISIBLE);
            module = 1;
        } else {
            viewHolder.ll_face1_grey.setVisibility(View.VISIBLE);
            viewHolder.ll_face1_gold.setVisibility(View.GONE);
        }
        if (id == R.id.ll_face2) {
            viewHolder.ll_face2_grey.setVisibility(View.GONE);
            viewHolder.ll_face2_gold.setVisibility(View.VISIBLE);
            module = 2;
        } else {
            viewHolder.ll_face2_grey.setVisibility(View.VISIBLE);
            viewHolder.ll_face2_gold.setVisibility(View.GONE);
        }
        if (id == R.id.ll_face3) {
            viewHolder.ll_face3_grey.setVisibility(View.GONE);
            viewHolder.ll_face3_gold.setVisibility(View.VISIBLE);
            module = 3;
        } else {
            viewHolder.ll_face3_grey.setVisibility(View.VISIBLE);
            viewHolder.ll_face3_gold.setVisibility(View.GONE);
        }
        return module;
    }


    /**
     * Notifies only the new last index, so rows that are already shown are not rebound.
     */
    public void add(LogisticComment mc) {
        list.add(mc);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Sends one insert notification per element; an empty list changes nothing.
     */
    public void addAll(List<LogisticComment> mvResults) {
        for (LogisticComment result : mvResults) {
            add(result);
        }
    }

    /**
     * indexOf matches with equals, so only the first equal record is removed, and a record that is
     * not in the list is ignored.
     */
    public void remove(LogisticComment city) {
        int position = list.indexOf(city);
        if (position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes from index 0 again and again, each time with its own remove notification, until the
     * list is empty. It also resets the loading flag.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    /**
     * The footer methods only set the loading flag; getItemCount does not depend on it.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
    }

    public LogisticComment getItem(int position) {
        return list.get(position);
    }

    /**
     * onSetListener receives the row position and the first selected tag index, and
     * onDeleteListener receives the row and tag positions reported by the tag adapter.
     */
    public interface OnStatusListener {
        void onSetListener(int pos, int item);

        void onSetStatusListener(int pos);

        void onDeleteListener(int pos, int tagPos);
    }

}
